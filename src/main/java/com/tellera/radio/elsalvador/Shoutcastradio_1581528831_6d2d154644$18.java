/*
 * Removes dialog 3 and shows a toast saying track info could not be obtained, with duration 1
 * (Toast.LENGTH_LONG), without changing any of the owner's track fields.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528831_6d2d154644$18 implements Runnable {

    Shoutcastradio_1581528831_6d2d154644$18(Shoutcastradio_1581528831_6d2d154644 shoutcastradio_1581528831_6d2d154644) {
        this.outer = shoutcastradio_1581528831_6d2d154644;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
    
    final Shoutcastradio_1581528831_6d2d154644 outer;
}

/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528836_ee06ea172e$18 implements Runnable {
    final Shoutcastradio_1581528836_ee06ea172e owner;

    Shoutcastradio_1581528836_ee06ea172e$18(Shoutcastradio_1581528836_ee06ea172e owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528834_b965e46221$18
implements Runnable {
    final Shoutcastradio_1581528834_b965e46221 outer;

    Shoutcastradio_1581528834_b965e46221$18(Shoutcastradio_1581528834_b965e46221 shoutcastradio_1581528834_b965e46221) {
        this.outer = shoutcastradio_1581528834_b965e46221;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}

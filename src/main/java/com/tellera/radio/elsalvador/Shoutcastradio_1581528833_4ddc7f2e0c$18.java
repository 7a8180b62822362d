/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched; it changes no
 * track fields and does not stop playback.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528833_4ddc7f2e0c$18 implements Runnable {
    final Shoutcastradio_1581528833_4ddc7f2e0c activity;

    Shoutcastradio_1581528833_4ddc7f2e0c$18(final Shoutcastradio_1581528833_4ddc7f2e0c this$0) {
        this.activity = this$0;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Removes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528832_b86fc2c811$18 implements Runnable {
    final Shoutcastradio_1581528832_b86fc2c811 owner;

    Shoutcastradio_1581528832_b86fc2c811$18(Shoutcastradio_1581528832_b86fc2c811 activity) {
        this.owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}

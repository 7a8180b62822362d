/*
 * Closes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying the track info
 * could not be fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528830_db6a442051$18 implements Runnable {
    final Shoutcastradio_1581528830_db6a442051 owner;

    Shoutcastradio_1581528830_db6a442051$18(Shoutcastradio_1581528830_db6a442051 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
       this.owner.removeDialog(3);
       Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}

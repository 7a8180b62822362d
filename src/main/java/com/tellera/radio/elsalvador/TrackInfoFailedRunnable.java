/*
 * Runs when track info cannot be fetched. It removes dialog 3 from the owner and shows a long
 * toast with the unable_to_get_track_info message.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
    final Shoutcastradio_1581528833_8b0c65042e owner;

    TrackInfoFailedRunnable(final Shoutcastradio_1581528833_8b0c65042e owner) {
        this.owner = owner;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void run() {
        owner.removeDialog(3);
        // The owner is the Context for the toast.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}

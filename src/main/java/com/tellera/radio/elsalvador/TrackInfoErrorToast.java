/*
 * Runnable that removes the owner's dialog 3 and shows a long toast saying track info could not be
 * obtained.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Shoutcastradio_1581528835_8f7d72e943 owner;

    TrackInfoErrorToast(Shoutcastradio_1581528835_8f7d72e943 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

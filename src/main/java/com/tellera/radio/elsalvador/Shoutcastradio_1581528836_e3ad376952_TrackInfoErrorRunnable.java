/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable; the duration argument 1
 * equals Toast.LENGTH_LONG.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528836_e3ad376952_TrackInfoErrorRunnable
implements Runnable {
    final Shoutcastradio_1581528836_e3ad376952 owner;

    Shoutcastradio_1581528836_e3ad376952_TrackInfoErrorRunnable(Shoutcastradio_1581528836_e3ad376952 shoutcastradio_1581528836_e3ad376952) {
        this.owner = shoutcastradio_1581528836_e3ad376952;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}

/*
 * Closes dialog 3 on the owning station screen, then shows the unable_to_get_track_info string in
 * a long toast, using the screen as the toast's context.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528837_e00c96da78_TrackInfoErrorToast implements Runnable {

    public final void run()
    {
        owner.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    final Shoutcastradio_1581528837_e00c96da78       owner;

    Shoutcastradio_1581528837_e00c96da78_TrackInfoErrorToast(Shoutcastradio_1581528837_e00c96da78 activity)
    {
        owner = activity;
    }
}

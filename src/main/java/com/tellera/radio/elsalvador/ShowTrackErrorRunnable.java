/*
 * Dismisses the activity's dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class ShowTrackErrorRunnable implements Runnable {
    ShowTrackErrorRunnable(ShoutcastradioAudioActivity activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final ShoutcastradioAudioActivity outer;
}

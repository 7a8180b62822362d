/*
 * Runnable that removes dialog 3 from outer and shows a long toast with the
 * unable_to_get_track_info string, using outer as the context.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class TrackInfoErrorReporter implements Runnable {
    final Shoutcastradio_1581528830_d31b3e600c outer;

    TrackInfoErrorReporter(Shoutcastradio_1581528830_d31b3e600c activitychapterlist) {
		outer = activitychapterlist;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		return;
    }

}

/*
 * Runnable that closes the lookup dialog and shows a long toast saying track info could not be
 * fetched; it touches views, so it must run on the UI thread.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class TrackErrorToastRunnable implements Runnable {

    private final Shoutcastradio_1581528835_1ca608220e outer;
    
    TrackErrorToastRunnable(Shoutcastradio_1581528835_1ca608220e activity) {
    	outer = activity;
    }
    
	@Override
	public final void run() {
		// dialog 3 is the lookup dialog
		outer.removeDialog(3);
	    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

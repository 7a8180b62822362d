/*
 * Runnable that closes dialog 3 and shows a long toast, duration 1 being Toast.LENGTH_LONG, saying
 * track info could not be fetched, without touching the info fields or opening dialog 2.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528835_485452ac8c$18 implements Runnable {
	final Shoutcastradio_1581528835_485452ac8c activity;

	Shoutcastradio_1581528835_485452ac8c$18(Shoutcastradio_1581528835_485452ac8c activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}

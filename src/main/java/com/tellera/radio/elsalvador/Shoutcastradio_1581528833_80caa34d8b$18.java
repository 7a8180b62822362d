/*
 * Closes dialog 3 and tells the user that track info could not be fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528833_80caa34d8b$18 implements Runnable {
	final Shoutcastradio_1581528833_80caa34d8b activity;

	Shoutcastradio_1581528833_80caa34d8b$18(Shoutcastradio_1581528833_80caa34d8b softwareTestMachine) {
		activity = softwareTestMachine;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		// The literal 1 is the duration argument, the value of Toast.LENGTH_LONG.
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}

/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info string;
 * the activity's song fields and playing state stay untouched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528832_a5c53d7917$18 implements Runnable {
	final Shoutcastradio_1581528832_a5c53d7917 this$0;

	Shoutcastradio_1581528832_a5c53d7917$18(Shoutcastradio_1581528832_a5c53d7917 activity) {
		this$0 = activity;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(
				this$0, 
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}

/*
 * Closes dialog 3 and tells the user, with a toast, that track info could not be obtained.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528834_35065ec1f9$18 implements Runnable {
	final Shoutcastradio_1581528834_35065ec1f9 this$0;

	Shoutcastradio_1581528834_35065ec1f9$18(Shoutcastradio_1581528834_35065ec1f9 activity) {
		this$0 = activity;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		// The literal 1 equals Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}

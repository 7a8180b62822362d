/*
 * Runnable that closes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528833_ac34560b59$18 implements Runnable {

	Shoutcastradio_1581528833_ac34560b59$18(Shoutcastradio_1581528833_ac34560b59 this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		// A duration of 1 equals Toast.LENGTH_LONG.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}

	final Shoutcastradio_1581528833_ac34560b59 this$0;
}

/*
 * A Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * leaving the outer's track-info fields unchanged.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528835_bf4d2da2b3$18 implements Runnable {
	
	final Shoutcastradio_1581528835_bf4d2da2b3 outer;
	
	Shoutcastradio_1581528835_bf4d2da2b3$18(
			final Shoutcastradio_1581528835_bf4d2da2b3 outer) {
		super();
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

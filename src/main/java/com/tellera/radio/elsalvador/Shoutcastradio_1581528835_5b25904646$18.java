/*
 * A runnable that removes dialog 3 and shows a toast saying the track info could not be obtained;
 * a duration of 1 is Toast.LENGTH_LONG.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528835_5b25904646$18 implements Runnable {
	final Shoutcastradio_1581528835_5b25904646 outer;
	Shoutcastradio_1581528835_5b25904646$18(Shoutcastradio_1581528835_5b25904646 outer) {
		this.outer = outer;
	}
	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}

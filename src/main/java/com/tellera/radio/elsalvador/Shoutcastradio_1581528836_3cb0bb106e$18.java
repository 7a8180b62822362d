/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info string; the literal 1
 * equals Toast.LENGTH_LONG.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528836_3cb0bb106e$18 implements Runnable {
	final Shoutcastradio_1581528836_3cb0bb106e outer;

	Shoutcastradio_1581528836_3cb0bb106e$18(Shoutcastradio_1581528836_3cb0bb106e activity) {
		this.outer = activity;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
	}
}

/*
 * Runnable that dismisses dialog 3 and shows the unable_to_get_track_info string as a toast.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528833_e1069de42f$18 implements Runnable {
	final Shoutcastradio_1581528833_e1069de42f outer;

	Shoutcastradio_1581528833_e1069de42f$18(Shoutcastradio_1581528833_e1069de42f shoutcastradio_1581528833_e1069de42f) {
		outer = shoutcastradio_1581528833_e1069de42f;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}

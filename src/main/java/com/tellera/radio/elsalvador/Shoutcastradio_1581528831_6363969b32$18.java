/*
 * Closes one dialog on the owning activity and shows the unable_to_get_track_info string in a long
 * toast.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528831_6363969b32$18 implements java.lang.Runnable {

	Shoutcastradio_1581528831_6363969b32$18(Shoutcastradio_1581528831_6363969b32 activity) {
		owner = activity;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Shoutcastradio_1581528831_6363969b32 owner;
}

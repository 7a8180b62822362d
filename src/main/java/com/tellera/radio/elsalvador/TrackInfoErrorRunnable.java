/*
 * Removes dialog 3 from the owner and shows a long toast saying track info could not be obtained,
 * using the owner as the toast's Context.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

	final Shoutcastradio_1581528833_c78ac656d9 owner;

	TrackInfoErrorRunnable(Shoutcastradio_1581528833_c78ac656d9 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		
		owner.removeDialog(3);

		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		
	}

}

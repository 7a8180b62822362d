/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

	final class TrackInfoFailureRunnable implements Runnable
{

	TrackInfoFailureRunnable(Shoutcastradio_1581528835_28e73550cc activity)
	{
		outer = activity;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}

	final Shoutcastradio_1581528835_28e73550cc outer;
}

/*
 * Runnable that closes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class MainStreamingActivity$18
	implements Runnable
{

	MainStreamingActivity$18(MainStreamingActivity mainstreamingactivity)
	{
		activity = mainstreamingactivity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		// The duration 1 equals Toast.LENGTH_LONG.
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}

	final MainStreamingActivity activity;
}

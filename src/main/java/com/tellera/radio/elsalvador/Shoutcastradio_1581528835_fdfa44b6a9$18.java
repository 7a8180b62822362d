/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast, where duration 1
 * equals Toast.LENGTH_LONG.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528835_fdfa44b6a9$18 implements Runnable
{

	final Shoutcastradio_1581528835_fdfa44b6a9 outer;

	Shoutcastradio_1581528835_fdfa44b6a9$18(
			final Shoutcastradio_1581528835_fdfa44b6a9 activity)
	{
		super();
		outer = activity;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}

}

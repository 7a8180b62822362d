/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string in a toast.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class AudioSearch$18 implements Runnable
{

	AudioSearch$18(AudioSearch audioSearch)
	{
		this.activity = audioSearch;
	}

	@Override
	public final void run()
	{
		this.activity.removeDialog(3);

	    // 1 equals Toast.LENGTH_LONG.
	    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
	}

	final AudioSearch activity;
	
}

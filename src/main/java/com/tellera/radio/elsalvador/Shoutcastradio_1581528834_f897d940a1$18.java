/*
 * Failure action: it removes dialog 3 and shows a long toast with the unable_to_get_track_info
 * message, using the outer object as the Toast Context.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528834_f897d940a1$18
	implements
		Runnable
{
	final Shoutcastradio_1581528834_f897d940a1 outer;
	
	Shoutcastradio_1581528834_f897d940a1$18(
			Shoutcastradio_1581528834_f897d940a1 outer_Shoutcastradio_1581528834_f897d940a1) {
		this.outer = outer_Shoutcastradio_1581528834_f897d940a1;
	}
	
	@Override
	public final void run ()
	{
		outer.removeDialog(3);
		Toast.makeText (outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();}
	
}

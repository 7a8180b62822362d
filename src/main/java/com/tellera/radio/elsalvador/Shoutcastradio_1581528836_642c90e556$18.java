/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string
 * on the outer instance.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528836_642c90e556$18 implements Runnable
{
	final Shoutcastradio_1581528836_642c90e556 outer;
	Shoutcastradio_1581528836_642c90e556$18(final Shoutcastradio_1581528836_642c90e556 outer)
	{
		this.outer = outer;
	}

	@Override
	public final void run()
	{
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * outer instance as the Context.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528834_963acfe30d$18 implements Runnable {
    @Override
    public final void run() {
			 outer.removeDialog(3);
			 Toast.makeText(outer, R.string.unable_to_get_track_info,
			         Toast.LENGTH_LONG).show();
	    }

    Shoutcastradio_1581528834_963acfe30d$18(Shoutcastradio_1581528834_963acfe30d outer) {
	    this.outer = outer;
    }

    final Shoutcastradio_1581528834_963acfe30d outer;

}

/*
 * Closes dialog 3 and shows a long toast saying that track info could not be retrieved; it leaves
 * the info fields untouched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528834_bccf26f0c7$18 implements Runnable {

	final Shoutcastradio_1581528834_bccf26f0c7 outer;
	
	Shoutcastradio_1581528834_bccf26f0c7$18(Shoutcastradio_1581528834_bccf26f0c7 outer) {
		this.outer = outer;
	}
	
    @Override
    public final void run() {
        // 3: loading dialog
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

}

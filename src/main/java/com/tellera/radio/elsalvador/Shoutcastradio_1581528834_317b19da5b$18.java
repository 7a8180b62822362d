package com.tellera.radio.elsalvador;

import android.widget.Toast;

/**
 * This Runnable is an inner class from Shoutcastradio_1581528834_317b19da5b.java.
 */
final class Shoutcastradio_1581528834_317b19da5b$18 implements Runnable {

/**
 * @param activity The activity that owns this runnable.
 */
Shoutcastradio_1581528834_317b19da5b$18(Shoutcastradio_1581528834_317b19da5b activity) {
				this.activity = activity;
	}

/* (non-Javadoc)
 * @see java.lang.Runnable#run()
 */
@Override
final public void run() {
		// Removes dialog 3 and shows a long toast. No track fields change and playback is left as
		// it is.
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}


final Shoutcastradio_1581528834_317b19da5b activity;

}

/*
 * Forwards a player callback for one audio item to outer: results go to access$3100 with the item,
 * and errors are only recorded.
 */
package com.tellera.radio.elsalvador;

final class TrackDownloadListener implements AsyncCallbacks.PlayerListener {
    final Shoutcastradio_1581528830_d31b3e600c outer;
    final AudioItem item;

    TrackDownloadListener(Shoutcastradio_1581528830_d31b3e600c activitychapterlist, AudioItem audioitem) {
		outer = activitychapterlist;
		item = audioitem;
    }

    @Override
    public final void onResult(AsyncResult trackresult) {
		Shoutcastradio_1581528830_d31b3e600c.access$3100(outer, item, trackresult);
    }

    @Override
    public final void onError(String s, int i) {
		// Only codes -3 and -1 store the message in outer.downloadError; other codes are dropped.
		if (i == -3 || i == -1)
			outer.downloadError = s;
    }

}

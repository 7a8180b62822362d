/*
 * Shows track details without lookup data for one AudioItem: after removing dialog 3 and clearing
 * old details, only the item's title and source are kept, other fields blanked, and dialog 2
 * shown; unlike the lookup callback, makeScrollingTrackTextIfNeeded runs before the fields are
 * set.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_963acfe30d$17 implements Runnable {
    @Override
    public final void run() {
			outer.removeDialog(3);
			outer.removeTrackDetailsAndDownloadBitrateDisplay();
			outer.makeScrollingTrackTextIfNeeded();
			// still display the details but without any track info
			outer.trackTitle = item.title;
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
			outer.trackComment = "";
			outer.trackSource = item.url;
			outer.updateCurrentPlayingTrackDisplay();
			outer.trackInfoUpdated = true;
			outer.showDialog(2);
	    }

    Shoutcastradio_1581528834_963acfe30d$17(Shoutcastradio_1581528834_963acfe30d outer, AudioItem item) {
	    this.outer = outer;
	    this.item = item;
    }

    final Shoutcastradio_1581528834_963acfe30d outer;

    final AudioItem item;

}

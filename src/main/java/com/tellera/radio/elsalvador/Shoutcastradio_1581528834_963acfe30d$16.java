/*
 * Fills the track detail fields when a lookup for one AudioItem finishes: after removing dialog 3
 * and clearing old details, title and source come from the item, artist, album and genre from the
 * result or empty strings when it is null, then the display is refreshed, flagged as updated, and
 * dialog 2 shown.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_963acfe30d$16 implements TrackInfoCallback {
    @Override
    public final void onTrackInfo(final TrackInfo searchResult) {
		outer.removeDialog(3);
		outer.removeTrackDetailsAndDownloadBitrateDisplay();
		outer.trackTitle = item.title;
		if (searchResult != null) {
			outer.trackArtist = searchResult.artist;
			outer.trackAlbum = searchResult.album;
			outer.trackGenre = searchResult.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
		outer.trackSource = item.url;
		outer.updateCurrentPlayingTrackDisplay();
		outer.trackInfoUpdated = true;
		outer.makeScrollingTrackTextIfNeeded();
		outer.showDialog(2);
	}

    Shoutcastradio_1581528834_963acfe30d$16(Shoutcastradio_1581528834_963acfe30d outer, AudioItem item) {
	    this.outer = outer;
	    this.item = item;
    }

    final Shoutcastradio_1581528834_963acfe30d outer;

    final AudioItem item;

}

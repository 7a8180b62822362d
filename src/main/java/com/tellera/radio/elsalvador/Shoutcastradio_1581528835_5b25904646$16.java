/*
 * A callback for a track info lookup on one item: it removes dialog 3, calls access$5200, fills
 * the outer track info fields from the item and the result, then calls access$5000, sets
 * trackInfoReady, calls access$5400 and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528835_5b25904646$16 implements TrackInfoCallback {
	final Shoutcastradio_1581528835_5b25904646 outer;
	final AudioItem item;
	Shoutcastradio_1581528835_5b25904646$16(Shoutcastradio_1581528835_5b25904646 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		Shoutcastradio_1581528835_5b25904646.access$5200(outer);

		outer.trackInfoTitle = item.title;
		// With a null result, artist, album and details are set to empty strings rather than left
		// null.
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoDetails = trackInfo.genre;
		}
		else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoDetails = "";
		}
		outer.trackInfoComment = "";
		outer.trackInfoUrl = item.url;

		Shoutcastradio_1581528835_5b25904646.access$5000(outer);
		outer.trackInfoReady = true;
		Shoutcastradio_1581528835_5b25904646.access$5400(outer);
		this.outer.showDialog(2);
	}
}

/*
 * Handles arriving track info for one item: it removes dialog 3, fills the activity's track fields
 * from the item and the info, marks the info as loaded and then shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_3cb0bb106e$16 implements TrackInfoCallback {
	final Shoutcastradio_1581528836_3cb0bb106e outer;
	final AudioItem item;

	Shoutcastradio_1581528836_3cb0bb106e$16(Shoutcastradio_1581528836_3cb0bb106e activity,
			AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Shoutcastradio_1581528836_3cb0bb106e.access$5200(outer);
		outer.trackTitle = item.title;
		// A null trackInfo still shows dialog 2, but with artist, album and genre set to empty
		// strings so values from an earlier track do not remain.
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackGenre = trackInfo.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}

		outer.trackComment = "";
		outer.trackDescription = item.description;
		Shoutcastradio_1581528836_3cb0bb106e.access$5000(outer);
		outer.trackInfoLoaded = true;
		Shoutcastradio_1581528836_3cb0bb106e.access$5400(outer);
		outer.showDialog(2);
	}
}

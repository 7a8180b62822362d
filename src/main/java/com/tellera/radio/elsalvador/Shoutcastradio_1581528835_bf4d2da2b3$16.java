/*
 * A track-info callback that closes dialog 3 and fills the outer's trackInfo fields from the item
 * and the returned TrackInfo. It then marks the info as requested and opens dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528835_bf4d2da2b3$16 implements TrackInfoCallback
{
	final Shoutcastradio_1581528835_bf4d2da2b3 outer;
	final AudioItem item;
	
	Shoutcastradio_1581528835_bf4d2da2b3$16(
			final Shoutcastradio_1581528835_bf4d2da2b3 outer, final AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		outer.removeDialog(3);
		Shoutcastradio_1581528835_bf4d2da2b3.access$5200(outer);
		outer.trackInfoStation = item.title;
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoTitle = trackInfo.title;
			outer.trackInfoAlbum = trackInfo.album;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoTitle = "";
			outer.trackInfoAlbum = "";
		}
		outer.trackInfoComment = "";
		outer.trackInfoDescription = item.description;
		
		// Called only after every trackInfo field is set; access$5400 follows the requested flag.
		Shoutcastradio_1581528835_bf4d2da2b3.access$5000(outer);
		
		outer.trackInfoRequested = true;
		Shoutcastradio_1581528835_bf4d2da2b3.access$5400(outer);
		outer.showDialog(2);
	}
}

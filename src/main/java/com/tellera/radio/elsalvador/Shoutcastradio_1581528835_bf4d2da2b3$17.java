/*
 * A Runnable that opens dialog 2 with only the item's title and description, clearing artist,
 * title, album and comment. Unlike the TrackInfo callback, it calls access$5400 before the fields
 * are set instead of after access$5000.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528835_bf4d2da2b3$17 implements Runnable {
	
	final Shoutcastradio_1581528835_bf4d2da2b3 outer;
	final AudioItem item;
	
	Shoutcastradio_1581528835_bf4d2da2b3$17(
			final Shoutcastradio_1581528835_bf4d2da2b3 outer, final AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		Shoutcastradio_1581528835_bf4d2da2b3.access$5200(outer);
		Shoutcastradio_1581528835_bf4d2da2b3.access$5400(outer);
		outer.trackInfoStation = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoTitle = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoComment = "";
		outer.trackInfoDescription = item.description;
		Shoutcastradio_1581528835_bf4d2da2b3.access$5000(outer);
		outer.trackInfoRequested = true;
		outer.showDialog(2);
	}
}

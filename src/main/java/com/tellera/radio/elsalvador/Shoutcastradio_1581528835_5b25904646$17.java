/*
 * A runnable that removes dialog 3 and fills the outer track info fields with only the item's
 * title and URL, leaving every other field blank; unlike the lookup callback, it calls access$5400
 * before filling, then marks the info ready and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528835_5b25904646$17 implements Runnable {
	final Shoutcastradio_1581528835_5b25904646 outer;
	final AudioItem item;
	Shoutcastradio_1581528835_5b25904646$17(Shoutcastradio_1581528835_5b25904646 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Shoutcastradio_1581528835_5b25904646.access$5200(outer);
		Shoutcastradio_1581528835_5b25904646.access$5400(outer);

		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoDetails = "";
		outer.trackInfoComment = "";
		outer.trackInfoUrl = item.url;

		Shoutcastradio_1581528835_5b25904646.access$5000(outer);
		outer.trackInfoReady = true;
		this.outer.showDialog(2);
	}
}

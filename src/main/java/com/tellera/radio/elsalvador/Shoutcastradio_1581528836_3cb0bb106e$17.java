/*
 * Fallback that removes dialog 3 and shows dialog 2 using only the item's title and description,
 * with every other track field left empty.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_3cb0bb106e$17 implements Runnable {
	final Shoutcastradio_1581528836_3cb0bb106e outer;
	final AudioItem item;

	Shoutcastradio_1581528836_3cb0bb106e$17(Shoutcastradio_1581528836_3cb0bb106e activity, AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Shoutcastradio_1581528836_3cb0bb106e.access$5200(this.outer);
		Shoutcastradio_1581528836_3cb0bb106e.access$5400(this.outer);
		this.outer.trackTitle = this.item.title;
		// Artist, album, genre and comment are cleared so that values from a previously shown
		// track are not carried into dialog 2.
		this.outer.trackArtist  = "";
		this.outer.trackAlbum  = "";
		this.outer.trackGenre = "";
		this.outer.trackComment = "";
		this.outer.trackDescription = this.item.description;
		Shoutcastradio_1581528836_3cb0bb106e.access$5000(this.outer);
		this.outer.trackInfoLoaded  = true;
		this.outer.showDialog(2);
	}
}

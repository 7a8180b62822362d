/*
 * Runnable for one AudioItem when no track details are used: it closes dialog 3, fills the
 * activity fields from the item alone, marks it playing and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528832_a5c53d7917$17 implements Runnable {
	final Shoutcastradio_1581528832_a5c53d7917 this$0;
	final AudioItem val$a;

	Shoutcastradio_1581528832_a5c53d7917$17(Shoutcastradio_1581528832_a5c53d7917 activity,
			AudioItem audioItem) {
		this$0 = activity;
		val$a = audioItem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Shoutcastradio_1581528832_a5c53d7917.access$5200(this$0);
		Shoutcastradio_1581528832_a5c53d7917.access$5400(this$0);
		//Update activity members with the AudioItem; no track information is available
		this$0.currentSong = val$a.title;
		// These are blanked, the same result the callback variant gives for a null trackInfo.
		this$0.artist = "";
		this$0.title = "";
		this$0.album = "";
		this$0.composer = ""; //Not implemented!
		this$0.logoUrl = val$a.url;
		Shoutcastradio_1581528832_a5c53d7917.access$5000(this$0);
		this$0.isPlaying = true;
		this$0.showDialog(2);
	}
}

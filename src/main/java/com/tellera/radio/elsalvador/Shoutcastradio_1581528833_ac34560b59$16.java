/*
 * Track-info callback for one audio item. It closes dialog 3, then fills the activity's info
 * fields from the item and the returned track info. Last, it marks the info as shown and opens
 * dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_ac34560b59$16 implements TrackInfoCallback {

	Shoutcastradio_1581528833_ac34560b59$16(Shoutcastradio_1581528833_ac34560b59 this$0, AudioItem audioItem) {
		this.this$0 = this$0;
		this.val$item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		Shoutcastradio_1581528833_ac34560b59.access$5200(this.this$0);
		this.this$0.infoTitle = val$item.title;
		// A null trackInfo still opens the dialog. Artist, song and album are set to empty strings
		// so no values from an earlier track remain.
		if (trackInfo != null) {
			this.this$0.infoArtist = trackInfo.artist;
			this.this$0.infoSong = trackInfo.title;
			this.this$0.infoAlbum = trackInfo.album;
		} else {
			this.this$0.infoArtist = "";
			this.this$0.infoSong = "";
			this.this$0.infoAlbum = "";
		}
		this.this$0.infoComment = "";
		this.this$0.infoDescription = val$item.description;
		Shoutcastradio_1581528833_ac34560b59.access$5000(this.this$0);
		this.this$0.trackInfoShown = true;
		Shoutcastradio_1581528833_ac34560b59.access$5400(this.this$0);
		this.this$0.showDialog(2);
	}

	final Shoutcastradio_1581528833_ac34560b59 this$0;
	final AudioItem val$item;
}

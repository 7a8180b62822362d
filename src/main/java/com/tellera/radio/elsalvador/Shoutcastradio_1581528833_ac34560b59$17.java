/*
 * Runnable that shows the info dialog for one audio item with no track details. It closes dialog
 * 3, keeps only the item's title and description, blanks the other fields and opens dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_ac34560b59$17 implements Runnable {

	Shoutcastradio_1581528833_ac34560b59$17(Shoutcastradio_1581528833_ac34560b59 this$0, AudioItem audioItem) {
		this.this$0 = this$0;
		this.val$item = audioItem;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Shoutcastradio_1581528833_ac34560b59.access$5200(this.this$0);
		// Here this call runs before the fields are filled, while the track-info callback makes it
		// after setting trackInfoShown.
		Shoutcastradio_1581528833_ac34560b59.access$5400(this.this$0);
		this.this$0.infoTitle = val$item.title;
		this.this$0.infoArtist = "";
		this.this$0.infoSong = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoComment = "";
		this.this$0.infoDescription = val$item.description;
		Shoutcastradio_1581528833_ac34560b59.access$5000(this.this$0);
		this.this$0.trackInfoShown = true;
		this.this$0.showDialog(2);
	}

	final AudioItem val$item;
	final Shoutcastradio_1581528833_ac34560b59 this$0;
}

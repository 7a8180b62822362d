/*
 * Fills the owner's info fields from an audio item that has no track metadata: artist, title,
 * album and extra become empty strings. It then marks track info ready, after removing dialog 3
 * and before showing dialog 2.
 */
package com.tellera.radio.elsalvador;

final class AudioItemInfoRunnable implements Runnable {

	final Shoutcastradio_1581528833_c78ac656d9 owner;

	final AudioItem item;

	AudioItemInfoRunnable(Shoutcastradio_1581528833_c78ac656d9 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		
		owner.removeDialog(3);

		Shoutcastradio_1581528833_c78ac656d9.access$5200(owner);
		Shoutcastradio_1581528833_c78ac656d9.access$5400(owner);

		owner.infoItemTitle = item.title;
		owner.infoArtist = "";
		owner.infoTitle = "";
		owner.infoAlbum = "";
		owner.infoExtra = "";
		owner.infoItemDescription = item.description;

		Shoutcastradio_1581528833_c78ac656d9.access$5000(owner);
		
		// The flag is set before showDialog(2), so code that reads it while that dialog is built
		// already sees true.
		owner.trackInfoReady = true;
		owner.showDialog(2);

	}

}

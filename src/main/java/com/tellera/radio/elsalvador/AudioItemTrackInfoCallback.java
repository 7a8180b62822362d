/*
 * Copies track metadata for one audio item into the owner's info fields, then marks track info
 * ready and shows dialog 2 in place of dialog 3. A null TrackInfo is handled like
 * AudioItemInfoRunnable: artist, title and album become empty strings.
 */
package com.tellera.radio.elsalvador;

final class AudioItemTrackInfoCallback implements TrackInfoCallback {

	final Shoutcastradio_1581528833_c78ac656d9 owner;

	final AudioItem item;

	AudioItemTrackInfoCallback(Shoutcastradio_1581528833_c78ac656d9 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		
		owner.removeDialog(3);

		Shoutcastradio_1581528833_c78ac656d9.access$5200(owner);

		owner.infoItemTitle = item.title;
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoTitle = trackInfo.title;
			owner.infoAlbum = trackInfo.album;
		}
		else {
			owner.infoArtist = "";
			owner.infoTitle = "";
			owner.infoAlbum = "";
		}
		owner.infoExtra = "";
		owner.infoItemDescription = item.description;
		
		Shoutcastradio_1581528833_c78ac656d9.access$5000(owner);

		owner.trackInfoReady = true;
		
		// Here access$5400 runs after trackInfoReady is set, while AudioItemInfoRunnable calls it
		// before.
		Shoutcastradio_1581528833_c78ac656d9.access$5400(owner);

		owner.showDialog(2);
		
	}

}

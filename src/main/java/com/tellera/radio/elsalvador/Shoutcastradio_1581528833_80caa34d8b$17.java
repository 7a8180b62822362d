/*
 * Shows dialog 2 with just the audio item's own title and description, blanking artist, title,
 * album and extra, like the null-result path of the track-info callback.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_80caa34d8b$17 implements Runnable {
	final Shoutcastradio_1581528833_80caa34d8b activity;

	final AudioItem audioItem;
	Shoutcastradio_1581528833_80caa34d8b$17(Shoutcastradio_1581528833_80caa34d8b softwareTestMachine, AudioItem audioItem) {
		activity = softwareTestMachine;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Shoutcastradio_1581528833_80caa34d8b.stopTrackInfoRequest(activity);
		// Here refreshTrackInfoDialog runs before the fields are overwritten, the opposite order
		// to the track-info callback.
		Shoutcastradio_1581528833_80caa34d8b.refreshTrackInfoDialog(activity);
		activity.infoName = audioItem.title;
		activity.infoArtist = "";
		activity.infoTitle = "";
		activity.infoAlbum = "";
		activity.infoExtra = "";
		activity.infoDetails = audioItem.description;
		Shoutcastradio_1581528833_80caa34d8b.updateTrackInfo(activity);
		activity.trackInfoShown = true;
		activity.showDialog(2);
	}
}

/*
 * Fills the activity's track-info fields when a lookup for the captured audio item answers, then
 * closes dialog 3, stops the request and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_80caa34d8b$16 implements TrackInfoCallback {
	final Shoutcastradio_1581528833_80caa34d8b activity;

	final AudioItem audioItem;
	Shoutcastradio_1581528833_80caa34d8b$16(Shoutcastradio_1581528833_80caa34d8b softwareTestMachine, AudioItem audioItem) {
		activity = softwareTestMachine;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Shoutcastradio_1581528833_80caa34d8b.stopTrackInfoRequest(activity);
		activity.infoName = audioItem.title;
		// A null result still opens the dialog, with artist, title and album set to empty strings.
		if (trackInfo != null) {
			activity.infoArtist = trackInfo.artist;
			activity.infoTitle = trackInfo.title;
			activity.infoAlbum = trackInfo.album;
		}
		else {
			activity.infoArtist = "";
			activity.infoTitle = "";
			activity.infoAlbum = "";
		}
		activity.infoExtra = "";
		activity.infoDetails = audioItem.description;
		// updateTrackInfo and refreshTrackInfoDialog are called only after every field has been
		// assigned.
		Shoutcastradio_1581528833_80caa34d8b.updateTrackInfo(activity);
		activity.trackInfoShown = true;
		Shoutcastradio_1581528833_80caa34d8b.refreshTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}

/*
 * Track info callback for one AudioItem: it closes dialog 3, ends the pending request, fills the
 * activity's info fields from the returned track info, and then shows dialog 2. When the track
 * info is null, blank strings are used instead; the item's title and description fill the item
 * fields either way.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528835_485452ac8c$16 implements TrackInfoCallback {
	final Shoutcastradio_1581528835_485452ac8c activity;
	final AudioItem item;

	Shoutcastradio_1581528835_485452ac8c$16(Shoutcastradio_1581528835_485452ac8c activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Shoutcastradio_1581528835_485452ac8c.cancelTrackInfoRequest(activity);
		activity.infoItemTitle = item.title;
		if (trackInfo != null) {
			activity.infoTitle = trackInfo.title;
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
		} else {
			activity.infoTitle = "";
			activity.infoArtist = "";
			activity.infoAlbum = "";
		}
		// The comment is blanked in both branches.
		activity.infoComment = "";
		activity.infoItemSubtitle = item.description;
		// The text is rebuilt only after every field is set, and trackInfoRequested is set before
		// dialog 2 opens.
		Shoutcastradio_1581528835_485452ac8c.updateTrackInfoText(activity);
		activity.trackInfoRequested = true;
		Shoutcastradio_1581528835_485452ac8c.stopTrackInfoProgress(activity);
		activity.showDialog(2);
	}
}

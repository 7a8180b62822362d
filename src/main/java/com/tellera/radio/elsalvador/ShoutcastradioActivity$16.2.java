/*
 * Fills the activity's info fields from a fetched track and the audio item, then swaps dialog 3
 * for dialog 2.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {

	final ShoutcastradioActivity activity;

	final AudioItem item;

	ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		ShoutcastradioActivity.access$5200(activity);
		activity.infoItemTitle = item.title;
		// A null track leaves title, artist and album as empty strings, so the dialog still shows
		// the item's own title and description.
		if (trackInfo != null) {
			activity.infoTrackTitle = trackInfo.title;
			activity.infoTrackArtist = trackInfo.artist;
			activity.infoTrackAlbum = trackInfo.album;
		} else {
			activity.infoTrackTitle = "";
			activity.infoTrackArtist = "";
			activity.infoTrackAlbum = "";
		}

		// The comment field is cleared in both cases.
		activity.infoTrackComment = "";
		activity.infoItemDescription = item.description;
		ShoutcastradioActivity.access$5000(activity);
		activity.trackInfoShown = true;
		ShoutcastradioActivity.access$5400(activity);
		activity.showDialog(2);
	}
}

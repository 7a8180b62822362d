/*
 * Shows dialog 2 with only the item's title and description: it removes dialog 3, clears every
 * track field and sets trackInfoShown. Unlike the TrackInfo callback, it calls access$5400 before
 * filling the fields.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastradioActivity$17 implements Runnable {

	final ShoutcastradioActivity activity;

	final AudioItem item;

	ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		ShoutcastradioActivity.access$5200(activity);
		ShoutcastradioActivity.access$5400(activity);
		activity.infoItemTitle = item.title;
		activity.infoTrackTitle = "";
		activity.infoTrackArtist = "";
		activity.infoTrackAlbum = "";
		activity.infoTrackComment = "";
		activity.infoItemDescription = item.description;
		ShoutcastradioActivity.access$5000(activity);
		activity.trackInfoShown = true;
		activity.showDialog(2);
	}
}

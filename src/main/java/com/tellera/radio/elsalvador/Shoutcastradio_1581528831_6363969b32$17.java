/*
 * Runs on the activity to show the track-info dialog for one item without looked-up tags, closing
 * one dialog and filling the track fields from the item's URL and title only.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528831_6363969b32$17 implements Runnable {
	Shoutcastradio_1581528831_6363969b32$17(Shoutcastradio_1581528831_6363969b32 activity, AudioItem fileItem) {
		owner = activity;
		item = fileItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Shoutcastradio_1581528831_6363969b32.access$5200(owner);
		Shoutcastradio_1581528831_6363969b32.access$5400(owner);
		owner.trackFilePath = item.url;
		// Blanking overwrites any tags left from an earlier track.
		owner.trackTitle = "";
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackComment = "";
		owner.trackDisplayName = item.title;
		Shoutcastradio_1581528831_6363969b32.access$5000(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}

	final Shoutcastradio_1581528831_6363969b32 owner;
	final AudioItem item;
}

/*
 * Handles a track-info lookup result for one audio item: it closes one dialog, fills the
 * activity's track fields from the result or with empty strings, and then opens another dialog.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528831_6363969b32$16 implements TrackInfoCallback {
	Shoutcastradio_1581528831_6363969b32$16(Shoutcastradio_1581528831_6363969b32 activity, AudioItem fileItem) {
		owner = activity;
		item = fileItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo track) {
		owner.removeDialog(3);

		Shoutcastradio_1581528831_6363969b32.access$5200(owner);
		
		owner.trackFilePath = item.url;
		// A null result still reaches the dialog, with blank tags and the item's own URL and
		// title.
		if (track != null) {
			owner.trackTitle = track.title;
			owner.trackArtist = track.artist;
			owner.trackAlbum = track.album;
		} else {
			owner.trackTitle = "";
			owner.trackArtist = "";
			owner.trackAlbum = "";
		}
		owner.trackComment = "";
		owner.trackDisplayName = item.title;

		Shoutcastradio_1581528831_6363969b32.access$5000(owner);

		owner.showingTrackInfo = true;
		Shoutcastradio_1581528831_6363969b32.access$5400(owner);

		owner.showDialog(2);
	}

	final Shoutcastradio_1581528831_6363969b32 owner;
	final AudioItem item;
}

/*
 * Shows the info dialog for a captured audio item once track info arrives: it removes dialog 3,
 * fills the activity's info fields from the item and the returned info, marks track info as
 * showing, then shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_35065ec1f9$16 implements TrackInfoCallback {
	final Shoutcastradio_1581528834_35065ec1f9 this$0;
	final AudioItem val$item;

	Shoutcastradio_1581528834_35065ec1f9$16(Shoutcastradio_1581528834_35065ec1f9 activity, AudioItem item) {
		this$0 = activity;
		val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this$0.removeDialog(3);
		Shoutcastradio_1581528834_35065ec1f9.access$5200(this$0);
		this$0.infoTitle = val$item.title;
		// A null info still opens the dialog, with artist, album and year set to empty strings.
		if (info != null) {
			this$0.infoArtist = info.artist;
			this$0.infoAlbum = info.album;
			this$0.infoYear = info.year;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoYear = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = val$item.description;
		Shoutcastradio_1581528834_35065ec1f9.access$5000(this$0);
		this$0.showingTrackInfo = true;
		Shoutcastradio_1581528834_35065ec1f9.access$5400(this$0);
		this$0.showDialog(2);
	}
}

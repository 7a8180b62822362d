/*
 * Track-info callback for one AudioItem: it closes dialog 3, copies the item's title and url plus
 * any track details into the activity, marks it playing and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528832_a5c53d7917$16 implements TrackInfoCallback {
	final Shoutcastradio_1581528832_a5c53d7917 this$0;
	final AudioItem val$a;

	Shoutcastradio_1581528832_a5c53d7917$16(Shoutcastradio_1581528832_a5c53d7917 activity,
			AudioItem audioItem) {
		this$0 = activity;
		val$a = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {	
		this$0.removeDialog(3);
		Shoutcastradio_1581528832_a5c53d7917.access$5200(this$0);
		//Update activity members with the AudioItem
		this$0.currentSong = val$a.title;
	
		//Update the activity members with the track information, if any
		if (trackInfo != null) {
			this$0.artist = trackInfo.artist;
			this$0.title = trackInfo.title;
			this$0.album = trackInfo.album;
		} else {
			// A null trackInfo blanks artist, title and album, so no values from an earlier track
			// remain.
			this$0.artist = "";
			this$0.title = "";
			this$0.album = "";
		}
		this$0.composer = ""; //Not implemented!
		this$0.logoUrl = val$a.url;
		Shoutcastradio_1581528832_a5c53d7917.access$5000(this$0);
		this$0.isPlaying = true;
		// Unlike the Runnable variant, access$5400 runs here only after the fields are filled in.
		Shoutcastradio_1581528832_a5c53d7917.access$5400(this$0);
		this$0.showDialog(2);
	}
}

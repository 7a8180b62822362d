/*
 * Handles track info for one audio item by dismissing dialog 3, filling the outer screen's dialog
 * fields from the item and the info, then showing dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_e1069de42f$16 implements TrackInfoCallback {
	final AudioItem item;
	final Shoutcastradio_1581528833_e1069de42f outer;

	Shoutcastradio_1581528833_e1069de42f$16(Shoutcastradio_1581528833_e1069de42f shoutcastradio_1581528833_e1069de42f, AudioItem audioItem) {
		outer = shoutcastradio_1581528833_e1069de42f;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Shoutcastradio_1581528833_e1069de42f.access$5200(outer);
		outer.dialogStationName = item.title;
		// A null result still opens the dialog, with artist, title and album blank.
		if (trackInfo != null) {
			outer.dialogArtist = trackInfo.artist;
			outer.dialogTitle = trackInfo.title;
			outer.dialogAlbum = trackInfo.album;
		} else {
			outer.dialogArtist = "";
			outer.dialogTitle = "";
			outer.dialogAlbum = "";
		}
		outer.dialogDetails = "";
		outer.dialogUrl = item.url;
		Shoutcastradio_1581528833_e1069de42f.access$5000(outer);
		outer.showingTrackInfo = true;
		Shoutcastradio_1581528833_e1069de42f.access$5400(outer);
		outer.showDialog(2);
	}
}

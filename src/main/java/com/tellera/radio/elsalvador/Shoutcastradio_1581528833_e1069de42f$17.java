/*
 * Runnable that dismisses dialog 3 and opens dialog 2 for one audio item, with only the station
 * name and URL filled and the track fields blank.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_e1069de42f$17 implements Runnable {
	final AudioItem item;
	final Shoutcastradio_1581528833_e1069de42f outer;

	Shoutcastradio_1581528833_e1069de42f$17(Shoutcastradio_1581528833_e1069de42f shoutcastradio_1581528833_e1069de42f, AudioItem audioItem) {
		outer = shoutcastradio_1581528833_e1069de42f;
		item = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Shoutcastradio_1581528833_e1069de42f.access$5200(outer);
		// Same steps as the track-info callback with a null result, except access$5400 is called
		// before the fields are filled.
		Shoutcastradio_1581528833_e1069de42f.access$5400(outer);
		outer.dialogStationName = item.title;
		outer.dialogArtist = "";
		outer.dialogTitle = "";
		outer.dialogAlbum = "";
		outer.dialogDetails = "";
		outer.dialogUrl = item.url;
		Shoutcastradio_1581528833_e1069de42f.access$5000(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}

/*
 * Runnable that fills outer's info fields for one audio item from its title and URL alone,
 * clearing artist, album, details and notes, then removes dialog 3 and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class TrackInfoDialogUpdater implements Runnable {
    final Shoutcastradio_1581528830_d31b3e600c outer;
    final AudioItem item;

    TrackInfoDialogUpdater(Shoutcastradio_1581528830_d31b3e600c activitychapterlist, AudioItem audioitem) {
		outer = activitychapterlist;
		item = audioitem;
    }

    @Override
    public final void run() {
		outer.removeDialog(3);
		Shoutcastradio_1581528830_d31b3e600c.access$5200(outer);
		Shoutcastradio_1581528830_d31b3e600c.access$5400(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoDetails = "";
		outer.infoNotes = "";
		outer.infoLocation = item.url;
		Shoutcastradio_1581528830_d31b3e600c.access$5000(outer);
		// Set to true before showDialog(2) is called.
		outer.trackInfoReady = true;
		outer.showDialog(2);
    }

}

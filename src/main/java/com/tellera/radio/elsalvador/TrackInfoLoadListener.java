/*
 * Receives looked-up details for one audio item, copies them into outer's info fields together
 * with the item's title and URL, then marks the info ready and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class TrackInfoLoadListener implements TrackInfoCallback {
    final Shoutcastradio_1581528830_d31b3e600c outer;
    final AudioItem item;

    TrackInfoLoadListener(Shoutcastradio_1581528830_d31b3e600c activitychapterlist, AudioItem audioitem) {
		outer = activitychapterlist;
		item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
		outer.removeDialog(3);
		Shoutcastradio_1581528830_d31b3e600c.access$5200(outer);
		outer.infoTitle = item.title;
		// A null TrackInfo is not treated as an error: artist, album and details become empty and
		// dialog 2 still opens.
		if (trackinfo != null) {
		    outer.infoArtist = trackinfo.artist;
		    outer.infoAlbum = trackinfo.album;
		    // Genre is shown as the details field.
		    outer.infoDetails = trackinfo.genre;
		} else {
		    outer.infoArtist = "";
		    outer.infoAlbum = "";
		    outer.infoDetails = "";
		}
		outer.infoNotes = "";
		outer.infoLocation = item.url;
		Shoutcastradio_1581528830_d31b3e600c.access$5000(outer);
		outer.trackInfoReady = true;
		Shoutcastradio_1581528830_d31b3e600c.access$5400(outer);
		outer.showDialog(2);
		return;
    }

}

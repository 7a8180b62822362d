/*
 * Track-info callback for one audio item: it removes dialog 3, hides progress, copies the item's
 * title and URL plus artist, album and cover URL into the outer object, redraws the track views,
 * marks the info ready, refreshes the controls and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_f897d940a1$16
	implements
		TrackInfoCallback
{

	final Shoutcastradio_1581528834_f897d940a1 outer;
	final AudioItem item;

	Shoutcastradio_1581528834_f897d940a1$16(
		Shoutcastradio_1581528834_f897d940a1 outer_Shoutcastradio_1581528834_f897d940a1,
		AudioItem item) 
	{
		this.outer = outer_Shoutcastradio_1581528834_f897d940a1;
		this.item = item;
	}

	@Override
	public final void onTrackInfo (TrackInfo trackInfo)
	{
		outer.removeDialog (3);
		outer.hideProgress ();
		outer.trackTitle = item.title;
		// A null result still completes the flow, with artist, album and art URL set to empty
		// strings, so the views never show values from a previous track.
		if (trackInfo != null)
		{
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackArtUrl = trackInfo.coverUrl;
		}
		else
		{
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackArtUrl = "";
		}
		outer.trackDescription = "";
		outer.trackUrl = item.url;
		outer.updateTrackViews ();
		// Set after updateTrackViews and before refreshPlayerControls, so the controls are
		// refreshed with the info already marked ready.
		outer.trackInfoReady = true;
		outer.refreshPlayerControls ();
		outer.showDialog(2);
	}

}

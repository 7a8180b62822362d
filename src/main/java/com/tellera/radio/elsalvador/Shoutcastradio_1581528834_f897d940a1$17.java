/*
 * Fallback used when no track info is available: it fills the outer track fields with only the
 * item's title and URL, blanks the other fields, redraws the views, marks the info ready and shows
 * dialog 2 after removing dialog 3.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_f897d940a1$17
	implements
		Runnable
{
	final Shoutcastradio_1581528834_f897d940a1 outer;
	final AudioItem item;
	
	Shoutcastradio_1581528834_f897d940a1$17(
			Shoutcastradio_1581528834_f897d940a1 outer_Shoutcastradio_1581528834_f897d940a1,
			AudioItem item) {
		this.outer = outer_Shoutcastradio_1581528834_f897d940a1;
		this.item = item;
	}
	
	@Override
	public final void run ()
	{
		outer.removeDialog(3);
		outer.hideProgress ();
		// Unlike the track-info callback, this refreshes the controls before trackInfoReady is set
		// to true.
		outer.refreshPlayerControls();
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackArtUrl = "";
		outer.trackDescription = "";
		outer.trackUrl = item.url;
		outer.updateTrackViews ();
		outer.trackInfoReady = true;
		outer.showDialog(2);
	}
	
}

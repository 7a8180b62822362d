/*
 * Track-info callback that replaces dialog 3 with dialog 2: it fills the outer instance's track
 * fields from the AudioItem and the received TrackInfo, marks the info ready and prepares the
 * dialog before showing it.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_642c90e556$16 implements TrackInfoCallback
{
	final Shoutcastradio_1581528836_642c90e556 outer;
	private final AudioItem item;
	Shoutcastradio_1581528836_642c90e556$16(final Shoutcastradio_1581528836_642c90e556 outer, final AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info)
	{
		this.outer.removeDialog(3);
		Shoutcastradio_1581528836_642c90e556.resetTrackDialog(this.outer);
		this.outer.title = this.item.title;
		// A null info blanks artist, album and genre instead of keeping values left from a
		// previous track.
		if (info != null)
		{
			this.outer.artist = info.artist;
			outer.album = info.album;
			outer.genre = info.genre;
		}
		else
		{
			this.outer.artist = ""; //$NON-NLS-1$
			outer.album = ""; //$NON-NLS-1$
			outer.genre = ""; //$NON-NLS-1$
		}
		outer.extraInfo = ""; //$NON-NLS-1$
		outer.artworkUrl = this.item.url;
		Shoutcastradio_1581528836_642c90e556.updateTrackFields(this.outer);
		this.outer.infoReady = true;
		Shoutcastradio_1581528836_642c90e556.prepareTrackDialog(this.outer);
		this.outer.showDialog(2);
	}
}

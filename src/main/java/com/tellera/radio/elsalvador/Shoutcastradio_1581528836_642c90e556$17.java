/*
 * Runnable that shows dialog 2 in place of dialog 3 using only the item's title and url, with
 * every other track field blanked.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_642c90e556$17 implements Runnable
{
	final Shoutcastradio_1581528836_642c90e556 outer;
	private final AudioItem item;
	Shoutcastradio_1581528836_642c90e556$17(final Shoutcastradio_1581528836_642c90e556 outer, final AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.outer.removeDialog(3);
		Shoutcastradio_1581528836_642c90e556.resetTrackDialog(this.outer);
		// Unlike the track-info callback, this prepares the dialog before the fields are set and
		// before infoReady becomes true.
		Shoutcastradio_1581528836_642c90e556.prepareTrackDialog(this.outer);
		this.outer.title = this.item.title;
		this.outer.artist = ""; //$NON-NLS-1$
		this.outer.album = ""; //$NON-NLS-1$
		this.outer.genre = ""; //$NON-NLS-1$
		this.outer.extraInfo = ""; //$NON-NLS-1$
		this.outer.artworkUrl = this.item.url;
		Shoutcastradio_1581528836_642c90e556.updateTrackFields(this.outer);
		this.outer.infoReady = true;
		this.outer.showDialog(2);
	}
}

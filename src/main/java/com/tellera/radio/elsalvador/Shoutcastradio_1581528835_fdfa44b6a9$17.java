/*
 * Fallback that shows dialog 2 with only the item's title and description and clears artist,
 * album, comment and extra. It calls access$5400 before filling the fields, while the track-info
 * callback calls it after setting trackInfoShown.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528835_fdfa44b6a9$17 implements Runnable
{

	final Shoutcastradio_1581528835_fdfa44b6a9 outer;
	final AudioItem item;

	Shoutcastradio_1581528835_fdfa44b6a9$17(
			final Shoutcastradio_1581528835_fdfa44b6a9 activity,
			final AudioItem audioItem)
	{
		super();
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Shoutcastradio_1581528835_fdfa44b6a9.access$5200(outer);
		Shoutcastradio_1581528835_fdfa44b6a9.access$5400(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoComment = "";
		outer.infoExtra = "";
		outer.infoDescription = item.description;
		Shoutcastradio_1581528835_fdfa44b6a9.access$5000(outer);
		outer.trackInfoShown = true;
		outer.showDialog(2);
	}

}

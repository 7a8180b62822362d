/*
 * Track-info callback that removes dialog 3, fills the activity's info fields from the item and
 * the returned TrackInfo, and then shows dialog 2. A null TrackInfo leaves artist, album and
 * comment empty, and trackInfoShown is set before access$5400 and showDialog run.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528835_fdfa44b6a9$16 implements TrackInfoCallback
{

	final Shoutcastradio_1581528835_fdfa44b6a9 outer;
	final AudioItem item;

	Shoutcastradio_1581528835_fdfa44b6a9$16(
			final Shoutcastradio_1581528835_fdfa44b6a9 activity,
			final AudioItem audioItem)
	{
		super();
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		outer.removeDialog(3);
		Shoutcastradio_1581528835_fdfa44b6a9.access$5200(outer);
		outer.infoTitle = item.title;
		if (trackInfo != null)
		{
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoComment = trackInfo.comment;
		}
		else
		{
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoComment = "";
		}
		outer.infoExtra = "";
		outer.infoDescription = item.description;
		Shoutcastradio_1581528835_fdfa44b6a9.access$5000(outer);
		outer.trackInfoShown = true;
		Shoutcastradio_1581528835_fdfa44b6a9.access$5400(outer);
		outer.showDialog(2);
	}

}

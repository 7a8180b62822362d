/*
 * Receives track info for an audio item and fills the activity's info fields from it, or with
 * empty strings when the info is null, then shows dialog 2.
 */
package com.tellera.radio.elsalvador;

	final class Shoutcastradio_1581528835_28e73550cc_ItemTrackInfoCallback implements TrackInfoCallback
{

	Shoutcastradio_1581528835_28e73550cc_ItemTrackInfoCallback(Shoutcastradio_1581528835_28e73550cc activity, AudioItem audioitem)
	{
		outer = activity;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Dialog 3 is removed before dialog 2 is shown; the label and details always come from the
		// item, not from trackInfo.
		outer.removeDialog(3);
		Shoutcastradio_1581528835_28e73550cc.access$5200(outer);
		outer.infoLabel = item.title;
		if (trackInfo != null)
		{
			outer.infoPrimaryText = trackInfo.artist;
			outer.infoSecondaryText = trackInfo.title;
			outer.infoExtraText = trackInfo.comment;
		}
		else
		{
			outer.infoPrimaryText = "";
			outer.infoSecondaryText = "";
			outer.infoExtraText = "";
		}
		outer.infoNote = "";
		outer.infoDetails = item.description;
		Shoutcastradio_1581528835_28e73550cc.access$5000(outer);
		outer.infoDialogShown = true;
		Shoutcastradio_1581528835_28e73550cc.access$5400(outer);
		outer.showDialog(2);
	}

	final Shoutcastradio_1581528835_28e73550cc outer;
	final AudioItem item;
}

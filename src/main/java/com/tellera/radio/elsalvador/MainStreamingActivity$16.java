/*
 * Handles track info for one audio item. It closes dialog 3, fills the activity's info fields from
 * the item and the track info, sets infoReady, and then shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class MainStreamingActivity$16
	implements TrackInfoCallback
{

	MainStreamingActivity$16(MainStreamingActivity mainstreamingactivity, AudioItem audioitem)
	{
		activity = mainstreamingactivity;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(3);
		MainStreamingActivity.access$5200(activity);
		activity.infoName = item.title;
		// A null trackinfo blanks artist, title and album, so values from an earlier item are not
		// kept.
		if(trackinfo != null)
		{
			activity.infoArtist = trackinfo.artist;
			activity.infoTitle = trackinfo.title;
			activity.infoAlbum = trackinfo.album;
		} else
		{
			activity.infoArtist = "";
			activity.infoTitle = "";
			activity.infoAlbum = "";
		}
		activity.infoComment = "";
		activity.infoUrl = item.url;
		MainStreamingActivity.access$5000(activity);
		// infoReady is set only after every info field is filled.
		activity.infoReady = true;
		MainStreamingActivity.access$5400(activity);
		activity.showDialog(2);
	}

	final MainStreamingActivity activity;
	final AudioItem item;
}

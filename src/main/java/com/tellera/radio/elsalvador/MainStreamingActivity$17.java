/*
 * Runnable that shows the info dialog for one item without track details. It closes dialog 3,
 * takes the name and URL from the item, blanks the other info fields, marks the info ready and
 * shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class MainStreamingActivity$17
	implements Runnable
{

	MainStreamingActivity$17(MainStreamingActivity mainstreamingactivity, AudioItem audioitem)
	{
		activity = mainstreamingactivity;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		MainStreamingActivity.access$5200(activity);
		// Unlike the track-info callback, access$5400 runs here before the fields are filled.
		MainStreamingActivity.access$5400(activity);
		activity.infoName = item.title;
		activity.infoArtist = "";
		activity.infoTitle = "";
		activity.infoAlbum = "";
		activity.infoComment = "";
		activity.infoUrl = item.url;
		MainStreamingActivity.access$5000(activity);
		activity.infoReady = true;
		activity.showDialog(2);
	}

	final MainStreamingActivity activity;
	final AudioItem item;
}

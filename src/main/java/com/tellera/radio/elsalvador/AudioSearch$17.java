/*
 * Runnable that opens the record dialog for one item without track info: dialog 3 is removed,
 * station and description come from the item, and title, artist, album and comment are blanked
 * before dialog 2 shows.
 */
package com.tellera.radio.elsalvador;

final class AudioSearch$17 implements Runnable
{
	AudioSearch$17(AudioSearch audioSearch, AudioItem audioItem)
	{
		activity = audioSearch;
		item = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		
		AudioSearch.access$5200(activity);
		
		AudioSearch.access$5400(activity);
		
		activity.recordStation = item.title;
		activity.recordTitle = "";
		activity.recordArtist = "";
		activity.recordAlbum = "";
		activity.recordComment = "";
	    activity.recordDescription = item.description;
	    AudioSearch.access$5000(activity);
	    activity.recordDialogShown = true;
	    activity.showDialog(2);
	}
	
	final AudioSearch activity;
	final AudioItem item;
	
}

/*
 * Runnable that replaces the activity's track info with the AudioItem's own title and description,
 * blanks the artist, album, genre and extra fields, refreshes the track views and opens the track
 * info dialog.
 */
package com.tellera.radio.elsalvador;

final class ResetTrackInfoRunnable implements Runnable {

    private final Shoutcastradio_1581528835_1ca608220e outer;
	private final AudioItem item;
    
    ResetTrackInfoRunnable(Shoutcastradio_1581528835_1ca608220e activity, AudioItem audioItem) {
    	outer = activity;
    	item = audioItem;
    }
    
	@Override
	public final void run() {
	    // dialog 3 is the lookup dialog, dialog 2 shows the track info
	    outer.removeDialog(3);
	    Shoutcastradio_1581528835_1ca608220e.resetTrackFields(outer);
	    Shoutcastradio_1581528835_1ca608220e.dismissTrackProgress(outer);
        // Only title and description come from the item; the other four fields are cleared so
        // values from an earlier track are not shown with this one.
        outer.itemTitle = item.title;
	    outer.infoArtist = "";
	    outer.infoAlbum = "";
	    outer.infoGenre = "";
	    outer.infoExtra = "";
	    outer.itemDescription = item.description;
	    Shoutcastradio_1581528835_1ca608220e.updateTrackViews(outer);
	    outer.trackInfoShown = true;
	    outer.showDialog(2);
	}
}

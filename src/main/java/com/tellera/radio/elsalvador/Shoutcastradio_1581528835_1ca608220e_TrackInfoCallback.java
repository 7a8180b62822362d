/*
 * Fills the screen's track fields from one lookup's track info, or with empty strings when it has
 * none, then swaps the progress dialog for the info dialog.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528835_1ca608220e_TrackInfoCallback implements TrackInfoCallback {

    private final Shoutcastradio_1581528835_1ca608220e outer;
	/**
	 * The tapped track; its title and description come from the playlist, not from the stream.
	 */
	private final AudioItem item;
	
	Shoutcastradio_1581528835_1ca608220e_TrackInfoCallback(Shoutcastradio_1581528835_1ca608220e activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // dialog 3 is the lookup dialog, dialog 2 shows the track info
        outer.removeDialog(3);
        Shoutcastradio_1581528835_1ca608220e.resetTrackFields(outer);
        outer.itemTitle = item.title;
        if(trackInfo != null) {
	        outer.infoArtist = trackInfo.artist;
	        outer.infoAlbum = trackInfo.album;
	        outer.infoGenre = trackInfo.genre;
	    }
	    else {
	    	// With no track info, artist, album and genre become empty strings, not null.
	    	outer.infoArtist = "";
	    	outer.infoAlbum = "";
	    	outer.infoGenre = "";
	    }
	    outer.infoExtra = "";
	    outer.itemDescription = item.description;
	    Shoutcastradio_1581528835_1ca608220e.updateTrackViews(outer);
	    outer.trackInfoShown = true;
	    Shoutcastradio_1581528835_1ca608220e.dismissTrackProgress(outer);
	    outer.showDialog(2);
    }
}

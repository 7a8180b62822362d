/*
 * Track-info callback that removes dialog 3 and fills the activity's info fields from the item and
 * the returned track info. It then sets showingInformation and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528831_53e6887d22$16 implements TrackInfoCallback {
    final Shoutcastradio_1581528831_53e6887d22 activity;
    final AudioItem item;
    
    Shoutcastradio_1581528831_53e6887d22$16(Shoutcastradio_1581528831_53e6887d22 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
    	
    	activity.removeDialog(3);
    	
    	Shoutcastradio_1581528831_53e6887d22.access$5200(activity);

		activity.infoLocation = item.url;
    	
    	// A null trackInfo blanks title, artist and album, so values left over from an earlier
    	// item are not shown.
    	if (trackInfo != null) {
    		activity.infoTitle = trackInfo.title;

    		activity.infoArtist = trackInfo.artist;

    		activity.infoAlbum = trackInfo.album;
    	}
    	else {
    		activity.infoTitle = "";

    		activity.infoArtist = "";

    		activity.infoAlbum = "";
    	}

		// Notes are always cleared; the description always comes from the item.
		activity.infoNotes = "";

		activity.infoDescription = item.description;

		Shoutcastradio_1581528831_53e6887d22.access$5000(activity);

		activity.showingInformation = true;
    	
    	Shoutcastradio_1581528831_53e6887d22.access$5400(activity);

		activity.showDialog(2);
    }

}

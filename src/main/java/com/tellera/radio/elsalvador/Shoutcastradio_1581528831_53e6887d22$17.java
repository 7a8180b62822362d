/*
 * Fallback runnable that removes dialog 3 and shows dialog 2 with only the item's URL and
 * description. Title, artist, album and notes are blanked.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528831_53e6887d22$17 implements Runnable {
    final Shoutcastradio_1581528831_53e6887d22 activity;
    final AudioItem item;
    
    Shoutcastradio_1581528831_53e6887d22$17(Shoutcastradio_1581528831_53e6887d22 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
    	
    	activity.removeDialog(3);
    	
    	Shoutcastradio_1581528831_53e6887d22.access$5200(activity);
		
		// Unlike the track-info callback, this helper is called before the info fields are filled.
		Shoutcastradio_1581528831_53e6887d22.access$5400(activity);

		activity.infoLocation = item.url;

		activity.infoTitle = "";

		activity.infoArtist = "";

		activity.infoAlbum = "";

		activity.infoNotes = "";

		activity.infoDescription = item.description;

		Shoutcastradio_1581528831_53e6887d22.access$5000(activity);

		activity.showingInformation = true;

		activity.showDialog(2);
    }

}

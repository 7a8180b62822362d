/*
 * Fills the outer object's info fields without any TrackInfo, using only the item's title and
 * description, and then opens dialog 2.
 */
package com.tellera.radio.elsalvador;

/**
 * Shows the track info dialog with only the audio item's own details.
 */
final class Shoutcastradio_1581528834_bccf26f0c7$17 implements Runnable {

    final Shoutcastradio_1581528834_bccf26f0c7 outer;
    
    final AudioItem item;
    
    Shoutcastradio_1581528834_bccf26f0c7$17(Shoutcastradio_1581528834_bccf26f0c7 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // 3: loading dialog, 2: track info dialog
    	outer.removeDialog(3);
    	Shoutcastradio_1581528834_bccf26f0c7.access$5200(outer);
        // Unlike the TrackInfo callback, access$5400 runs here before the fields are filled and
        // before trackInfoReady is set.
        Shoutcastradio_1581528834_bccf26f0c7.access$5400(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Shoutcastradio_1581528834_bccf26f0c7.access$5000(outer);
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }
    
}

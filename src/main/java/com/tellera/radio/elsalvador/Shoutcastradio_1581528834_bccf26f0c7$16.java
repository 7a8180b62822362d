/*
 * When TrackInfo arrives, it fills the outer object's info fields and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

/**
 * A callback listener for getting access to the {@linkplain TrackInfo} when it
 * becomes available.
 */
final class Shoutcastradio_1581528834_bccf26f0c7$16 implements TrackInfoCallback {

    final AudioItem item;

    final Shoutcastradio_1581528834_bccf26f0c7 outer;
    
    Shoutcastradio_1581528834_bccf26f0c7$16(final Shoutcastradio_1581528834_bccf26f0c7 outer,
    		final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // 3: loading dialog, 2: track info dialog
        outer.removeDialog(3);
        Shoutcastradio_1581528834_bccf26f0c7.access$5200(outer);
        outer.infoTitle = item.title;
        // A null trackInfo blanks artist, album and genre, so the dialog still opens and shows
        // only the item's title and description.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        }
        else {
        	outer.infoArtist = "";
        	outer.infoAlbum = "";
        	outer.infoGenre = "";
        }
        // The comment is cleared on every call, whatever the TrackInfo holds.
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Shoutcastradio_1581528834_bccf26f0c7.access$5000(outer);
        // trackInfoReady is set before access$5400 and showDialog run, so both of them see it as
        // true.
        outer.trackInfoReady = true;
        Shoutcastradio_1581528834_bccf26f0c7.access$5400(outer);
        outer.showDialog(2);
    }

}

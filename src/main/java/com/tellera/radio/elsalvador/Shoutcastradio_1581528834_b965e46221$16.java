/*
 * Fills the outer object's info fields from one AudioItem and the returned TrackInfo, then shows
 * dialog 2 after removing dialog 3.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_b965e46221$16
implements TrackInfoCallback {
    final Shoutcastradio_1581528834_b965e46221 outer;
    final AudioItem item;

    Shoutcastradio_1581528834_b965e46221$16(Shoutcastradio_1581528834_b965e46221 shoutcastradio_1581528834_b965e46221, AudioItem item) {
        this.outer = shoutcastradio_1581528834_b965e46221;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this.outer.removeDialog(3);
        Shoutcastradio_1581528834_b965e46221.access$5200(this.outer);
        this.outer.infoTitle = this.item.title;
        // A null TrackInfo leaves artist, album and year empty rather than keeping values from an
        // earlier item.
        if (trackinfo != null) {
            this.outer.infoArtist = trackinfo.artist;
            this.outer.infoAlbum = trackinfo.album;
            this.outer.infoYear = trackinfo.year;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoYear = "";
        }
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        Shoutcastradio_1581528834_b965e46221.access$5000(this.outer);
        // Set before access$5400 runs, unlike the Runnable in $17, which calls access$5400 before
        // filling the fields.
        this.outer.showingTrackInfo = true;
        Shoutcastradio_1581528834_b965e46221.access$5400(this.outer);
        this.outer.showDialog(2);
    }
}

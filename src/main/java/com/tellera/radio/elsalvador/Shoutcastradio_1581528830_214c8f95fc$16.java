/*
 * Track-info callback for one audio item that fills the outer instance's info fields and opens the
 * info dialog. It removes dialog 3, copies the item's title and URL and the track's artist, title
 * and album, clears the extra text, marks the dialog as shown and calls showDialog(2).
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528830_214c8f95fc$16 implements TrackInfoCallback
{
    /* synthetic */ final Shoutcastradio_1581528830_214c8f95fc this$0;
    /* synthetic */ final AudioItem val$audioItem;

    Shoutcastradio_1581528830_214c8f95fc$16(final Shoutcastradio_1581528830_214c8f95fc this$0, final AudioItem val$audioItem) {
        this.this$0 = this$0;
        this.val$audioItem = val$audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1581528830_214c8f95fc.access$5200(this.this$0);
        this.this$0.infoName = this.val$audioItem.title;
        // A null trackInfo blanks the three fields, so values left from an earlier item are not
        // shown.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoTitle = trackInfo.title;
            this.this$0.infoAlbum = trackInfo.album;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoTitle = "";
            this.this$0.infoAlbum = "";
        }
        this.this$0.infoExtra = "";
        this.this$0.infoUrl = this.val$audioItem.url;
        Shoutcastradio_1581528830_214c8f95fc.access$5000(this.this$0);
        this.this$0.infoDialogShown = true;
        Shoutcastradio_1581528830_214c8f95fc.access$5400(this.this$0);
        this.this$0.showDialog(2);
    }
}

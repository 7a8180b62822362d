/*
 * Runnable that opens the info dialog for one audio item without any track metadata. After
 * removing dialog 3, it sets the name and URL from the item, blanks artist, title, album and
 * extra, marks the dialog as shown and calls showDialog(2).
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528830_214c8f95fc$17 implements Runnable
{
    /* synthetic */ final Shoutcastradio_1581528830_214c8f95fc this$0;
    /* synthetic */ final AudioItem val$audioItem;

    Shoutcastradio_1581528830_214c8f95fc$17(final Shoutcastradio_1581528830_214c8f95fc this$0, final AudioItem val$audioItem) {
        this.this$0 = this$0;
        this.val$audioItem = val$audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1581528830_214c8f95fc.access$5200(this.this$0);
        // Unlike the track-info callback, this helper runs before the info fields are filled
        // rather than after.
        Shoutcastradio_1581528830_214c8f95fc.access$5400(this.this$0);
        this.this$0.infoName = this.val$audioItem.title;
        this.this$0.infoArtist = "";
        this.this$0.infoTitle = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoExtra = "";
        this.this$0.infoUrl = this.val$audioItem.url;
        Shoutcastradio_1581528830_214c8f95fc.access$5000(this.this$0);
        this.this$0.infoDialogShown = true;
        this.this$0.showDialog(2);
    }
}

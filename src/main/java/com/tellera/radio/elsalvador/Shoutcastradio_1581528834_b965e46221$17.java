/*
 * Runnable that shows dialog 2 with only the item's title and description, clearing artist, album,
 * year and comment, after removing dialog 3.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_b965e46221$17
implements Runnable {
    final Shoutcastradio_1581528834_b965e46221 outer;
    final AudioItem item;

    Shoutcastradio_1581528834_b965e46221$17(Shoutcastradio_1581528834_b965e46221 shoutcastradio_1581528834_b965e46221, AudioItem audioItem) {
        this.outer = shoutcastradio_1581528834_b965e46221;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Shoutcastradio_1581528834_b965e46221.access$5200(this.outer);
        // Called here before the fields are filled and showingTrackInfo is set.
        Shoutcastradio_1581528834_b965e46221.access$5400(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoYear = "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        Shoutcastradio_1581528834_b965e46221.access$5000(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}

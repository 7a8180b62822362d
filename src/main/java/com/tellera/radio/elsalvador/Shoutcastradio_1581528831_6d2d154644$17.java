/*
 * Shows an item without track data: it removes dialog 3, resets the track state, keeps the item's
 * title and description, and blanks artist, title, album and comment. It then marks track info as
 * available and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528831_6d2d154644$17 implements Runnable {

    Shoutcastradio_1581528831_6d2d154644$17(Shoutcastradio_1581528831_6d2d154644 shoutcastradio_1581528831_6d2d154644, AudioItem audioItem) {
        this.outer = shoutcastradio_1581528831_6d2d154644;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Shoutcastradio_1581528831_6d2d154644.resetTrackState(this.outer);
        // updatePlayerState runs here before the fields are filled and before trackInfoAvailable
        // is set, whereas the track-info callback calls it after both.
        Shoutcastradio_1581528831_6d2d154644.updatePlayerState(this.outer);
        this.outer.itemTitle = this.item.title;
        this.outer.trackArtist = "";
        this.outer.trackTitle = "";
        this.outer.trackAlbum = "";
        this.outer.trackComment = "";
        this.outer.itemDescription = this.item.description;
        Shoutcastradio_1581528831_6d2d154644.refreshTrackDisplay(this.outer);
        this.outer.trackInfoAvailable = true;
        this.outer.showDialog(2);
    }

    final AudioItem item;
    final Shoutcastradio_1581528831_6d2d154644 outer;
}

/*
 * Fills the owner's track fields when track info arrives for one AudioItem. It removes dialog 3
 * and resets the track state, then copies the item's title and description and the info's artist,
 * title and album, and clears the comment. After that it refreshes the display, marks track info
 * as available, updates the player state and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528831_6d2d154644$16 implements TrackInfoCallback {

    final AudioItem item;

    Shoutcastradio_1581528831_6d2d154644$16(Shoutcastradio_1581528831_6d2d154644 shoutcastradio_1581528831_6d2d154644, AudioItem audioItem) {
        this.outer = shoutcastradio_1581528831_6d2d154644;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.outer.removeDialog(3);
        Shoutcastradio_1581528831_6d2d154644.resetTrackState(this.outer);
        this.outer.itemTitle = this.item.title;
        if (info != null) {
            this.outer.trackArtist = info.artist;
            this.outer.trackTitle = info.title;
            this.outer.trackAlbum = info.album;
        } else {
            // A null info still counts as available: artist, title and album are blanked, but
            // trackInfoAvailable is set true below and dialog 2 is still shown with only the
            // item's data.
            this.outer.trackArtist = "";
            this.outer.trackTitle = "";
            this.outer.trackAlbum = "";
        }
        this.outer.trackComment = "";
        this.outer.itemDescription = this.item.description;
        Shoutcastradio_1581528831_6d2d154644.refreshTrackDisplay(this.outer);
        this.outer.trackInfoAvailable = true;
        Shoutcastradio_1581528831_6d2d154644.updatePlayerState(this.outer);
        this.outer.showDialog(2);
    }
    
    final Shoutcastradio_1581528831_6d2d154644 outer;
}

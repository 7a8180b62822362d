/*
 * Turns a track-info reply for one audio item into the owner's info fields and shows it. Artist,
 * album and genre come from the reply, or are blanked when it is null; the title and description
 * always come from the item. The owner's views are refreshed before dialog 3 is swapped for dialog
 * 2.
 */
package com.tellera.radio.elsalvador;

final class ItemTrackInfoCallback implements TrackInfoCallback {
    final Shoutcastradio_1581528833_8b0c65042e owner;
    final AudioItem item;

    ItemTrackInfoCallback(final Shoutcastradio_1581528833_8b0c65042e owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        owner.removeDialog(3);
        owner.cancelTrackInfoRequest();
        owner.infoTitle = item.title;

        // A null reply still shows the dialog, with only the item's own title and description
        // filled in.
        if (info != null) {
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
            owner.infoGenre = info.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }

        owner.infoComment = "";
        owner.infoDescription = item.description;
        owner.updateTrackInfoViews();
        owner.trackInfoShown = true;
        owner.prepareTrackInfoDialog();
        owner.showDialog(2);
    }

}

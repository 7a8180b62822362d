/*
 * Shows track info for one item without any reply to draw on. It drops dialog 3 and the pending
 * request, fills the title and description from the item, empties the other fields, then refreshes
 * the views and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class ItemTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1581528833_8b0c65042e owner;
    final AudioItem item;

    ItemTrackInfoRunnable(final Shoutcastradio_1581528833_8b0c65042e owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.cancelTrackInfoRequest();
        // Unlike the reply callback, the dialog is prepared before the fields are set.
        owner.prepareTrackInfoDialog();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        owner.updateTrackInfoViews();
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }

}

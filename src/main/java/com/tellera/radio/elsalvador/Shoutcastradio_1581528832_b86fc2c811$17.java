/*
 * Shows track info when no reply is used: after removing dialog 3 and stopping the request, it
 * fills only the item's title and description, blanks every other field, marks the info shown and
 * shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528832_b86fc2c811$17 implements Runnable {
    final Shoutcastradio_1581528832_b86fc2c811 owner;
    final AudioItem item;

    Shoutcastradio_1581528832_b86fc2c811$17(Shoutcastradio_1581528832_b86fc2c811 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.stopTrackInfoRequest();
        owner.infoTitle = this.item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = this.item.description;
        owner.updateTrackInfo();
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}

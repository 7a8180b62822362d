/*
 * Opens the track-info dialog for an AudioItem without lookup data. It closes dialog 3, stops any
 * lookup, and shows dialog 2 with the item's title and URL and a blank artist, track title, album
 * and comment.
 */
package com.tellera.radio.elsalvador;

final class ShowTrackInfoRunnable
implements Runnable {
    final AudioItem item;
    final Shoutcastradio_1581528836_e3ad376952 owner;

    ShowTrackInfoRunnable(Shoutcastradio_1581528836_e3ad376952 shoutcastradio_1581528836_e3ad376952, AudioItem audioItem) {
        this.owner = shoutcastradio_1581528836_e3ad376952;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Shoutcastradio_1581528836_e3ad376952.cancelTrackInfoLookup(this.owner);
        // Unlike the lookup callback, this refreshes the state before the fields are filled and
        // before trackInfoDialogShown is set.
        Shoutcastradio_1581528836_e3ad376952.refreshTrackInfoState(this.owner);
        this.owner.infoItemTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoTrackTitle = "";
        this.owner.infoAlbum = "";
        this.owner.infoComment = "";
        this.owner.infoItemUrl = this.item.url;
        Shoutcastradio_1581528836_e3ad376952.prepareTrackInfo(this.owner);
        this.owner.trackInfoDialogShown = true;
        this.owner.showDialog(2);
    }
}

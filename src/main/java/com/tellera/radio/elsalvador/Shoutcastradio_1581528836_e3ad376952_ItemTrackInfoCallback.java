/*
 * Handles the result of a track-info lookup for one AudioItem in the owner activity. It closes
 * dialog 3, stops the lookup, fills the owner's info fields from the result and then shows dialog
 * 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_e3ad376952_ItemTrackInfoCallback
implements TrackInfoCallback {
    final AudioItem item;
    final Shoutcastradio_1581528836_e3ad376952 owner;

    Shoutcastradio_1581528836_e3ad376952_ItemTrackInfoCallback(Shoutcastradio_1581528836_e3ad376952 shoutcastradio_1581528836_e3ad376952, AudioItem audioItem) {
        this.owner = shoutcastradio_1581528836_e3ad376952;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Shoutcastradio_1581528836_e3ad376952.cancelTrackInfoLookup(this.owner);
        this.owner.infoItemTitle = this.item.title;
        // A null result still opens the dialog, with the item's title and URL but a blank artist,
        // track title and album.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoTrackTitle = trackInfo.title;
            this.owner.infoAlbum = trackInfo.album;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoTrackTitle = "";
            this.owner.infoAlbum = "";
        }
        this.owner.infoComment = "";
        this.owner.infoItemUrl = this.item.url;
        // The fields are set before prepareTrackInfo, and the shown flag is set before
        // refreshTrackInfoState, so both see the new state.
        Shoutcastradio_1581528836_e3ad376952.prepareTrackInfo(this.owner);
        this.owner.trackInfoDialogShown = true;
        Shoutcastradio_1581528836_e3ad376952.refreshTrackInfoState(this.owner);
        this.owner.showDialog(2);
    }
}

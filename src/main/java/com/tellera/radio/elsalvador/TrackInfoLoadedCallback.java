/*
 * Callback that shows the result of a track info lookup. It removes dialog 3, stops the lookup,
 * takes title and description from the AudioItem, and takes artist, album and genre from the
 * TrackInfo, or blanks when info is null. It then applies the fields, prepares the dialog and
 * shows dialog 2, preparing after applying, unlike TrackInfoFallback.
 */
package com.tellera.radio.elsalvador;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final Shoutcastradio_1581528835_8f7d72e943 owner;
    final AudioItem item;

    TrackInfoLoadedCallback(Shoutcastradio_1581528835_8f7d72e943 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        Shoutcastradio_1581528835_8f7d72e943.stopTrackInfoLookup(owner);
        owner.trackTitle = item.title;
        if (info != null) {
            owner.trackArtist = info.artist;
            owner.trackAlbum = info.album;
            owner.trackGenre = info.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        owner.trackComment = "";
        owner.trackDescription = item.description;
        Shoutcastradio_1581528835_8f7d72e943.applyTrackInfo(owner);
        owner.trackInfoShown = true;
        Shoutcastradio_1581528835_8f7d72e943.prepareTrackInfoDialog(owner);
        owner.showDialog(2);
    }
}

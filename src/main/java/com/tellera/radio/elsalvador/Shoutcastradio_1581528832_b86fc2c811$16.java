/*
 * When track info arrives, removes dialog 3 and clears the owner's info. It takes the title and
 * description from the item, and the artist, album and genre from the reply, or blanks them if the
 * reply is null. It then marks the info shown, stops the request and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528832_b86fc2c811$16 implements TrackInfoCallback {
    final Shoutcastradio_1581528832_b86fc2c811 owner;
    final AudioItem item;

    Shoutcastradio_1581528832_b86fc2c811$16(Shoutcastradio_1581528832_b86fc2c811 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.infoTitle = this.item.title;
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = this.item.description;
        owner.updateTrackInfo();
        owner.trackInfoShown = true;
        owner.stopTrackInfoRequest();
        owner.showDialog(2);
    }
}

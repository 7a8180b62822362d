/*
 * Receives track info for an AudioItem. It removes dialog 3, fills the owner's selected title,
 * description and track fields from the item and the info, marks the track info as loaded, runs
 * access$5400 and shows dialog 2. When trackInfo is null, title, artist and album become empty
 * strings. The comment is cleared in both cases.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_ee06ea172e$16 implements TrackInfoCallback {
    final Shoutcastradio_1581528836_ee06ea172e owner;
    final AudioItem item;

    Shoutcastradio_1581528836_ee06ea172e$16(Shoutcastradio_1581528836_ee06ea172e owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Shoutcastradio_1581528836_ee06ea172e.access$5200(owner);
        owner.selectedTitle = item.title;
        if (trackInfo != null) {
            owner.trackTitle = trackInfo.title;
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
        } else {
            owner.trackTitle = "";
            owner.trackArtist = "";
            owner.trackAlbum = "";
        }
        owner.trackComment = "";
        owner.selectedDescription = item.description;
        Shoutcastradio_1581528836_ee06ea172e.access$5000(owner);
        owner.trackInfoLoaded = true;
        Shoutcastradio_1581528836_ee06ea172e.access$5400(owner);
        owner.showDialog(2);
    }
}

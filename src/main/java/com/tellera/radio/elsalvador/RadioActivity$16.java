/*
 * Callback that fills the owner's info fields and opens dialog 2. The name and url always come
 * from the audio item, and artist, title and album are set to empty strings when the lookup
 * returns null track info.
 */
package com.tellera.radio.elsalvador;

/**
 * Fills the track info of the activity from the received track info and shows it.
 */
final class RadioActivity$16 implements TrackInfoCallback {
    final RadioActivity owner;
    final AudioItem item;

    RadioActivity$16(RadioActivity activity,
                                            AudioItem item) {
        owner = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        owner.removeDialog(3);
        RadioActivity.clearTrackInfo(owner);
        owner.infoName = item.title;
        if (trackinfo != null) {
            owner.infoArtist = trackinfo.artist;
            owner.infoTitle = trackinfo.title;
            owner.infoAlbum = trackinfo.album;
        } else {
            owner.infoArtist = "";
            owner.infoTitle = "";
            owner.infoAlbum = "";
        }
        owner.infoComment = "";
        owner.infoUrl = item.url;
        RadioActivity.updateDisplay(owner);
        // infoAvailable is set after updateDisplay but before updateTitle and showDialog(2).
        owner.infoAvailable = true;
        RadioActivity.updateTitle(owner);
        owner.showDialog(2);
    }
}

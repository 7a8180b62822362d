/*
 * Fallback that opens dialog 2 showing only the audio item's name and url, with the other fields
 * cleared. Unlike the track-info callback, it calls updateTitle before filling the fields and
 * setting infoAvailable.
 */
package com.tellera.radio.elsalvador;

/**
 * Shows the track info of the audio item alone, without artist, title or album.
 */
final class RadioActivity$17 implements Runnable {
    final RadioActivity owner;
    final AudioItem item;

    RadioActivity$17(RadioActivity activity,
                                            AudioItem item) {
        owner = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        RadioActivity.clearTrackInfo(owner);
        RadioActivity.updateTitle(owner);
        owner.infoName = item.title;
        owner.infoArtist = "";
        owner.infoTitle = "";
        owner.infoAlbum = "";
        owner.infoComment = "";
        owner.infoUrl = item.url;
        RadioActivity.updateDisplay(owner);
        owner.infoAvailable = true;
        owner.showDialog(2);
    }
}

/*
 * Clears the activity's pending track request, fills its track-info fields with this item's title
 * and link and blanks the artist, title, album and details, then marks the info ready and swaps
 * dialog 3 for dialog 2.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastradioAudioActivity_ResetTrackRunnable implements Runnable {
    ShoutcastradioAudioActivity_ResetTrackRunnable(ShoutcastradioAudioActivity activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.clearPendingTrackInfo();
        outer.resetTrackInfoRequest();
        outer.trackInfoItemTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoTitle = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoDetails = "";
        outer.trackInfoItemLink = item.url;
        // trackInfoReady turns true only after the fields are filled and refreshed.
        outer.refreshTrackInfo();
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }

    final ShoutcastradioAudioActivity outer;
    final AudioItem item;
}

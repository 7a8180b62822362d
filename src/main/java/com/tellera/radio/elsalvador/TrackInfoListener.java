/*
 * Fills the activity's track-info fields from a TrackInfo result for one audio item, then marks
 * the info ready and replaces dialog 3 with dialog 2.
 */
package com.tellera.radio.elsalvador;

final class TrackInfoListener implements TrackInfoCallback {
    TrackInfoListener(ShoutcastradioAudioActivity activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        outer.clearPendingTrackInfo();
        outer.trackInfoItemTitle = item.title;
        // A null TrackInfo still shows the dialog, with blank artist, title and album; details are
        // blanked in every case.
        if (trackinfo != null) {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoTitle = trackinfo.title;
            outer.trackInfoAlbum = trackinfo.album;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoTitle = "";
            outer.trackInfoAlbum = "";
        }
        outer.trackInfoDetails = "";
        outer.trackInfoItemLink = item.url;
        outer.refreshTrackInfo();
        outer.trackInfoReady = true;
        // The request is reset only after the fields are filled and marked ready, just before the
        // dialog opens.
        outer.resetTrackInfoRequest();
        outer.showDialog(2);
    }

    final ShoutcastradioAudioActivity outer;
    final AudioItem item;
}

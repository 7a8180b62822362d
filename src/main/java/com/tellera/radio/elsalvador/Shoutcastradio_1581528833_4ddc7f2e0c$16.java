/*
 * On receiving track info, closes dialog 3, resets the track display, fills the activity's track
 * fields from the info and the captured item, refreshes the views, stops playback and then opens
 * dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_4ddc7f2e0c$16 implements TrackInfoCallback {
    final Shoutcastradio_1581528833_4ddc7f2e0c activity;
    final AudioItem mediaItem;

    Shoutcastradio_1581528833_4ddc7f2e0c$16(final Shoutcastradio_1581528833_4ddc7f2e0c this$0, final AudioItem mediaItem) {
        this.activity = this$0;
        this.mediaItem = mediaItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Shoutcastradio_1581528833_4ddc7f2e0c.clearTrackDisplay(this.activity);
        this.activity.trackStationName = this.mediaItem.title;
        // A null result still leads to the dialog, showing the station title and description with
        // empty title, artist and album.
        if (trackInfo != null) {
            this.activity.trackTitle = trackInfo.title;
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
        } else {
            this.activity.trackTitle = "";
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
        }
        this.activity.trackDetails = "";
        this.activity.trackStationDescription = this.mediaItem.description;
        Shoutcastradio_1581528833_4ddc7f2e0c.updateTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        // Playback is stopped only after the views are refreshed.
        Shoutcastradio_1581528833_4ddc7f2e0c.stopPlayback(this.activity);
        this.activity.showDialog(2);
    }
}

/*
 * Shows the same dialog as the track-info callback but without track data: closes dialog 3, resets
 * the display, stops playback, fills in only the captured item's title and description with blank
 * track fields, then opens dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_4ddc7f2e0c$17 implements Runnable {
    final Shoutcastradio_1581528833_4ddc7f2e0c activity;
    final AudioItem mediaItem;

    Shoutcastradio_1581528833_4ddc7f2e0c$17(final Shoutcastradio_1581528833_4ddc7f2e0c this$0, final AudioItem mediaItem) {
        this.activity = this$0;
        this.mediaItem = mediaItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Shoutcastradio_1581528833_4ddc7f2e0c.clearTrackDisplay(this.activity);
        // Here playback stops before the fields are filled, the reverse of the order used when
        // track info arrives.
        Shoutcastradio_1581528833_4ddc7f2e0c.stopPlayback(this.activity);
        this.activity.trackStationName = this.mediaItem.title;
        this.activity.trackTitle = "";
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackDetails = "";
        this.activity.trackStationDescription = this.mediaItem.description;
        Shoutcastradio_1581528833_4ddc7f2e0c.updateTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

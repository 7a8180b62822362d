/*
 * Copies track info for one audio item into the outer activity's info fields, marks the info ready
 * and replaces dialog 3 with dialog 2.
 */
package com.tellera.radio.elsalvador;

/**
 * Callback that fills in the track info dialog once the track info is available.
 */
final class Shoutcastradio_1581528833_7a9a6e4437$16 implements TrackInfoCallback {
    final Shoutcastradio_1581528833_7a9a6e4437 this$0;
    final AudioItem audioItem;

    Shoutcastradio_1581528833_7a9a6e4437$16(final Shoutcastradio_1581528833_7a9a6e4437 outerInstance, final AudioItem toItem) {
        this.this$0 = outerInstance;
        this.audioItem = toItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo anyInfo) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1581528833_7a9a6e4437.access$5200(this.this$0);
        // Title and description always come from the item, not from the track info.
        this.this$0.infoTitle = this.audioItem.title;
        // A null result still opens the dialog: artist, track and album are set to empty strings
        // rather than left null or stale.
        if (anyInfo != null) {
            this.this$0.infoArtist = anyInfo.artist;
            this.this$0.infoTrack = anyInfo.title;
            this.this$0.infoAlbum = anyInfo.album;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoTrack = "";
            this.this$0.infoAlbum = "";
        }
        // The comment field is cleared on every call, whatever the track info holds.
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.audioItem.description;
        Shoutcastradio_1581528833_7a9a6e4437.access$5000(this.this$0);
        this.this$0.infoReady = true;
        Shoutcastradio_1581528833_7a9a6e4437.access$5400(this.this$0);
        this.this$0.showDialog(2);
    }
}

/*
 * Fills the outer activity's info fields from the audio item alone, leaves artist, track, album
 * and comment empty, then marks the info ready and shows dialog 2 in place of dialog 3.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_7a9a6e4437$17 implements Runnable {
    final Shoutcastradio_1581528833_7a9a6e4437 this$0;
    final AudioItem audioItem;

    Shoutcastradio_1581528833_7a9a6e4437$17(final Shoutcastradio_1581528833_7a9a6e4437 _this, final AudioItem audioItem) {
        this.this$0 = _this;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1581528833_7a9a6e4437.access$5200(this.this$0);
        // Unlike the track-info callback, both of these outer calls run before the fields are set,
        // and only the third call comes after them.
        Shoutcastradio_1581528833_7a9a6e4437.access$5400(this.this$0);
        this.this$0.infoTitle = this.audioItem.title;
        this.this$0.infoArtist = "";
        this.this$0.infoTrack = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.audioItem.description;
        Shoutcastradio_1581528833_7a9a6e4437.access$5000(this.this$0);
        this.this$0.infoReady = true;
        this.this$0.showDialog(2);
    }
}

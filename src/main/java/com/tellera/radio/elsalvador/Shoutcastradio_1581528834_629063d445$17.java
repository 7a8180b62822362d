/*
 * Runnable that closes dialog 3, fills the outer object's track fields from the audio item alone,
 * with artist, album, genre and details left empty, and then shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_629063d445$17 implements Runnable
{
    final AudioItem audioItem;
    final Shoutcastradio_1581528834_629063d445 outer;
    
    Shoutcastradio_1581528834_629063d445$17(final Shoutcastradio_1581528834_629063d445 outer, final AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Shoutcastradio_1581528834_629063d445.callOnQueueChanged(this.outer);
        // Unlike the TrackInfo callback, this one makes the service-idle call before the fields
        // are set rather than after.
        Shoutcastradio_1581528834_629063d445.callOnServiceIdle(this.outer);
        this.outer.trackTitle = this.audioItem.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackGenre = "";
        this.outer.trackDetails = "";
        this.outer.trackDescription = this.audioItem.description;
        Shoutcastradio_1581528834_629063d445.callOnPlayStateChanged(this.outer);
        this.outer.trackInfoReady = true;
        this.outer.showDialog(2);
    }
}

/*
 * Track-info callback for one audio item: it closes dialog 3, refreshes the outer object's track
 * fields and then shows dialog 2. Title and description come from the audio item, while artist,
 * album and genre come from the TrackInfo or become empty strings when it is null.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_629063d445$16 implements TrackInfoCallback
{
    final AudioItem audioItem;
    final Shoutcastradio_1581528834_629063d445 outer;
    
    Shoutcastradio_1581528834_629063d445$16(final Shoutcastradio_1581528834_629063d445 outer, final AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Shoutcastradio_1581528834_629063d445.callOnQueueChanged(this.outer);
        this.outer.trackTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.outer.trackArtist = trackInfo.artist;
            this.outer.trackAlbum = trackInfo.album;
            this.outer.trackGenre = trackInfo.genre;
        }
        else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackGenre = "";
        }
        this.outer.trackDetails = "";
        this.outer.trackDescription = this.audioItem.description;
        Shoutcastradio_1581528834_629063d445.callOnPlayStateChanged(this.outer);
        // Set after the fields are filled and the play-state callback has run, and before the
        // service-idle call and dialog 2.
        this.outer.trackInfoReady = true;
        Shoutcastradio_1581528834_629063d445.callOnServiceIdle(this.outer);
        this.outer.showDialog(2);
    }
}

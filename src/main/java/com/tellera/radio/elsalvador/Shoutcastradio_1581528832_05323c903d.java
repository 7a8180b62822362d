/*
 * Supplies a station screen's four per-track helpers, each constructed with this activity, and
 * holds the track strings access$5000 hands to the popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528832_05323c903d extends StationActivity {

    String errorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackUrl;
    boolean trackInfoReady;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528832_05323c903d$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528832_05323c903d$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528832_05323c903d$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528832_05323c903d$18(this);
    }

    /**
     * Arguments run title, artist, album, genre, comment, URL; errorMessage and trackInfoReady are
     * not sent.
     */
    static void access$5000(Shoutcastradio_1581528832_05323c903d host) {
        host.setPopupInfo(
                host.trackTitle, host.trackArtist, host.trackAlbum, host.trackGenre, host.trackComment, host.trackUrl);
    }
}

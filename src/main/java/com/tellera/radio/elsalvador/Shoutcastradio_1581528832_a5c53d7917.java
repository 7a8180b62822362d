/*
 * Returns a new helper bound to this activity from each factory and keeps the strings that
 * access$5000 forwards to the popup in one call.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528832_a5c53d7917 extends StationActivity {

    String statusMessage;
    String currentSong;
    String artist;
    String title;
    String album;
    String composer;
    String logoUrl;
    boolean isPlaying;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528832_a5c53d7917$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528832_a5c53d7917$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528832_a5c53d7917$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528832_a5c53d7917$18(this);
    }

    /**
     * Passes current song, artist, title, album, composer and logo URL in that order;
     * statusMessage and isPlaying take no part.
     */
    static void access$5000(Shoutcastradio_1581528832_a5c53d7917 host) {
        host.setPopupInfo(host.currentSong, host.artist, host.title, host.album, host.composer, host.logoUrl);
    }
}

/*
 * Hands StationActivity four per-track objects built around this activity: a player listener, a
 * track-info callback, a fallback runnable and an error runnable that gets no item. The info
 * strings hold what the track popup shows, and access$5000 copies them to setPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528833_7a9a6e4437 extends StationActivity {

    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoTrack;
    String infoAlbum;
    String infoComment;
    String infoDescription;
    boolean infoReady;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528833_7a9a6e4437$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528833_7a9a6e4437$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528833_7a9a6e4437$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528833_7a9a6e4437$18(this);
    }

    /**
     * Order matters: infoTitle goes first and infoDescription sixth. The fields are read at call
     * time, not cached.
     */
    static void access$5000(Shoutcastradio_1581528833_7a9a6e4437 host) {
        host.setPopupInfo(
                host.infoTitle, host.infoArtist, host.infoTrack, host.infoAlbum, host.infoComment, host.infoDescription);
    }
}

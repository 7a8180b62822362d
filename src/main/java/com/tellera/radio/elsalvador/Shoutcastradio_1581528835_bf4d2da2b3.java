/*
 * Supplies StationActivity with per-item helper objects through four factory overrides, each new
 * on every call and holding this screen. The package-private fields hold the popup text, and
 * access$5000 sends six of them to setPopupInfo in one call.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528835_bf4d2da2b3 extends StationActivity {

    String lastErrorMessage;
    String trackInfoStation;
    String trackInfoArtist;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoComment;
    String trackInfoDescription;
    boolean trackInfoRequested;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528835_bf4d2da2b3$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528835_bf4d2da2b3$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528835_bf4d2da2b3$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528835_bf4d2da2b3$18(this);
    }

    /**
     * Static, so a helper in this package holding the screen can call it. Arguments are
     * positional, with trackInfoArtist before trackInfoTitle, so the order here decides each
     * value's slot.
     */
    static void access$5000(Shoutcastradio_1581528835_bf4d2da2b3 host) {
        host.setPopupInfo(host.trackInfoStation, host.trackInfoArtist, host.trackInfoTitle,
                host.trackInfoAlbum, host.trackInfoComment, host.trackInfoDescription);
    }
}

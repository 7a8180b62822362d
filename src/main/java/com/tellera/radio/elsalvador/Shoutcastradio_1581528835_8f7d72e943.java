/*
 * Connects this station screen to StationActivity. For each AudioItem the factory overrides build
 * a TrackPlayerListener, a TrackInfoLoadedCallback and a TrackInfoFallback, and for the screen
 * alone a TrackInfoErrorToast; each of these holds this screen. The static wrappers take that
 * screen as host and forward to postTrackResult, resetPopup, setPopupInfo and
 * checkSecondaryPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528835_8f7d72e943 extends StationActivity {

    String playerClassName;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackDescription;
    boolean trackInfoShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new TrackPlayerListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new TrackInfoLoadedCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new TrackInfoFallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new TrackInfoErrorToast(this);
    }

    /**
     * Static route to postTrackResult. Item and result pass through unchanged, so a null result
     * arrives there as null.
     */
    static void handlePlayerReady(Shoutcastradio_1581528835_8f7d72e943 host,
            AudioItem item, AsyncResult result) {
        host.postTrackResult(item, result);
    }

    static void stopTrackInfoLookup(Shoutcastradio_1581528835_8f7d72e943 host) {
        host.resetPopup();
    }

    static void applyTrackInfo(Shoutcastradio_1581528835_8f7d72e943 host) {
        // Values are read at call time and passed by position, with trackGenre fourth.
        host.setPopupInfo(host.trackTitle, host.trackArtist, host.trackAlbum,
                host.trackGenre, host.trackComment, host.trackDescription);
    }

    static void prepareTrackInfoDialog(Shoutcastradio_1581528835_8f7d72e943 host) {
        host.checkSecondaryPopupInfo();
    }
}

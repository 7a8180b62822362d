/*
 * Gives StationActivity a new listener, info callback and fallback for each AudioItem, plus an
 * error task, each holding this screen. The four static wrappers take the screen as host and
 * forward to postTrackResult, resetPopup, setPopupInfo and checkSecondaryPopupInfo, so helper
 * objects in this package can drive the popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528836_642c90e556 extends StationActivity {

    String errorText;
    String title;
    String artist;
    String album;
    String genre;
    String extraInfo;
    String artworkUrl;
    boolean infoReady;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528836_642c90e556$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528836_642c90e556$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528836_642c90e556$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528836_642c90e556$18(this);
    }

    /**
     * Forwards item and result unchanged to postTrackResult on the given host.
     */
    static void applyTrackResult(Shoutcastradio_1581528836_642c90e556 host, AudioItem item, AsyncResult result) {
        host.postTrackResult(item, result);
    }

    static void resetTrackDialog(Shoutcastradio_1581528836_642c90e556 host) {
        host.resetPopup();
    }

    static void updateTrackFields(Shoutcastradio_1581528836_642c90e556 host) {
        // Fields are read at call time and passed by position, so set them before calling and keep
        // this order.
        host.setPopupInfo(host.title, host.artist, host.album,
                host.genre, host.extraInfo, host.artworkUrl);
    }

    static void prepareTrackDialog(Shoutcastradio_1581528836_642c90e556 host) {
        host.checkSecondaryPopupInfo();
    }
}

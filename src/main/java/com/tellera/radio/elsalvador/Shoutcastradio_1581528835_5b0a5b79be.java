/*
 * Binds per-item helper objects to this station screen through four factory overrides, and exposes
 * its popup methods through static wrappers that take the screen as host. The listener, callback
 * and fallback are built anew for each AudioItem passed in, while the error task needs only the
 * screen.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528835_5b0a5b79be extends StationActivity {

    String errorMessage;
    String itemTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackExtra;
    String itemUrl;
    boolean trackInfoShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new AudioItemLoadListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new ShowTrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ShowTrackInfoTask(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new TrackInfoErrorTask(this);
    }

    /**
     * Instance method that forwards item and result unchanged to postTrackResult.
     */
    void onTrackResult(AudioItem item, AsyncResult result) {
        postTrackResult(item, result);
    }

    static void clearTrackInfo(Shoutcastradio_1581528835_5b0a5b79be host) {
        host.resetPopup();
    }

    static void updateTrackInfoFields(Shoutcastradio_1581528835_5b0a5b79be host) {
        // setPopupInfo receives these by position, so the argument order decides which slot each
        // field fills.
        host.setPopupInfo(host.itemTitle, host.trackArtist, host.trackAlbum,
                host.trackGenre, host.trackExtra, host.itemUrl);
    }

    static void prepareTrackInfo(Shoutcastradio_1581528835_5b0a5b79be host) {
        host.checkSecondaryPopupInfo();
    }
}

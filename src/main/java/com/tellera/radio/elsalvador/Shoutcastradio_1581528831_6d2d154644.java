/*
 * Builds this station screen's four track helpers, each holding this activity, and exposes four
 * static bridges through which a holder of the host reaches postTrackResult, resetPopup,
 * setPopupInfo and checkSecondaryPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528831_6d2d154644 extends StationActivity {

    String errorUrl;
    String itemTitle;
    String trackArtist;
    String trackTitle;
    String trackAlbum;
    String trackComment;
    String itemDescription;
    boolean trackInfoAvailable;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528831_6d2d154644$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528831_6d2d154644$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528831_6d2d154644$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528831_6d2d154644$18(this);
    }

    /**
     * Forwards one item's result to the inherited postTrackResult without change.
     */
    static void handleTrackResult(Shoutcastradio_1581528831_6d2d154644 host, AudioItem item, AsyncResult result) {
        host.postTrackResult(item, result);
    }

    /**
     * Delegates to resetPopup; it touches none of the fields declared here.
     */
    static void resetTrackState(Shoutcastradio_1581528831_6d2d154644 host) {
        host.resetPopup();
    }

    /**
     * Sends item title, artist, track title, album, comment and item description to setPopupInfo
     * in that order; errorUrl and trackInfoAvailable are not passed.
     */
    static void refreshTrackDisplay(Shoutcastradio_1581528831_6d2d154644 host) {
        host.setPopupInfo(host.itemTitle, host.trackArtist, host.trackTitle, host.trackAlbum,
                host.trackComment, host.itemDescription);
    }

    /**
     * Delegates to checkSecondaryPopupInfo and does nothing else.
     */
    static void updatePlayerState(Shoutcastradio_1581528831_6d2d154644 host) {
        host.checkSecondaryPopupInfo();
    }
}

/*
 * Connects this station screen to StationActivity and exposes static wrappers over its popup
 * methods. When track info arrives, the item callback closes dialog 3 and calls dismissLoading. It
 * sets title and url from the item, takes artist, album and genre from the result or blanks them
 * when it is null, and always blanks comment. Then it calls updateTrackDisplay, sets
 * showTrackInfo, calls prepareTrackDialog and opens dialog 2. The error toast closes dialog 3 and
 * shows a long toast.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528837_e00c96da78 extends StationActivity {

    String errorMessage;
    String title;
    String artist;
    String album;
    String genre;
    String comment;
    String url;
    boolean showTrackInfo;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new ItemPlayerListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528837_e00c96da78_ItemTrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ItemTrackInfoFallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528837_e00c96da78_TrackInfoErrorToast(this);
    }

    static void handleTrackResult(Shoutcastradio_1581528837_e00c96da78 host, AudioItem item, AsyncResult result) {
        host.postTrackResult(item, result);
    }

    static void dismissLoading(Shoutcastradio_1581528837_e00c96da78 host) {
        host.resetPopup();
    }

    /**
     * Reads the fields at call time, which is why the callback fills them before calling it.
     */
    static void updateTrackDisplay(Shoutcastradio_1581528837_e00c96da78 host) {
        host.setPopupInfo(host.title, host.artist, host.album,
                host.genre, host.comment, host.url);
    }

    static void prepareTrackDialog(Shoutcastradio_1581528837_e00c96da78 host) {
        host.checkSecondaryPopupInfo();
    }
}

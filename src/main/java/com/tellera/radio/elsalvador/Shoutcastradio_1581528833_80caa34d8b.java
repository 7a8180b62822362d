/*
 * Gives StationActivity a listener, track-info callback, fallback runnable and error runnable for
 * tapped tracks, each created with this activity so it can use the static helpers. The helpers are
 * thin forwards to inherited methods: a player result goes to postTrackResult, resetPopup clears
 * the popup, setPopupInfo shows the info fields, and checkSecondaryPopupInfo runs the secondary
 * check.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528833_80caa34d8b extends StationActivity {

    String lastMessage;
    String infoName;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoExtra;
    String infoDetails;
    boolean trackInfoShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528833_80caa34d8b$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528833_80caa34d8b$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528833_80caa34d8b$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528833_80caa34d8b$18(this);
    }

    static void handleAsyncResult(Shoutcastradio_1581528833_80caa34d8b host, AudioItem item, AsyncResult result) {
        host.postTrackResult(item, result);
    }

    static void stopTrackInfoRequest(Shoutcastradio_1581528833_80caa34d8b host) {
        host.resetPopup();
    }

    /**
     * Reads the six info fields when called, so any not yet assigned still hold their earlier
     * value or null. The order decides each text's popup slot.
     */
    static void updateTrackInfo(Shoutcastradio_1581528833_80caa34d8b host) {
        host.setPopupInfo(
                host.infoName, host.infoArtist, host.infoTitle, host.infoAlbum, host.infoExtra, host.infoDetails);
    }

    static void refreshTrackInfoDialog(Shoutcastradio_1581528833_80caa34d8b host) {
        host.checkSecondaryPopupInfo();
    }
}

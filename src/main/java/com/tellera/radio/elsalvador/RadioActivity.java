/*
 * Gives a station screen its four per-track helpers, each built with this activity and, where the
 * factory receives one, the tapped item, and exposes static bridges so those helpers can reach the
 * inherited popup and result methods.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class RadioActivity extends StationActivity {

    String lastErrorMessage;
    String infoName;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String infoUrl;
    boolean infoAvailable;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new RadioActivity$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new RadioActivity$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new RadioActivity$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new RadioActivity$18(this);
    }

    /**
     * Static bridge that hands one item's result to the inherited postTrackResult unchanged.
     */
    static void onTrackResult(RadioActivity host, AudioItem item, AsyncResult result) {
        host.postTrackResult(item, result);
    }

    static void clearTrackInfo(RadioActivity host) {
        host.resetPopup();
    }

    /**
     * The arguments are positional: name, artist, title, album, comment, then URL, so swapping two
     * fields here swaps what setPopupInfo receives.
     */
    static void updateDisplay(RadioActivity host) {
        host.setPopupInfo(host.infoName, host.infoArtist, host.infoTitle, host.infoAlbum, host.infoComment,
                host.infoUrl);
    }

    static void updateTitle(RadioActivity host) {
        host.checkSecondaryPopupInfo();
    }
}

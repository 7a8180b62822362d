/*
 * Answers the superclass's four factory hooks with MainActivity$15 through $18, built with this
 * screen and, where given, the item. The other methods forward to inherited calls. updateInfo
 * passes the popup fields to setPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** The app's start: the playlist's tracks, and a tapped track's info. */
public class MainActivity extends StationActivity {

    String trackInfoError;
    String popupTitle;
    String popupArtist;
    String popupAlbum;
    String popupGenre;
    String popupComment;
    String popupDescription;
    boolean popupInfoReady;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new MainActivity$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new MainActivity$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new MainActivity$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new MainActivity$18(this);
    }

    /**
     * Hands the item and its lookup result on to postTrackResult unchanged.
     */
    void trackInfoCallNoUI(AudioItem item, AsyncResult result) {
        postTrackResult(item, result);
    }

    void updatePopup() {
        resetPopup();
    }

    /**
     * The order here is title, artist, album, genre, comment, description, which differs from the
     * station-first order the other screens use.
     */
    void updateInfo() {
        setPopupInfo(popupTitle, popupArtist, popupAlbum, popupGenre, popupComment, popupDescription);
    }

    void checkForSecondaryPopupInfo() {
        checkSecondaryPopupInfo();
    }
}

/*
 * Builds a station screen's four track helpers around this activity, and the instance methods
 * below give them package-level routes to the inherited result and popup calls.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528832_b86fc2c811 extends StationActivity {

    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    boolean trackInfoShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528832_b86fc2c811$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528832_b86fc2c811$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528832_b86fc2c811$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528832_b86fc2c811$18(this);
    }

    /**
     * Posts one item's result through the inherited postTrackResult unchanged.
     */
    void handleAudioResult(AudioItem item, AsyncResult result) {
        postTrackResult(item, result);
    }

    /**
     * Delegates to resetPopup; the info fields here keep their values.
     */
    void clearTrackInfo() {
        resetPopup();
    }

    /**
     * Forwards title, artist, album, genre, comment and description to setPopupInfo in that order;
     * lastErrorMessage and trackInfoShown are not passed.
     */
    void updateTrackInfo() {
        setPopupInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription);
    }

    /**
     * Only delegates to checkSecondaryPopupInfo.
     */
    void stopTrackInfoRequest() {
        checkSecondaryPopupInfo();
    }
}

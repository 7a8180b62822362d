/*
 * Creates this screen's track objects, ItemTrackListener, ItemTrackInfoCallback,
 * ItemTrackInfoRunnable and TrackInfoFailedRunnable, passing each this activity. The popup
 * wrappers here are instance methods over resetPopup, setPopupInfo and checkSecondaryPopupInfo,
 * and a static method forwards results to postTrackResult.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528833_8b0c65042e extends StationActivity {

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
        return new ItemTrackListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new ItemTrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ItemTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new TrackInfoFailedRunnable(this);
    }

    static void handleTrackResult(Shoutcastradio_1581528833_8b0c65042e host, AudioItem item, AsyncResult result) {
        host.postTrackResult(item, result);
    }

    void cancelTrackInfoRequest() {
        resetPopup();
    }

    /**
     * Here album sits third and genre fourth, so the popup slots differ from screens that pass a
     * title or track name third. The fields are read at call time.
     */
    void updateTrackInfoViews() {
        setPopupInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription);
    }

    void prepareTrackInfoDialog() {
        checkSecondaryPopupInfo();
    }
}

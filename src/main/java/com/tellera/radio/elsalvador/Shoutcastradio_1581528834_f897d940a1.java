/*
 * Builds StationActivity's per-track listener, track-info callback, fallback runnable and error
 * runnable, each with this activity. Four instance methods wrap one inherited call apiece:
 * handleStreamResult goes to postTrackResult, hideProgress to resetPopup, updateTrackViews to
 * setPopupInfo with the track fields, and refreshPlayerControls to checkSecondaryPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528834_f897d940a1 extends StationActivity {

    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackArtUrl;
    String trackDescription;
    String trackUrl;
    boolean trackInfoReady;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528834_f897d940a1$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528834_f897d940a1$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528834_f897d940a1$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528834_f897d940a1$18(this);
    }

    void handleStreamResult(AudioItem item, AsyncResult result) {
        postTrackResult(item, result);
    }

    void hideProgress() {
        resetPopup();
    }

    /**
     * The art URL goes in the fourth slot and the track URL last. The fields are read at call
     * time.
     */
    void updateTrackViews() {
        setPopupInfo(trackTitle, trackArtist, trackAlbum, trackArtUrl, trackDescription, trackUrl);
    }

    void refreshPlayerControls() {
        checkSecondaryPopupInfo();
    }
}

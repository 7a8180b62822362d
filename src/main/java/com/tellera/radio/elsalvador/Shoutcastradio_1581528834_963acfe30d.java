/*
 * Builds StationActivity's per-track listener, track-info callback and fallback runnable, and an
 * error runnable from this activity alone. Four instance methods each make one inherited call: a
 * media player result goes to postTrackResult, removeTrackDetailsAndDownloadBitrateDisplay runs
 * resetPopup, updateCurrentPlayingTrackDisplay shows the track fields via setPopupInfo, and
 * makeScrollingTrackTextIfNeeded runs checkSecondaryPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528834_963acfe30d extends StationActivity {

    String statusMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackSource;
    boolean trackInfoUpdated;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528834_963acfe30d$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528834_963acfe30d$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528834_963acfe30d$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528834_963acfe30d$18(this);
    }

    void processMediaPlayerResult(AudioItem item, AsyncResult result) {
        postTrackResult(item, result);
    }

    void removeTrackDetailsAndDownloadBitrateDisplay() {
        resetPopup();
    }

    /**
     * Source is passed last. The fields are read at call time, so set them before calling.
     */
    void updateCurrentPlayingTrackDisplay() {
        setPopupInfo(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackSource);
    }

    void makeScrollingTrackTextIfNeeded() {
        checkSecondaryPopupInfo();
    }
}

/*
 * Creates StationActivity's four track objects, each given this activity. Four instance methods
 * each run only the one inherited call shown: handlePlayerResult forwards to postTrackResult,
 * pausePlayback calls resetPopup, startPlayback sends the six track fields to setPopupInfo, and
 * closePlaybackPrompt calls checkSecondaryPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528834_317b19da5b extends StationActivity {

    String failedUri;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackUrl;
    boolean trackInfoShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528834_317b19da5b$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528834_317b19da5b$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528834_317b19da5b$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528834_317b19da5b$18(this);
    }

    void handlePlayerResult(AudioItem item, AsyncResult result) {
        postTrackResult(item, result);
    }

    void pausePlayback() {
        resetPopup();
    }

    /**
     * Sends title, artist, album, genre, comment and URL in that order, reading them at call time.
     */
    void startPlayback() {
        setPopupInfo(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl);
    }

    void closePlaybackPrompt() {
        checkSecondaryPopupInfo();
    }
}

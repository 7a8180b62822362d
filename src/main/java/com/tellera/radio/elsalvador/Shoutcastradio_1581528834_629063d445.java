/*
 * Provides StationActivity's per-track listener, track-info callback, fallback runnable and error
 * runnable, each built with this activity so it can reach the static helpers. Whatever their names
 * say, the helpers only forward to inherited popup methods: callOnQueueChanged to resetPopup,
 * callOnPlayStateChanged to setPopupInfo with the track fields, and callOnServiceIdle to
 * checkSecondaryPopupInfo, while showTrackInfoDialog passes a result to postTrackResult.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528834_629063d445 extends StationActivity {

    String trackInfoError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackDetails;
    String trackDescription;
    boolean trackInfoReady;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528834_629063d445$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528834_629063d445$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528834_629063d445$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528834_629063d445$18(this);
    }

    static void showTrackInfoDialog(Shoutcastradio_1581528834_629063d445 host,
            AudioItem item, AsyncResult result) {
        host.postTrackResult(item, result);
    }

    static void callOnQueueChanged(Shoutcastradio_1581528834_629063d445 host) {
        host.resetPopup();
    }

    /**
     * Fields go in as title, artist, album, genre, details, description. They are read at call
     * time, so assign them before calling.
     */
    static void callOnPlayStateChanged(Shoutcastradio_1581528834_629063d445 host) {
        host.setPopupInfo(host.trackTitle, host.trackArtist, host.trackAlbum,
                host.trackGenre, host.trackDetails, host.trackDescription);
    }

    static void callOnServiceIdle(Shoutcastradio_1581528834_629063d445 host) {
        host.checkSecondaryPopupInfo();
    }
}

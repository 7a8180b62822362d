/*
 * Builds, for StationActivity, the listener, track-info callback, fallback runnable and error
 * runnable used for each tapped track, handing each this activity so it can reach the static
 * helpers below. Those helpers forward to inherited popup methods: postTrackResult takes a player
 * result, resetPopup clears the popup, setPopupInfo shows the track fields, and
 * checkSecondaryPopupInfo runs the secondary check.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528833_4ddc7f2e0c extends StationActivity {

    String lastErrorMessage;
    String trackStationName;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackDetails;
    String trackStationDescription;
    boolean showingTrackInfo;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528833_4ddc7f2e0c$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528833_4ddc7f2e0c$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528833_4ddc7f2e0c$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528833_4ddc7f2e0c$18(this);
    }

    static void handleTrackResult(Shoutcastradio_1581528833_4ddc7f2e0c host, AudioItem item, AsyncResult result) {
        host.postTrackResult(item, result);
    }

    static void clearTrackDisplay(Shoutcastradio_1581528833_4ddc7f2e0c host) {
        host.resetPopup();
    }

    /**
     * Sends the six track strings in this exact order, with station name first and station
     * description last. They are read when this is called, so they must be set beforehand.
     */
    static void updateTrackViews(Shoutcastradio_1581528833_4ddc7f2e0c host) {
        host.setPopupInfo(
                host.trackStationName, host.trackArtist, host.trackTitle, host.trackAlbum, host.trackDetails, host.trackStationDescription);
    }

    static void stopPlayback(Shoutcastradio_1581528833_4ddc7f2e0c host) {
        host.checkSecondaryPopupInfo();
    }
}

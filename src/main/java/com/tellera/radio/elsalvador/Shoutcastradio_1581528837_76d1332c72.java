/*
 * Supplies StationActivity with per-item helpers through four factory overrides, each building a
 * new object that keeps this screen. access$5000 then sends six of the package-private track
 * fields to setPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528837_76d1332c72 extends StationActivity {

    String lastStatusMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    String trackDescription;
    boolean trackInfoReady;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528837_76d1332c72$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528837_76d1332c72$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528837_76d1332c72$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528837_76d1332c72$18(this);
    }

    /**
     * Static, taking the screen as host. Values are read when it runs, so set the fields first,
     * and they go by position with trackYear fourth.
     */
    static void access$5000(Shoutcastradio_1581528837_76d1332c72 host) {
        host.setPopupInfo(host.trackTitle, host.trackArtist, host.trackAlbum,
                host.trackYear, host.trackComment, host.trackDescription);
    }
}

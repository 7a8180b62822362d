/*
 * Connects this station screen to StationActivity and gives its helpers static wrappers over the
 * base popup methods. Player results reach TrackResultListener, which sends them through
 * handleTrackResult to postTrackResult. Its errors with status -3 or -1 overwrite statusMessage.
 * The other factories build TrackInfoLoaded, TrackInfoReset and TrackInfoFailed objects bound to
 * this screen.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528836_9407f4457a extends StationActivity {

    /**
     * Written by TrackResultListener.onError for status -3 or -1; status -2, for example, leaves
     * the earlier message in place.
     */
    String statusMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoDescription;
    boolean trackInfoShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528836_9407f4457a_TrackResultListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new TrackInfoLoaded(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new TrackInfoReset(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new TrackInfoFailed(this);
    }

    static void handleTrackResult(Shoutcastradio_1581528836_9407f4457a host, AudioItem item, AsyncResult result) {
        host.postTrackResult(item, result);
    }

    static void resetTrackInfo(Shoutcastradio_1581528836_9407f4457a host) {
        host.resetPopup();
    }

    static void updateTrackInfo(Shoutcastradio_1581528836_9407f4457a host) {
        // Reads the info fields when called and passes them to setPopupInfo by position, with
        // infoYear fourth.
        host.setPopupInfo(host.infoTitle, host.infoArtist, host.infoAlbum,
                host.infoYear, host.infoComment, host.infoDescription);
    }

    static void prepareTrackInfoDialog(Shoutcastradio_1581528836_9407f4457a host) {
        host.checkSecondaryPopupInfo();
    }
}

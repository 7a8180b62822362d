/*
 * Hooks this station screen into StationActivity through four factory overrides. Each returns a
 * new helper object built with this screen, and the first three also take the given AudioItem. The
 * fields are package-private, so any class in this package can set them before access$5000 pushes
 * six of them into the popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528835_5b25904646 extends StationActivity {

    String trackErrorMessage;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoDetails;
    String trackInfoComment;
    String trackInfoUrl;
    boolean trackInfoReady;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528835_5b25904646$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528835_5b25904646$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528835_5b25904646$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528835_5b25904646$18(this);
    }

    /**
     * It is static and takes the screen as an argument. The six fields go to setPopupInfo by
     * position, and their values are read at call time.
     */
    static void access$5000(Shoutcastradio_1581528835_5b25904646 host) {
        host.setPopupInfo(host.trackInfoTitle, host.trackInfoArtist, host.trackInfoAlbum,
                host.trackInfoDetails, host.trackInfoComment, host.trackInfoUrl);
    }
}

/*
 * Links this station screen to StationActivity through four factory overrides, each returning a
 * newly built helper that holds this screen and, for three of them, the AudioItem. access$5000
 * forwards six package-private text fields to setPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528836_3cb0bb106e extends StationActivity {

    String errorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackDescription;
    boolean trackInfoLoaded;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528836_3cb0bb106e$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528836_3cb0bb106e$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528836_3cb0bb106e$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528836_3cb0bb106e$18(this);
    }

    /**
     * Static, with the screen passed in as host. The fields are read when it runs and are matched
     * to setPopupInfo's parameters by position.
     */
    static void access$5000(Shoutcastradio_1581528836_3cb0bb106e host) {
        host.setPopupInfo(host.trackTitle, host.trackArtist, host.trackAlbum,
                host.trackGenre, host.trackComment, host.trackDescription);
    }
}

/*
 * Plugs this station screen into StationActivity. Four factory overrides each return a new helper
 * bound to this screen, three of them also to the given AudioItem. access$5000 later copies six of
 * the package-private info fields into the popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528835_fdfa44b6a9 extends StationActivity {

    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoComment;
    String infoExtra;
    String infoDescription;
    boolean trackInfoShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528835_fdfa44b6a9$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528835_fdfa44b6a9$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528835_fdfa44b6a9$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528835_fdfa44b6a9$18(this);
    }

    /**
     * Reads the fields when called, so they must already be set, and passes them by position;
     * infoComment is fourth and infoExtra fifth.
     */
    static void access$5000(Shoutcastradio_1581528835_fdfa44b6a9 host) {
        host.setPopupInfo(host.infoTitle, host.infoArtist, host.infoAlbum,
                host.infoComment, host.infoExtra, host.infoDescription);
    }
}

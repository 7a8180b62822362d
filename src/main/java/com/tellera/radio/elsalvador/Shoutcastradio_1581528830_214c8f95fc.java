/*
 * Each factory returns a new helper built with this activity, plus the tapped item where one is
 * given, so every helper keeps a reference back to this screen; access$5000 sends the info fields
 * to the popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528830_214c8f95fc extends StationActivity {

    String errorMessage;
    String infoName;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoExtra;
    String infoUrl;
    boolean infoDialogShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528830_214c8f95fc$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528830_214c8f95fc$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528830_214c8f95fc$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528830_214c8f95fc$18(this);
    }

    /**
     * Passes name, artist, title, album, extra and URL to setPopupInfo in that order; errorMessage
     * and infoDialogShown stay out of the call.
     */
    static void access$5000(Shoutcastradio_1581528830_214c8f95fc host) {
        host.setPopupInfo(host.infoName, host.infoArtist, host.infoTitle, host.infoAlbum, host.infoExtra,
                host.infoUrl);
    }
}

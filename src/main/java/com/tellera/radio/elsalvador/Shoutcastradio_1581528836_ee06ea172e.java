/*
 * Hooks this station screen into StationActivity through four factory overrides, each returning a
 * new helper that holds this screen and, for three of them, the given AudioItem. access$5000
 * pushes six package-private text fields into the popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528836_ee06ea172e extends StationActivity {

    String trackErrorMessage;
    String selectedTitle;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackComment;
    String selectedDescription;
    boolean trackInfoLoaded;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528836_ee06ea172e$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528836_ee06ea172e$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528836_ee06ea172e$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528836_ee06ea172e$18(this);
    }

    /**
     * Static and positional: selectedTitle goes first and trackArtist before trackTitle, so
     * reordering the arguments moves values between setPopupInfo slots.
     */
    static void access$5000(Shoutcastradio_1581528836_ee06ea172e host) {
        host.setPopupInfo(host.selectedTitle, host.trackArtist, host.trackTitle,
                host.trackAlbum, host.trackComment, host.selectedDescription);
    }
}

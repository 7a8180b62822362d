/*
 * Wires this station screen into StationActivity through four factory overrides, each creating a
 * new helper bound to this screen and, for three of them, the AudioItem. access$5000 sends six of
 * the package-private track fields to the popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528837_ff966bf101 extends StationActivity {

    String errorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackNotes;
    String trackDescription;
    boolean trackInfoDialogShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528837_ff966bf101$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528837_ff966bf101$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528837_ff966bf101$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528837_ff966bf101$18(this);
    }

    /**
     * Static, so a helper in this package holding the screen can call it. Fields are read at call
     * time and matched by position, with trackYear fourth and trackNotes fifth.
     */
    static void access$5000(Shoutcastradio_1581528837_ff966bf101 host) {
        host.setPopupInfo(host.trackTitle, host.trackArtist, host.trackAlbum,
                host.trackYear, host.trackNotes, host.trackDescription);
    }
}

/*
 * Creates the download listener, info-load listener, dialog updater and error reporter for a
 * station screen, each bound to this activity, and holds the info strings that access$5000 passes
 * on.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528830_d31b3e600c extends StationActivity {

    String downloadError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoDetails;
    String infoNotes;
    String infoLocation;
    boolean trackInfoReady;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new TrackDownloadListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new TrackInfoLoadListener(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new TrackInfoDialogUpdater(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new TrackInfoErrorReporter(this);
    }

    /**
     * Hands title, artist, album, details, notes and location to setPopupInfo positionally;
     * downloadError and trackInfoReady are left out.
     */
    static void access$5000(Shoutcastradio_1581528830_d31b3e600c host) {
        host.setPopupInfo(host.infoTitle, host.infoArtist, host.infoAlbum, host.infoDetails, host.infoNotes,
                host.infoLocation);
    }
}

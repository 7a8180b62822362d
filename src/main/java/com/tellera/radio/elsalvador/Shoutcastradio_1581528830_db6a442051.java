/*
 * Creates this station screen's four track helpers, each holding this activity and, for three of
 * them, the tapped item, and keeps the info strings that access$5000 passes to the popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528830_db6a442051 extends StationActivity {

    String lastError;
    String infoStation;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String infoDetails;
    boolean showingTrackInfo;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528830_db6a442051$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528830_db6a442051$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528830_db6a442051$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528830_db6a442051$18(this);
    }

    /**
     * Passes station, artist, title, album, comment and details in that order, so the first popup
     * argument here is the station string.
     */
    static void access$5000(Shoutcastradio_1581528830_db6a442051 host) {
        host.setPopupInfo(host.infoStation, host.infoArtist, host.infoTitle, host.infoAlbum,
                host.infoComment, host.infoDetails);
    }
}

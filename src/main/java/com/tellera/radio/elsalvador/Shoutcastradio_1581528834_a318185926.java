/*
 * Supplies StationActivity with four per-track objects, each constructed with this activity and,
 * apart from the error runnable, the tapped item. The trackInfo strings hold the popup's text, and
 * access$5000 passes them to setPopupInfo together.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528834_a318185926 extends StationActivity {

    String interruptedFilename;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoDetails;
    String trackInfoNotes;
    String trackInfoDescription;
    boolean trackInfoShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528834_a318185926$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528834_a318185926$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528834_a318185926$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528834_a318185926$18(this);
    }

    /**
     * Details goes fourth, notes fifth and description sixth. The fields are read when this runs,
     * so they must already be filled.
     */
    static void access$5000(Shoutcastradio_1581528834_a318185926 host) {
        host.setPopupInfo(host.trackInfoTitle, host.trackInfoArtist, host.trackInfoAlbum,
                host.trackInfoDetails, host.trackInfoNotes, host.trackInfoDescription);
    }
}

/*
 * Hands StationActivity a per-track listener, track-info callback and fallback runnable, plus an
 * error runnable that gets only this activity. The dialog strings are the popup's contents, and
 * access$5000 copies them all to setPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528833_e1069de42f extends StationActivity {

    String errorMessage;
    String dialogStationName;
    String dialogArtist;
    String dialogTitle;
    String dialogAlbum;
    String dialogDetails;
    String dialogUrl;
    boolean showingTrackInfo;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528833_e1069de42f$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528833_e1069de42f$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528833_e1069de42f$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528833_e1069de42f$18(this);
    }

    /**
     * Station name comes first and the URL last. The fields are read when this runs, so they must
     * already hold the new track's values.
     */
    static void access$5000(Shoutcastradio_1581528833_e1069de42f host) {
        host.setPopupInfo(
                host.dialogStationName, host.dialogArtist, host.dialogTitle, host.dialogAlbum, host.dialogDetails, host.dialogUrl);
    }
}

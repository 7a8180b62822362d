/*
 * Fills in StationActivity's four per-screen hooks, each call returning a new object that holds
 * this screen and, where one is given, the tapped item. access$5000 passes this screen's dialog
 * fields on to setPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_MainActivity extends StationActivity {

    String errorMessage;
    String dialogTitle;
    String dialogTrackTitle;
    String dialogArtist;
    String dialogAlbum;
    String dialogExtra;
    String dialogDescription;
    boolean trackInfoShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_MainActivity$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_MainActivity$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_MainActivity$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_MainActivity$18(this);
    }

    /**
     * The order differs from the field declarations: dialogArtist goes before dialogTrackTitle.
     * setPopupInfo drops empty fields, so an empty dialogExtra leaves five lines.
     */
    static void access$5000(Shoutcastradio_MainActivity host) {
        host.setPopupInfo(host.dialogTitle, host.dialogArtist, host.dialogTrackTitle,
                host.dialogAlbum, host.dialogExtra, host.dialogDescription);
    }
}

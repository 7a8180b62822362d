/*
 * Fills in StationActivity's four per-screen hooks. Each call returns a new object that holds this
 * screen and, where one is given, the tapped item. The class also keeps the info fields that
 * access$5000 hands to setPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_App_RadioActivity extends StationActivity {

    String errorMessage;
    String infoItemTitle;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String infoItemDescription;
    boolean infoDialogPending;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_App_RadioActivity$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_App_RadioActivity$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_App_RadioActivity$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_App_RadioActivity$18(this);
    }

    /**
     * Passes the six fields to setPopupInfo in this order. setPopupInfo keeps only the non-empty
     * ones, one a line, so with infoAlbum empty the dialog shows five lines.
     */
    static void access$5000(Shoutcastradio_App_RadioActivity host) {
        host.setPopupInfo(host.infoItemTitle, host.infoArtist, host.infoTitle,
                host.infoAlbum, host.infoComment, host.infoItemDescription);
    }
}

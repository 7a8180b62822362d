/*
 * Builds the per-track listener, track-info callback and fallback runnable that StationActivity
 * asks for, plus an error runnable with no item, each built around this activity. The dialog
 * strings make up the popup, which access$5000 fills through setPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528834_2ef82ab558 extends StationActivity {

    String lastErrorMessage;
    String dialogTitle;
    String dialogArtist;
    String dialogAlbum;
    String dialogComment;
    String dialogExtra;
    String dialogUrl;
    boolean trackInfoShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528834_2ef82ab558$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528834_2ef82ab558$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528834_2ef82ab558$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528834_2ef82ab558$18(this);
    }

    /**
     * Comment goes in the fourth slot and URL in the sixth. The fields are read at call time, so
     * assign them before calling.
     */
    static void access$5000(Shoutcastradio_1581528834_2ef82ab558 host) {
        host.setPopupInfo(
                host.dialogTitle, host.dialogArtist, host.dialogAlbum, host.dialogComment, host.dialogExtra, host.dialogUrl);
    }
}

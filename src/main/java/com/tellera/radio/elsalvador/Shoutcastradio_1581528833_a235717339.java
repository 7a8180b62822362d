/*
 * Supplies StationActivity with a per-track player listener, track-info callback and fallback
 * runnable, plus an error runnable with no item, all built around this activity. The dialog
 * strings are the track popup's contents, and access$5000 hands all six to setPopupInfo at once.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528833_a235717339 extends StationActivity {

    String errorMessage;
    String dialogItemName;
    String dialogArtist;
    String dialogTitle;
    String dialogAlbum;
    String dialogExtra;
    String dialogItemInfo;
    boolean trackInfoShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528833_a235717339$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528833_a235717339$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528833_a235717339$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528833_a235717339$18(this);
    }

    /**
     * The pass order is name, artist, title, album, extra, then item info. Values are read when
     * this is called, so assign them before calling.
     */
    static void access$5000(Shoutcastradio_1581528833_a235717339 host) {
        host.setPopupInfo(
                host.dialogItemName, host.dialogArtist, host.dialogTitle, host.dialogAlbum, host.dialogExtra, host.dialogItemInfo);
    }
}

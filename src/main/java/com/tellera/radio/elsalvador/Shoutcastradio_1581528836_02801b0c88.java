/*
 * Wires this station screen into StationActivity through four factory overrides, each creating a
 * new helper that keeps a reference to this screen. The dialog fields are package-private, and
 * access$5000 passes six of them to setPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528836_02801b0c88 extends StationActivity {

    String statusMessage;
    String dialogTitle;
    String dialogArtist;
    String dialogTrackTitle;
    String dialogAlbum;
    String dialogComment;
    String dialogUrl;
    boolean trackDialogRequested;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528836_02801b0c88$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528836_02801b0c88$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528836_02801b0c88$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528836_02801b0c88$18(this);
    }

    /**
     * Static wrapper taking the screen as host. dialogArtist precedes dialogTrackTitle in this
     * positional call, so reordering the arguments changes which slot shows which value.
     */
    static void access$5000(Shoutcastradio_1581528836_02801b0c88 host) {
        host.setPopupInfo(host.dialogTitle, host.dialogArtist, host.dialogTrackTitle,
                host.dialogAlbum, host.dialogComment, host.dialogUrl);
    }
}

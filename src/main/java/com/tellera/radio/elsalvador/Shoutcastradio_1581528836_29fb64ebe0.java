/*
 * Hands StationActivity a fresh listener, info callback and fallback for each AudioItem, and an
 * error task built from this screen alone, through four factory overrides. access$5000 copies six
 * of the package-private info fields into the popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528836_29fb64ebe0 extends StationActivity {

    String streamErrorMessage;
    String infoStationName;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String infoStationDescription;
    boolean trackInfoReady;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528836_29fb64ebe0$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528836_29fb64ebe0$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528836_29fb64ebe0$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528836_29fb64ebe0$18(this);
    }

    /**
     * Static, taking the screen as an argument. Values are read at call time and passed by
     * position, with infoStationName first and infoStationDescription last.
     */
    static void access$5000(Shoutcastradio_1581528836_29fb64ebe0 host) {
        host.setPopupInfo(host.infoStationName, host.infoArtist, host.infoTitle,
                host.infoAlbum, host.infoComment, host.infoStationDescription);
    }
}

/*
 * Creates a track listener, info handler, reset runnable and error-toast runnable, each bound to
 * this activity, for one station screen, and holds the strings access$5000 sends to the popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528831_391889a6b5 extends StationActivity {

    String lastError;
    String infoName;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String infoUrl;
    boolean trackInfoShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new TrackListenerHandler(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new TrackInfoHandler(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ResetTrackRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new ErrorToastRunnable(this);
    }

    /**
     * Name, artist, title, album, comment and URL reach setPopupInfo in this order; lastError and
     * trackInfoShown are not part of the call.
     */
    static void access$5000(Shoutcastradio_1581528831_391889a6b5 host) {
        host.setPopupInfo(host.infoName, host.infoArtist, host.infoTitle, host.infoAlbum, host.infoComment,
                host.infoUrl);
    }
}

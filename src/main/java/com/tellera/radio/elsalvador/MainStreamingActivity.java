/*
 * Answers the superclass's four factory hooks with MainStreamingActivity$15 through $18, built
 * with this screen and, where given, the item. The info fields are what access$5000 hands to
 * setPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class MainStreamingActivity extends StationActivity {

    String statusMessage;
    String infoName;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String infoUrl;
    boolean infoReady;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new MainStreamingActivity$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new MainStreamingActivity$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new MainStreamingActivity$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new MainStreamingActivity$18(this);
    }

    /**
     * Passes name, artist, title, album and comment, then infoUrl as the last argument.
     */
    static void access$5000(MainStreamingActivity host) {
        host.setPopupInfo(host.infoName, host.infoArtist, host.infoTitle, host.infoAlbum, host.infoComment,
                host.infoUrl);
    }
}

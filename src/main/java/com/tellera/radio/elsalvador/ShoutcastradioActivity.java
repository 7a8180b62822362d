/*
 * Gives a station screen its listener, info callback, fallback and error runnables, each built
 * around this activity, and holds the strings that access$5000 forwards to the popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class ShoutcastradioActivity extends StationActivity {

    String errorMessage;
    String itemTitle;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackComment;
    String itemDescription;
    boolean trackInfoLoaded;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new ShoutcastradioActivity$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new ShoutcastradioActivity$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ShoutcastradioActivity$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new ShoutcastradioActivity$18(this);
    }

    /**
     * Forwards item title, artist, track title, album, comment and item description to
     * setPopupInfo in that order; errorMessage and trackInfoLoaded are not passed.
     */
    static void access$5000(ShoutcastradioActivity host) {
        host.setPopupInfo(host.itemTitle, host.trackArtist, host.trackTitle, host.trackAlbum,
                host.trackComment, host.itemDescription);
    }
}

/*
 * Supplies a station screen's four track helpers, each built with this activity, and holds the
 * strings that access$5000 pushes into the popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class ShoutcastradioPlayerActivity extends StationActivity {

    String errorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackDescription;
    boolean showTrackInfo;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new ShoutcastradioPlayerActivity$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new ShoutcastradioPlayerActivity$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ShoutcastradioPlayerActivity$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new ShoutcastradioPlayerActivity$18(this);
    }

    /**
     * Order is positional: title, artist, album, genre, comment and description reach setPopupInfo
     * as its first through sixth arguments, while errorMessage and showTrackInfo are not passed.
     */
    static void access$5000(ShoutcastradioPlayerActivity host) {
        host.setPopupInfo(host.trackTitle, host.trackArtist, host.trackAlbum, host.trackGenre,
                host.trackComment, host.trackDescription);
    }
}

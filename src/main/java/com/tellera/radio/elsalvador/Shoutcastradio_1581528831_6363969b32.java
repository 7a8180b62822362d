/*
 * Builds a station screen's four per-track helpers around this activity and keeps the track
 * strings that access$5000 sends to the popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528831_6363969b32 extends StationActivity {

    String playerErrorMessage;
    String trackFilePath;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackComment;
    String trackDisplayName;
    boolean showingTrackInfo;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528831_6363969b32$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528831_6363969b32$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528831_6363969b32$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528831_6363969b32$18(this);
    }

    /**
     * Passes file path, artist, title, album, comment and display name to setPopupInfo in that
     * order; the file path fills the first argument.
     */
    static void access$5000(Shoutcastradio_1581528831_6363969b32 host) {
        host.setPopupInfo(host.trackFilePath, host.trackArtist, host.trackTitle, host.trackAlbum,
                host.trackComment, host.trackDisplayName);
    }
}

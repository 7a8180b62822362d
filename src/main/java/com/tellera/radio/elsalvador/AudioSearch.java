/*
 * Answers the superclass's four factory hooks with AudioSearch$15 through $18, each built with
 * this screen and, where given, the item. The record fields are what access$5000 hands to
 * setPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class AudioSearch extends StationActivity {

    String statusMessage;
    String recordStation;
    String recordTitle;
    String recordArtist;
    String recordAlbum;
    String recordComment;
    String recordDescription;
    boolean recordDialogShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new AudioSearch$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new AudioSearch$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new AudioSearch$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new AudioSearch$18(this);
    }

    /**
     * Arguments go in the order station, artist, title, album, comment, description.
     */
    static void access$5000(AudioSearch host) {
        host.setPopupInfo(host.recordStation, host.recordArtist, host.recordTitle, host.recordAlbum,
                host.recordComment, host.recordDescription);
    }
}

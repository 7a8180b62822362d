/*
 * Supplies StationActivity with the four objects it uses for each tapped track, each constructed
 * with this activity. The info strings carry the popup text, and access$5000 sends them to
 * setPopupInfo in a single call.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528833_e200d39094 extends StationActivity {

    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    boolean showingTrackInfo;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528833_e200d39094$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528833_e200d39094$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528833_e200d39094$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528833_e200d39094$18(this);
    }

    /**
     * The order here is title, artist, album, genre, comment, description. Fields are read at call
     * time, so set them before calling.
     */
    static void access$5000(Shoutcastradio_1581528833_e200d39094 host) {
        host.setPopupInfo(
                host.infoTitle, host.infoArtist, host.infoAlbum, host.infoGenre, host.infoComment, host.infoDescription);
    }
}

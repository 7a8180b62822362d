/*
 * Supplies StationActivity with a listener, track-info callback and fallback runnable for each
 * tapped item, plus an error runnable built from this activity alone. The info strings are the
 * popup text, and access$5000 passes them together to setPopupInfo.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528834_35065ec1f9 extends StationActivity {

    String stopReason;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoDescription;
    boolean showingTrackInfo;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528834_35065ec1f9$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528834_35065ec1f9$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528834_35065ec1f9$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528834_35065ec1f9$18(this);
    }

    /**
     * Year takes the fourth slot. The fields are read when this runs, so they must be set first.
     */
    static void access$5000(Shoutcastradio_1581528834_35065ec1f9 host) {
        host.setPopupInfo(host.infoTitle, host.infoArtist, host.infoAlbum,
                host.infoYear, host.infoComment, host.infoDescription);
    }
}

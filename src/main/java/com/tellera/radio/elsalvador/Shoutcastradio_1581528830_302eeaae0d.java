/*
 * Builds a station screen's listener, info callback, fallback and error runnables around this
 * activity, and keeps six info strings that access$5000 hands to the popup in one call.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528830_302eeaae0d extends StationActivity {

    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoCoverUrl;
    String infoComment;
    String infoDescription;
    boolean infoAvailable;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528830_302eeaae0d$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528830_302eeaae0d$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528830_302eeaae0d$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528830_302eeaae0d$18(this);
    }

    /**
     * Sends title, artist, album, cover URL, comment and description as setPopupInfo's six
     * arguments in that order; changing the order changes which value each parameter gets.
     */
    static void access$5000(Shoutcastradio_1581528830_302eeaae0d host) {
        host.setPopupInfo(host.infoTitle, host.infoArtist, host.infoAlbum, host.infoCoverUrl,
                host.infoComment, host.infoDescription);
    }
}

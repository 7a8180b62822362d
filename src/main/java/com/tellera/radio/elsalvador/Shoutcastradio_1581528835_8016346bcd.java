/*
 * Connects this station screen to StationActivity through four factory overrides, each building a
 * fresh helper that holds this screen, and three of them also the AudioItem. Its package-private
 * String fields are what access$5000 hands to the popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528835_8016346bcd extends StationActivity {

    String errorMessage;
    String itemTitle;
    String trackArtist;
    String trackTitle;
    String trackAlbum;
    String trackComment;
    String itemDescription;
    boolean trackInfoLoaded;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528835_8016346bcd$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528835_8016346bcd$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528835_8016346bcd$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528835_8016346bcd$18(this);
    }

    /**
     * The values are read when the call runs, so fields must be set first. The order is
     * positional, with trackArtist before trackTitle, and swapping them swaps their slots.
     */
    static void access$5000(Shoutcastradio_1581528835_8016346bcd host) {
        host.setPopupInfo(host.itemTitle, host.trackArtist, host.trackTitle,
                host.trackAlbum, host.trackComment, host.itemDescription);
    }
}

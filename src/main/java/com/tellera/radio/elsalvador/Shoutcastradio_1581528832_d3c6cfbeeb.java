/*
 * Supplies StationActivity with this screen's per-track objects, each built around this activity:
 * a player listener, a track-info callback, a fallback runnable and an error runnable. The six
 * details strings are the popup's contents, and access$5000 pushes them to setPopupInfo in one
 * call.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528832_d3c6cfbeeb extends StationActivity {

    String failedStreamUrl;
    String detailsName;
    String detailsArtist;
    String detailsTitle;
    String detailsAlbum;
    String detailsExtra;
    String detailsUrl;
    boolean detailsVisible;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528832_d3c6cfbeeb$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528832_d3c6cfbeeb$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528832_d3c6cfbeeb$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528832_d3c6cfbeeb$18(this);
    }

    /**
     * The fields are read at call time, so they must be filled first. The argument order fixes
     * which text lands in which popup slot.
     */
    static void access$5000(Shoutcastradio_1581528832_d3c6cfbeeb host) {
        host.setPopupInfo(
                host.detailsName, host.detailsArtist, host.detailsTitle, host.detailsAlbum, host.detailsExtra, host.detailsUrl);
    }
}

/*
 * Gives StationActivity its per-track listener, track-info callback, fallback runnable and error
 * runnable, each built with this activity. The info callback sets infoLabel from the item title
 * and the three texts from the fetched info's artist, title and comment. It then calls access$5000
 * and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528835_28e73550cc extends StationActivity {

    String lastFailedItem;
    String infoLabel;
    String infoPrimaryText;
    String infoSecondaryText;
    String infoExtraText;
    String infoNote;
    String infoDetails;
    boolean infoDialogShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528835_28e73550cc_ItemTrackListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528835_28e73550cc_ItemTrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ShowItemInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new TrackInfoFailureRunnable(this);
    }

    /**
     * The fields are read at call time, so the callback assigns all six before calling this.
     */
    static void access$5000(Shoutcastradio_1581528835_28e73550cc host) {
        host.setPopupInfo(host.infoLabel, host.infoPrimaryText, host.infoSecondaryText,
                host.infoExtraText, host.infoNote, host.infoDetails);
    }
}

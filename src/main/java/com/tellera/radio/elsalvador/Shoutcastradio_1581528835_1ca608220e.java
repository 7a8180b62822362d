/*
 * Creates TrackResultListener, the track-info callback, ResetTrackInfoRunnable and
 * TrackErrorToastRunnable for StationActivity, each given this activity. When track info arrives,
 * the callback clears the popup via resetTrackFields, fills the fields from the item and the info,
 * and calls updateTrackViews. It then sets trackInfoShown, runs dismissTrackProgress and shows
 * dialog 2.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528835_1ca608220e extends StationActivity {

    String errorMessage;
    String itemTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoExtra;
    String itemDescription;
    boolean trackInfoShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new TrackResultListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528835_1ca608220e_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ResetTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new TrackErrorToastRunnable(this);
    }

    static void handleTrackResult(Shoutcastradio_1581528835_1ca608220e host,
            AudioItem item, AsyncResult result) {
        host.postTrackResult(item, result);
    }

    static void resetTrackFields(Shoutcastradio_1581528835_1ca608220e host) {
        host.resetPopup();
    }

    /**
     * itemTitle comes from the item's title and itemDescription from its description, so both are
     * set even when the fetched info is null.
     */
    static void updateTrackViews(Shoutcastradio_1581528835_1ca608220e host) {
        host.setPopupInfo(host.itemTitle, host.infoArtist, host.infoAlbum,
                host.infoGenre, host.infoExtra, host.itemDescription);
    }

    static void dismissTrackProgress(Shoutcastradio_1581528835_1ca608220e host) {
        host.checkSecondaryPopupInfo();
    }
}

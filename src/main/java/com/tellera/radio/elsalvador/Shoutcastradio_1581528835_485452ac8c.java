/*
 * Gives the base StationActivity a new listener, info callback and fallback task for each
 * AudioItem, plus an error task that takes no item, and wraps its popup methods in package-level
 * helpers. Each helper object is built with this activity, so it can pass the activity as host to
 * the static wrappers below.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528835_485452ac8c extends StationActivity {

    String lastErrorMessage;
    String infoItemTitle;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoComment;
    String infoItemSubtitle;
    boolean trackInfoRequested;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528835_485452ac8c$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528835_485452ac8c$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528835_485452ac8c$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528835_485452ac8c$18(this);
    }

    /**
     * Unlike the wrappers below, this is an instance method. It passes item and result unchanged
     * to postTrackResult.
     */
    void handlePlayerResult(AudioItem item, AsyncResult result) {
        postTrackResult(item, result);
    }

    static void cancelTrackInfoRequest(Shoutcastradio_1581528835_485452ac8c host) {
        host.resetPopup();
    }

    static void updateTrackInfoText(Shoutcastradio_1581528835_485452ac8c host) {
        // setPopupInfo takes these by position, and infoArtist comes before infoTitle here, so
        // reordering the arguments moves values into other slots.
        host.setPopupInfo(host.infoItemTitle, host.infoArtist, host.infoTitle,
                host.infoAlbum, host.infoComment, host.infoItemSubtitle);
    }

    static void stopTrackInfoProgress(Shoutcastradio_1581528835_485452ac8c host) {
        host.checkSecondaryPopupInfo();
    }
}

/*
 * Wires a station screen's track helpers back to this activity, and the small methods below give
 * them package access to the inherited popup calls. The fallback runnable clears the pending
 * request, fills the info fields from the item and refreshes the popup before it shows dialog 2.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class ShoutcastradioAudioActivity extends StationActivity {

    /**
     * Written by the track listener only for error codes -3 and -1; any other code leaves the
     * previous message in place.
     */
    String trackStatusMessage;
    String trackInfoItemTitle;
    String trackInfoArtist;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoDetails;
    String trackInfoItemLink;
    /**
     * The fallback runnable sets this to true just before it shows dialog 2.
     */
    boolean trackInfoReady;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new ShoutcastradioAudioActivity_TrackResultListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new TrackInfoListener(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ShoutcastradioAudioActivity_ResetTrackRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new ShowTrackErrorRunnable(this);
    }

    void handleTrackResult(AudioItem item, AsyncResult result) {
        postTrackResult(item, result);
    }

    void clearPendingTrackInfo() {
        resetPopup();
    }

    void refreshTrackInfo() {
        setPopupInfo(trackInfoItemTitle, trackInfoArtist, trackInfoTitle, trackInfoAlbum, trackInfoDetails,
                trackInfoItemLink);
    }

    void resetTrackInfoRequest() {
        checkSecondaryPopupInfo();
    }
}

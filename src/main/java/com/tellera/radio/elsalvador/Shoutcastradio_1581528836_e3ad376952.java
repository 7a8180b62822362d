/*
 * Connects this station screen to StationActivity and lets its helpers drive the popup through
 * static wrappers. When track info arrives, the item callback closes dialog 3 and calls
 * cancelTrackInfoLookup. It then fills the info fields, blanking artist, title and album when the
 * result is null, and calls prepareTrackInfo to push them to setPopupInfo. Next it sets
 * trackInfoDialogShown, calls refreshTrackInfoState and opens dialog 2. The error runnable closes
 * dialog 3 and shows a long toast.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528836_e3ad376952 extends StationActivity {

    /**
     * Set by the item listener's onError when the code is -3 or -1; any other code leaves it
     * unchanged.
     */
    String lastErrorMessage;
    String infoItemTitle;
    String infoArtist;
    String infoTrackTitle;
    String infoAlbum;
    String infoComment;
    String infoItemUrl;
    boolean trackInfoDialogShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528836_e3ad376952_ItemTrackListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528836_e3ad376952_ItemTrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528836_e3ad376952_TrackInfoErrorRunnable(this);
    }

    static void handleItemResult(Shoutcastradio_1581528836_e3ad376952 host, AudioItem item, AsyncResult result) {
        host.postTrackResult(item, result);
    }

    static void cancelTrackInfoLookup(Shoutcastradio_1581528836_e3ad376952 host) {
        host.resetPopup();
    }

    static void prepareTrackInfo(Shoutcastradio_1581528836_e3ad376952 host) {
        // Reads the fields at call time, so the callback fills every field before calling this.
        host.setPopupInfo(host.infoItemTitle, host.infoArtist, host.infoTrackTitle,
                host.infoAlbum, host.infoComment, host.infoItemUrl);
    }

    static void refreshTrackInfoState(Shoutcastradio_1581528836_e3ad376952 host) {
        host.checkSecondaryPopupInfo();
    }
}

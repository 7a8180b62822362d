/*
 * Creates AudioItemTrackListener, AudioItemTrackInfoCallback, AudioItemInfoRunnable and
 * TrackInfoErrorRunnable for StationActivity, each given this activity so it can reach the info
 * fields. access$5000 pushes those six fields to setPopupInfo as one call.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528833_c78ac656d9 extends StationActivity {

    String lastTrackUrl;
    String infoItemTitle;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoExtra;
    String infoItemDescription;
    boolean trackInfoReady;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new AudioItemTrackListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new AudioItemTrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new AudioItemInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new TrackInfoErrorRunnable(this);
    }

    /**
     * Item title leads and item description trails, with artist, title, album and extra between.
     * Any field still unset at call time is passed as it stands.
     */
    static void access$5000(Shoutcastradio_1581528833_c78ac656d9 host) {
        host.setPopupInfo(
                host.infoItemTitle, host.infoArtist, host.infoTitle, host.infoAlbum, host.infoExtra, host.infoItemDescription);
    }
}

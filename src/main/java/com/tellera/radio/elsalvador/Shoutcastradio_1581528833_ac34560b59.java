/*
 * Provides StationActivity's four track hooks, each built with this activity and, except the error
 * runnable, the tapped item. The info strings hold the popup text, and access$5000 sends them to
 * setPopupInfo together.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528833_ac34560b59 extends StationActivity {

    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoSong;
    String infoAlbum;
    String infoComment;
    String infoDescription;
    boolean trackInfoShown;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528833_ac34560b59$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528833_ac34560b59$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528833_ac34560b59$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528833_ac34560b59$18(this);
    }

    /**
     * infoSong goes in the third slot, between artist and album. The fields are read at call time,
     * so fill them first.
     */
    static void access$5000(Shoutcastradio_1581528833_ac34560b59 host) {
        host.setPopupInfo(
                host.infoTitle, host.infoArtist, host.infoSong, host.infoAlbum, host.infoComment, host.infoDescription);
    }
}

/*
 * Builds a station screen's four per-track helpers around this activity and keeps the information
 * strings that access$5000 pushes to the popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528831_53e6887d22 extends StationActivity {

    String lastMessage;
    String infoLocation;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoNotes;
    String infoDescription;
    boolean showingInformation;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528831_53e6887d22$15(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528831_53e6887d22$16(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528831_53e6887d22$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528831_53e6887d22$18(this);
    }

    /**
     * Note the call order differs from declaration order: location, artist, title, album, notes,
     * description, so artist goes second even though infoTitle is declared before infoArtist.
     */
    static void access$5000(Shoutcastradio_1581528831_53e6887d22 host) {
        host.setPopupInfo(host.infoLocation, host.infoArtist, host.infoTitle, host.infoAlbum, host.infoNotes,
                host.infoDescription);
    }
}

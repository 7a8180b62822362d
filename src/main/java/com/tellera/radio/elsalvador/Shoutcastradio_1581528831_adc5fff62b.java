/*
 * Creates the track listener, info callback, playback runnable and toast runnable for a station
 * screen, each bound to this activity, and keeps the info strings that access$5000 forwards to the
 * popup.
 */
package com.tellera.radio.elsalvador;

/** A station screen: the playlist's tracks, and a tapped track's info. */
public class Shoutcastradio_1581528831_adc5fff62b extends StationActivity {

    String lastTrackError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoDetails;
    String infoNotes;
    String infoDescription;
    boolean infoLoaded;

    @Override
    protected AsyncCallbacks.PlayerListener createTrackListener(AudioItem item) {
        return new Shoutcastradio_1581528831_adc5fff62b_TrackListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Shoutcastradio_1581528831_adc5fff62b_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Shoutcastradio_1581528831_adc5fff62b_PlaybackRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Shoutcastradio_1581528831_adc5fff62b_ToastRunnable(this);
    }

    /**
     * Title, artist, album, details, notes and description are passed positionally; lastTrackError
     * and infoLoaded stay out of the call.
     */
    static void access$5000(Shoutcastradio_1581528831_adc5fff62b host) {
        host.setPopupInfo(host.infoTitle, host.infoArtist, host.infoAlbum, host.infoDetails, host.infoNotes,
                host.infoDescription);
    }
}

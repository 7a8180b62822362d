package com.tellera.radio.elsalvador;

/** Receives the track info that a lookup found, on the UI thread. */
public interface TrackInfoCallback {
    void onTrackInfo(TrackInfo trackInfo);
}

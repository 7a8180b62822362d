package com.tellera.radio.elsalvador;

/** The outcome of a track info lookup: success, with the TrackInfo when the stream gave one. */
public class AsyncResult {
    private final boolean success;
    private final TrackInfo trackInfo;

    AsyncResult(boolean success, TrackInfo trackInfo) {
        this.success = success;
        this.trackInfo = trackInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    /** The track info, or null when the stream has no metadata or the lookup failed. */
    public TrackInfo getTrackInfo() {
        return trackInfo;
    }
}

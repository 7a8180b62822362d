package com.tellera.radio.elsalvador;

/**
 * Forwards track lookups for one item to the activity.
 */
final class TrackResultListener implements TrackInfoRequest.TrackListener {
    TrackResultListener(ShoutcastradioAudioActivity activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackResult(TrackResult trackresult) {
        outer.handleTrackResult(item, trackresult);
    }

    @Override
    public final void onStatus(String s, int i) {
        // Only status codes -3 and -1 store the message. Other codes are ignored.
        if (i == -3 || i == -1)
            outer.trackStatusMessage = s;
    }

    final ShoutcastradioAudioActivity outer;
    final AudioItem item;
}

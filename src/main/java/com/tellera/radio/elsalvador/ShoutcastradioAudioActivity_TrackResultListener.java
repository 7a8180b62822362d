/*
 * Forwards a track lookup result for one audio item to the activity's handleTrackResult, and on
 * error keeps the message as the activity's status text.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastradioAudioActivity_TrackResultListener implements AsyncCallbacks.PlayerListener {
    ShoutcastradioAudioActivity_TrackResultListener(ShoutcastradioAudioActivity activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onResult(AsyncResult trackresult) {
        outer.handleTrackResult(item, trackresult);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 are stored; any other error code leaves trackStatusMessage
        // unchanged.
        if (i == -3 || i == -1)
            outer.trackStatusMessage = s;
    }

    final ShoutcastradioAudioActivity outer;
    final AudioItem item;
}

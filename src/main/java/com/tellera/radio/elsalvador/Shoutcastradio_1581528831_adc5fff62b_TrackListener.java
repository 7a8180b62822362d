/*
 * Passes player results for one audio item to access$3100, and keeps error messages only for codes
 * -3 and -1.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528831_adc5fff62b_TrackListener implements AsyncCallbacks.PlayerListener {
    final Shoutcastradio_1581528831_adc5fff62b this$0;
    final AudioItem item;

    Shoutcastradio_1581528831_adc5fff62b_TrackListener(Shoutcastradio_1581528831_adc5fff62b activity, AudioItem audioItem) {
        this$0 = activity;
        item = audioItem;
    }

    @Override
    public final void onResult(AsyncResult result) {
        Shoutcastradio_1581528831_adc5fff62b.access$3100(this$0, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Any other code is ignored, so lastTrackError keeps its earlier value.
        if (code == -3 || code == -1) {
            this$0.lastTrackError = message;
        }
    }
}

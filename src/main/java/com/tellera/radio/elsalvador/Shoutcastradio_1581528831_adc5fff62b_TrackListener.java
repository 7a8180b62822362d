package com.tellera.radio.elsalvador;

/**
 * Passes download results for one item to the outer object.
 */
final class Shoutcastradio_1581528831_adc5fff62b_TrackListener implements AsyncCallbacks.PlayerListener {
    final Shoutcastradio_1581528831_adc5fff62b this$0;
    final AudioItem item;

    Shoutcastradio_1581528831_adc5fff62b_TrackListener(Shoutcastradio_1581528831_adc5fff62b shoutcastradio_1581528831_adc5fff62b, AudioItem audioitem) {
        this$0 = shoutcastradio_1581528831_adc5fff62b;
        item = audioitem;
    }

    @Override
    public final void onResult(AsyncResult trackresult) {
        Shoutcastradio_1581528831_adc5fff62b.access$3100(this$0, item, trackresult);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 record the message. Other error codes are ignored.
        if (i == -3 || i == -1) {
            this$0.lastTrackError = s;
        }
    }
}

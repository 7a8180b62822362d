/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528831_adc5fff62b_ToastRunnable implements Runnable {
    final Shoutcastradio_1581528831_adc5fff62b this$0;

    Shoutcastradio_1581528831_adc5fff62b_ToastRunnable(Shoutcastradio_1581528831_adc5fff62b shoutcastradio_1581528831_adc5fff62b) {
        this$0 = shoutcastradio_1581528831_adc5fff62b;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}

/*
 * Runnable that removes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG), using
 * the outer instance as context, saying track info could not be fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528830_214c8f95fc$18 implements Runnable
{
    /* synthetic */ final Shoutcastradio_1581528830_214c8f95fc this$0;

    Shoutcastradio_1581528830_214c8f95fc$18(final Shoutcastradio_1581528830_214c8f95fc this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}

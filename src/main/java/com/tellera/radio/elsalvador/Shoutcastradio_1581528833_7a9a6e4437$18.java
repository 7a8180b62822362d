/*
 * Closes dialog 3 and shows a toast saying track info could not be obtained, leaving the info
 * fields untouched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528833_7a9a6e4437$18 implements Runnable {
    final Shoutcastradio_1581528833_7a9a6e4437 this$0;

    Shoutcastradio_1581528833_7a9a6e4437$18(final Shoutcastradio_1581528833_7a9a6e4437 _this) {
        this.this$0 = _this;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // The duration argument 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}

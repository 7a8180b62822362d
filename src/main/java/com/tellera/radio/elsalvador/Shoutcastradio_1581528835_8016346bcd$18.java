/*
 * Runnable that ends a track-info attempt by removing dialog 3 and showing a toast with the
 * unable_to_get_track_info text.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528835_8016346bcd$18
    implements Runnable
{

    final Shoutcastradio_1581528835_8016346bcd this$0;

    Shoutcastradio_1581528835_8016346bcd$18(Shoutcastradio_1581528835_8016346bcd activity)
    {
        this$0 = activity;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}

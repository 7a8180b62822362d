/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info message as a toast; the
 * duration 1 equals Toast.LENGTH_LONG.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528830_d697e5e6b7$18
    implements Runnable
{

    final Shoutcastradio_1581528830_d697e5e6b7 activity;

    Shoutcastradio_1581528830_d697e5e6b7$18(Shoutcastradio_1581528830_d697e5e6b7 shoutcastradio_1581528830_d697e5e6b7)
    {
        activity = shoutcastradio_1581528830_d697e5e6b7;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}

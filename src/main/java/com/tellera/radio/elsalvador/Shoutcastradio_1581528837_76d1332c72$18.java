/*
 * Removes dialog 3 and tells the user in a toast that track info could not be fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528837_76d1332c72$18
    implements Runnable
{

    final Shoutcastradio_1581528837_76d1332c72 outer;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    Shoutcastradio_1581528837_76d1332c72$18(Shoutcastradio_1581528837_76d1332c72 activity)
    {
        outer = activity;
    }
}

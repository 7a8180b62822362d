/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528837_ff966bf101$18
    implements Runnable
{
    final Shoutcastradio_1581528837_ff966bf101 outer;

    Shoutcastradio_1581528837_ff966bf101$18(Shoutcastradio_1581528837_ff966bf101 activity)
    {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

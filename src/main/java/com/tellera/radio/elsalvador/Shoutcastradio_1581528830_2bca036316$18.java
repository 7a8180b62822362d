/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528830_2bca036316$18
    implements Runnable
{

    final Shoutcastradio_1581528830_2bca036316 activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    Shoutcastradio_1581528830_2bca036316$18(Shoutcastradio_1581528830_2bca036316 activity)
    {
        this.activity = activity;
    }
}

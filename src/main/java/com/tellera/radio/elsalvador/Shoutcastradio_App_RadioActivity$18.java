/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast, where
 * duration 1 is Toast.LENGTH_LONG.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_App_RadioActivity$18 implements Runnable
{

    final Shoutcastradio_App_RadioActivity this$0;

    Shoutcastradio_App_RadioActivity$18(Shoutcastradio_App_RadioActivity activity)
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

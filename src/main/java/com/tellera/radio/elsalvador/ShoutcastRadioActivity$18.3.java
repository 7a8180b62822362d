/*
 * Runnable that removes dialog 3 and shows a toast with the unable_to_get_track_info message.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class ShoutcastRadioActivity$18 implements Runnable
{

    final ShoutcastRadioActivity activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // The message comes from a string resource, so it is localised.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    ShoutcastRadioActivity$18(ShoutcastRadioActivity shoutcastRadioActivity)
    {
        activity = shoutcastRadioActivity;
    }
}

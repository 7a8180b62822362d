/*
 * Runnable that closes dialog 3 and shows a long toast, leaving the info fields and trackInfoReady
 * as they were.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528836_29fb64ebe0$18 implements Runnable
{
    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
    Shoutcastradio_1581528836_29fb64ebe0$18(final Shoutcastradio_1581528836_29fb64ebe0 activity)
    {
        super();
        this$0 = activity;
    }

    final Shoutcastradio_1581528836_29fb64ebe0 this$0;
}

/*
 * Runnable that removes dialog 3 and shows a toast saying track info could not be fetched; the
 * duration 1 is Toast.LENGTH_LONG.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528834_2ef82ab558$18
    implements Runnable
{

    @Override
    public final void run()
    {
        v.removeDialog(3);
        Toast.makeText(v, R.string.unable_to_get_track_info, 1).show();
    }

    final Shoutcastradio_1581528834_2ef82ab558 v;

    Shoutcastradio_1581528834_2ef82ab558$18(Shoutcastradio_1581528834_2ef82ab558 shoutcastradio_1581528834_2ef82ab558)
    {
        v = shoutcastradio_1581528834_2ef82ab558;
    }
}

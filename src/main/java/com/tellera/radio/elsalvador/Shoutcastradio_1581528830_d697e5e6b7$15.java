/*
 * Player listener that records error messages on the Shoutcastradio_1581528830_d697e5e6b7 instance
 * and passes each result, together with the AudioItem captured at construction, to that class's
 * access$3100.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528830_d697e5e6b7$15
    implements AsyncCallbacks.PlayerListener
{

    final Shoutcastradio_1581528830_d697e5e6b7 activity;
    final AudioItem item;

    Shoutcastradio_1581528830_d697e5e6b7$15(Shoutcastradio_1581528830_d697e5e6b7 shoutcastradio_1581528830_d697e5e6b7, AudioItem audioitem)
    {
        activity = shoutcastradio_1581528830_d697e5e6b7;
        item = audioitem;
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only error codes -3 and -1 store the message in playerErrorMessage; any other code is
        // ignored.
        if(i == -3 || i == -1)
            activity.playerErrorMessage = s;
    }

    @Override
    public final void onResult(AsyncResult asyncresult)
    {
        Shoutcastradio_1581528830_d697e5e6b7.access$3100(activity, item, asyncresult);
    }
}

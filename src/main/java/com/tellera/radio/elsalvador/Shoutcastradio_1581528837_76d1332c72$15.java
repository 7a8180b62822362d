/*
 * Player listener for one AudioItem: each result is passed, with the outer activity and that item,
 * to access$3100, while an error only sets the outer activity's lastStatusMessage for some codes.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528837_76d1332c72$15
    implements AsyncCallbacks.PlayerListener
{

    final Shoutcastradio_1581528837_76d1332c72 outer;
    final AudioItem item;

    @Override
    public final void onResult(AsyncResult asyncresult)
    {
        Shoutcastradio_1581528837_76d1332c72.access$3100(outer, item, asyncresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only status codes -3 and -1 keep their message
        if(i == -3 || i == -1)
            outer.lastStatusMessage = s;
    }

    Shoutcastradio_1581528837_76d1332c72$15(Shoutcastradio_1581528837_76d1332c72 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}

/*
 * Receives player callback results for one audio item and forwards them, with that item, to the
 * owning activity. Errors with code -3 or -1 keep their message in the activity's errorMessage,
 * and other codes are ignored.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528837_ff966bf101$15
    implements AsyncCallbacks.PlayerListener
{
    final AudioItem audioItem;
    final Shoutcastradio_1581528837_ff966bf101 outer;

    Shoutcastradio_1581528837_ff966bf101$15(Shoutcastradio_1581528837_ff966bf101 activity, AudioItem audioitem)
    {
        outer = activity;
        audioItem = audioitem;
    }

    @Override
    public final void onResult(AsyncResult result)
    {
        Shoutcastradio_1581528837_ff966bf101.access$3100(outer, audioItem, result);
    }

    @Override
    public final void onError(String message, int result)
    {
        if (result == -3 || result == -1)
        {
            outer.errorMessage = message;
        }
    }
}

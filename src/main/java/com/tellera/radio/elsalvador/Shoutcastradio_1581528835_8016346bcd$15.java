/*
 * Listener bound to one activity and one audio item: a player result is passed with that item to
 * the activity's access$3100, and an error message may be kept on the activity.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528835_8016346bcd$15 implements AsyncCallbacks.PlayerListener
{
    final Shoutcastradio_1581528835_8016346bcd this$0;
    final AudioItem val$item;

    Shoutcastradio_1581528835_8016346bcd$15(Shoutcastradio_1581528835_8016346bcd activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }

    @Override
    public final void onResult(AsyncResult async)
    {
        Shoutcastradio_1581528835_8016346bcd.access$3100(this$0, val$item, async);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 store the message in errorMessage; any other code is ignored and
        // leaves the earlier message in place.
        if(i == -3 || i == -1)
            this$0.errorMessage = s;
    }
}

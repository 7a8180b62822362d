/*
 * Player listener bound to one AudioItem: a result is passed to access$3100 along with the held
 * instance and item, while errors only record their message.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_2ef82ab558$15
    implements AsyncCallbacks.PlayerListener
{

    @Override
    public final void onResult(AsyncResult asyncresult)
    {
        Shoutcastradio_1581528834_2ef82ab558.access$3100(v, item, asyncresult);
    }

    @Override
    public final void onError(final String msg, final int code)
    {
        // Only codes -3 and -1 store the message; any other error code leaves lastErrorMessage as
        // it was.
        if (code == -3 || code == -1)
            v.lastErrorMessage = msg;
    }

    final Shoutcastradio_1581528834_2ef82ab558 v;
    final AudioItem item;

    Shoutcastradio_1581528834_2ef82ab558$15(Shoutcastradio_1581528834_2ef82ab558 shoutcastradio_1581528834_2ef82ab558, AudioItem audioitem)
    {
        v = shoutcastradio_1581528834_2ef82ab558;
        item = audioitem;
    }
}

/*
 * Listener for one player request on an activity: each result goes back to the activity together
 * with the item it belongs to, and some error messages are stored in the activity's errorMessage
 * field.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528830_302eeaae0d$15 implements AsyncCallbacks.PlayerListener
{
    final Shoutcastradio_1581528830_302eeaae0d activity;
    final AudioItem item;

    @Override
    public final void onResult(AsyncResult asyncresult)
    {
        // Passes the result and the item captured at construction to the activity's static helper
        // access$3100.
        Shoutcastradio_1581528830_302eeaae0d.access$3100(activity, item, asyncresult);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only the messages for these two error codes are kept
        if (code == -3 || code == -1)
        {
            // For any other code, errorMessage keeps whatever value it already had.
            activity.errorMessage = message;
        }
    }

    Shoutcastradio_1581528830_302eeaae0d$15(Shoutcastradio_1581528830_302eeaae0d activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}

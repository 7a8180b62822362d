/*
 * Player listener tied to one activity and one audio item: each result is passed with that item to
 * a static helper of the activity, and errors can only overwrite the activity's errorMessage.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_App_RadioActivity$15 implements AsyncCallbacks.PlayerListener
{

    final Shoutcastradio_App_RadioActivity this$0;
    final AudioItem val$a;

    Shoutcastradio_App_RadioActivity$15(Shoutcastradio_App_RadioActivity activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onResult(AsyncResult asyncresult)
    {
        // The captured item goes along with the result, so the helper gets both the result and the
        // item it belongs to.
        Shoutcastradio_App_RadioActivity.access$3100(this$0, val$a, asyncresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Remember the message for the codes -3 and -1.
        if(i == -3 || i == -1)
            this$0.errorMessage = s;
    }
}

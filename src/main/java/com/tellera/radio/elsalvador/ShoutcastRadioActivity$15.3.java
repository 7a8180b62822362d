/*
 * Player listener bound to one activity and one audio item: each result is passed, together with
 * the item, to access$3100, and a status message is stored in the activity only for codes -3 and
 * -1.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastRadioActivity$15 implements Player.PlayerListener
{

    final ShoutcastRadioActivity activity;
    final AudioItem item;

    @Override
    public final void onResult(AsyncResult asyncresult)
    {
        ShoutcastRadioActivity.access$3100(activity, item, asyncresult);
    }

    @Override
    public final void onStatus(String message, int code)
    {
        // Messages with any other code are dropped.
        if (code == -3 || code == -1)
        {
            activity.statusMessage = message;
        }
    }

    ShoutcastRadioActivity$15(ShoutcastRadioActivity shoutcastRadioActivity, AudioItem audioitem)
    {
        activity = shoutcastRadioActivity;
        item = audioitem;
    }
}

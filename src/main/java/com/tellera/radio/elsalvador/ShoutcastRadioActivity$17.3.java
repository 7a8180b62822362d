/*
 * Runnable for the case with no track info: it removes dialog 3, blanks every info field except
 * the item's name and URL, sets showingTrackInfo and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastRadioActivity$17
    implements Runnable
{

    final ShoutcastRadioActivity activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        ShoutcastRadioActivity.access$5200(activity);
        // Unlike the track-info callback, this calls access$5400 before the fields are filled and
        // the flag is set.
        ShoutcastRadioActivity.access$5400(activity);
        activity.infoName = item.name;
        activity.infoArtist = "";
        activity.infoTitle = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoUrl = item.url;
        ShoutcastRadioActivity.access$5000(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    ShoutcastRadioActivity$17(ShoutcastRadioActivity shoutcastRadioActivity, AudioItem audioitem)
    {
        activity = shoutcastRadioActivity;
        item = audioitem;
    }
}

/*
 * When track info for one audio item arrives, fills the activity's info fields, sets
 * showingTrackInfo and shows dialog 2 after removing dialog 3.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastRadioActivity$16 implements TrackInfoCallback
{

    final ShoutcastRadioActivity activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        ShoutcastRadioActivity.access$5200(activity);
        activity.infoName = item.name;
        // A null trackinfo leaves artist, title and album empty, so the dialog still shows the
        // item's name and URL.
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoTitle = trackinfo.title;
            activity.infoAlbum = trackinfo.album;
        } else
        {
            activity.infoArtist = "";
            activity.infoTitle = "";
            activity.infoAlbum = "";
        }
        // The comment is always cleared, whatever the lookup returned.
        activity.infoComment = "";
        activity.infoUrl = item.url;
        ShoutcastRadioActivity.access$5000(activity);
        // This flag is set before access$5400 and showDialog run.
        activity.showingTrackInfo = true;
        ShoutcastRadioActivity.access$5400(activity);
        activity.showDialog(2);
    }

    ShoutcastRadioActivity$16(ShoutcastRadioActivity shoutcastRadioActivity, AudioItem audioitem)
    {
        activity = shoutcastRadioActivity;
        item = audioitem;
    }
}

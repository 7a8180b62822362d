/*
 * Fills the activity's info fields for one audio item from the fetched track info, then marks the
 * info dialog as pending and shows dialog 2 after removing dialog 3.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_App_RadioActivity$16 implements TrackInfoCallback
{

    final Shoutcastradio_App_RadioActivity this$0;
    final AudioItem val$a;

    Shoutcastradio_App_RadioActivity$16(Shoutcastradio_App_RadioActivity activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Shoutcastradio_App_RadioActivity.access$5200(this$0);
        this$0.infoItemTitle = val$a.title;
        // A null trackinfo blanks artist, title and album, so values left from an earlier item are
        // not shown again.
        if(trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoTitle = trackinfo.title;
            this$0.infoAlbum = trackinfo.album;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoTitle = "";
            this$0.infoAlbum = "";
        }
        // The comment is cleared on both branches, because track info never fills it here.
        this$0.infoComment = "";
        this$0.infoItemDescription = val$a.description;
        Shoutcastradio_App_RadioActivity.access$5000(this$0);
        // The flag is set before showDialog(2) runs, so it is already true while that call runs.
        this$0.infoDialogPending = true;
        Shoutcastradio_App_RadioActivity.access$5400(this$0);
        this$0.showDialog(2);
    }
}

/*
 * Shows the same info dialog for one audio item without any track info: artist, title, album and
 * comment are blanked, and only the item's title and description are filled in.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_App_RadioActivity$17 implements Runnable
{

    final Shoutcastradio_App_RadioActivity this$0;
    final AudioItem val$a;

    Shoutcastradio_App_RadioActivity$17(Shoutcastradio_App_RadioActivity activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Shoutcastradio_App_RadioActivity.access$5200(this$0);
        // Unlike the track info callback, access$5400 runs here before the info fields are filled
        // and before infoDialogPending is set.
        Shoutcastradio_App_RadioActivity.access$5400(this$0);
        this$0.infoItemTitle = val$a.title;
        this$0.infoArtist = "";
        this$0.infoTitle = "";
        this$0.infoAlbum = "";
        this$0.infoComment = "";
        this$0.infoItemDescription = val$a.description;
        Shoutcastradio_App_RadioActivity.access$5000(this$0);
        this$0.infoDialogPending = true;
        this$0.showDialog(2);
    }
}

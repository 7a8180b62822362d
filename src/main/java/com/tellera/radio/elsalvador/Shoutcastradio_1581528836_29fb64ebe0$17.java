/*
 * Runnable that leaves the activity in the same state as the null-track case of the
 * TrackInfoCallback, but calls access$5400 before the fields are filled.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_29fb64ebe0$17 implements Runnable {

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Shoutcastradio_1581528836_29fb64ebe0.access$5200(this$0);
        Shoutcastradio_1581528836_29fb64ebe0.access$5400(this$0);
        this$0.infoStationName = val$playItem.title;
        this$0.infoArtist = "";
        this$0.infoTitle = "";
        this$0.infoAlbum = "";
        this$0.infoComment = "";
        this$0.infoStationDescription = val$playItem.description;
        Shoutcastradio_1581528836_29fb64ebe0.access$5000(this$0);
        // Set true although no track data was filled in, so this flag can't tell real track info
        // from the empty fields.
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }
    
    Shoutcastradio_1581528836_29fb64ebe0$17(final Shoutcastradio_1581528836_29fb64ebe0 activity, final AudioItem audioItem)
    {
        super();
        this$0 = activity;
        val$playItem = audioItem;
    }

    final Shoutcastradio_1581528836_29fb64ebe0              this$0;
    final AudioItem val$playItem;
}

/*
 * Runnable that fills the activity's fields for one audio item without track details: title and
 * description come from the item, the four track fields are set to empty strings, and dialog 2 is
 * shown.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528835_8016346bcd$17 implements Runnable
{
    final Shoutcastradio_1581528835_8016346bcd this$0;
    final AudioItem val$item;

    Shoutcastradio_1581528835_8016346bcd$17(Shoutcastradio_1581528835_8016346bcd activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Shoutcastradio_1581528835_8016346bcd.access$5200(this$0);
        // Here access$5400 runs before the fields are set and before trackInfoLoaded becomes true,
        // unlike the track-info callback, which calls it after both.
        Shoutcastradio_1581528835_8016346bcd.access$5400(this$0);
        this$0.itemTitle = val$item.title;
        this$0.trackArtist = "";
        this$0.trackTitle = "";
        this$0.trackAlbum = "";
        this$0.trackComment = "";
        this$0.itemDescription = val$item.description;
        Shoutcastradio_1581528835_8016346bcd.access$5000(this$0);
        this$0.trackInfoLoaded = true;
        this$0.showDialog(2);
    }
}

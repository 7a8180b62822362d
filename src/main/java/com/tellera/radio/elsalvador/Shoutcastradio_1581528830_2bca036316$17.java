/*
 * Handles an item that has no track info: closes dialog 3, fills the info fields from the item
 * alone, leaving artist, album, cover and comment empty, and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528830_2bca036316$17
    implements Runnable
{

    final Shoutcastradio_1581528830_2bca036316 activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1581528830_2bca036316.access$5200(activity);
        // Here access$5400 runs before the fields are filled and before infoAvailable is set,
        // unlike the path that receives track info.
        Shoutcastradio_1581528830_2bca036316.access$5400(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoCoverUrl = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Shoutcastradio_1581528830_2bca036316.access$5000(activity);
        activity.infoAvailable = true;
        activity.showDialog(2);
    }

    Shoutcastradio_1581528830_2bca036316$17(Shoutcastradio_1581528830_2bca036316 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}

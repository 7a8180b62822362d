/*
 * Handles fetched track info for one item: closes dialog 3, fills the activity's info fields from
 * the item and, when present, the track info, then shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528830_302eeaae0d$16 implements TrackInfoCallback
{
    final Shoutcastradio_1581528830_302eeaae0d activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Shoutcastradio_1581528830_302eeaae0d.access$5200(activity);
        activity.infoTitle = item.title;
        // A null result leaves artist, album and cover as empty strings, while the title and
        // description still come from the item.
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoCoverUrl = trackinfo.coverUrl;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoCoverUrl = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Shoutcastradio_1581528830_302eeaae0d.access$5000(activity);
        activity.infoAvailable = true;
        // access$5400 runs only after infoAvailable is set, once every info field has been filled.
        Shoutcastradio_1581528830_302eeaae0d.access$5400(activity);
        activity.showDialog(2);
    }

    Shoutcastradio_1581528830_302eeaae0d$16(Shoutcastradio_1581528830_302eeaae0d activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}

/*
 * Track-info callback that fills the track fields of the Shoutcastradio_1581528830_d697e5e6b7
 * instance from the captured AudioItem and the TrackInfo it receives, removing dialog 3 first and
 * showing dialog 2 last.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528830_d697e5e6b7$16
    implements TrackInfoCallback
{

    final Shoutcastradio_1581528830_d697e5e6b7 activity;
    final AudioItem item;

    Shoutcastradio_1581528830_d697e5e6b7$16(Shoutcastradio_1581528830_d697e5e6b7 shoutcastradio_1581528830_d697e5e6b7, AudioItem audioitem)
    {
        activity = shoutcastradio_1581528830_d697e5e6b7;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Shoutcastradio_1581528830_d697e5e6b7.access$5200(activity);
        activity.trackTitle = item.title;
        // A null TrackInfo leaves artist, album and year as empty strings rather than null; the
        // title and description always come from the item, and the comment is always cleared.
        if(trackinfo != null)
        {
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackYear = trackinfo.year;
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        activity.trackComment = "";
        activity.trackDescription = item.description;
        Shoutcastradio_1581528830_d697e5e6b7.access$5000(activity);
        activity.showingTrackInfo = true;
        Shoutcastradio_1581528830_d697e5e6b7.access$5400(activity);
        activity.showDialog(2);
    }
}

/*
 * Runnable close to the null-TrackInfo path of Shoutcastradio_1581528830_d697e5e6b7$16: it removes
 * dialog 3, takes the title and description from the captured AudioItem, leaves the other track
 * fields empty and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528830_d697e5e6b7$17
    implements Runnable
{

    final Shoutcastradio_1581528830_d697e5e6b7 activity;
    final AudioItem item;

    Shoutcastradio_1581528830_d697e5e6b7$17(Shoutcastradio_1581528830_d697e5e6b7 shoutcastradio_1581528830_d697e5e6b7, AudioItem audioitem)
    {
        activity = shoutcastradio_1581528830_d697e5e6b7;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1581528830_d697e5e6b7.access$5200(activity);
        // Unlike $16, access$5400 runs here before the track fields are assigned rather than
        // after.
        Shoutcastradio_1581528830_d697e5e6b7.access$5400(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackComment = "";
        activity.trackDescription = item.description;
        Shoutcastradio_1581528830_d697e5e6b7.access$5000(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

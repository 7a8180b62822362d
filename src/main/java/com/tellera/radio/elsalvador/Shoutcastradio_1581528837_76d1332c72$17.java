/*
 * Shows dialog 2 for an AudioItem with no TrackInfo: only the title and description are kept, and
 * every other track field is emptied.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528837_76d1332c72$17
    implements Runnable
{

    final Shoutcastradio_1581528837_76d1332c72 outer;
    final AudioItem item;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Shoutcastradio_1581528837_76d1332c72.access$5200(outer);
        // Unlike the TrackInfo callback, this one runs access$5400 before the fields and
        // trackInfoReady are set.
        Shoutcastradio_1581528837_76d1332c72.access$5400(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Shoutcastradio_1581528837_76d1332c72.access$5000(outer);
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }

    Shoutcastradio_1581528837_76d1332c72$17(Shoutcastradio_1581528837_76d1332c72 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}

/*
 * Fills the outer activity's track fields when track info arrives and then shows dialog 2. Title
 * and description always come from the AudioItem; artist, album and year come from the TrackInfo,
 * or are set to empty strings when it is null.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528837_76d1332c72$16
    implements TrackInfoCallback
{

    final Shoutcastradio_1581528837_76d1332c72 outer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before any field changes, and the comment is always cleared.
        outer.removeDialog(3);
        Shoutcastradio_1581528837_76d1332c72.access$5200(outer);
        outer.trackTitle = item.title;
        if(trackinfo != null)
        {
            outer.trackArtist = trackinfo.artist;
            outer.trackAlbum = trackinfo.album;
            outer.trackYear = trackinfo.year;
        } else
        {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Shoutcastradio_1581528837_76d1332c72.access$5000(outer);
        // trackInfoReady is set before access$5400 and showDialog(2) run.
        outer.trackInfoReady = true;
        Shoutcastradio_1581528837_76d1332c72.access$5400(outer);
        outer.showDialog(2);
    }

    Shoutcastradio_1581528837_76d1332c72$16(Shoutcastradio_1581528837_76d1332c72 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}

/*
 * Fills the activity's track fields from a track info lookup for one audio item, then closes
 * dialog 3 and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528837_ff966bf101$16
    implements TrackInfoCallback
{
    final AudioItem audioItem;
    final Shoutcastradio_1581528837_ff966bf101 outer;

    Shoutcastradio_1581528837_ff966bf101$16(Shoutcastradio_1581528837_ff966bf101 activity, AudioItem audioitem)
    {
        outer = activity;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        Shoutcastradio_1581528837_ff966bf101.access$5200(outer);
        outer.trackTitle = audioItem.title;

        // A null lookup result still shows the dialog, with artist, album and year set to empty
        // strings so that values from an earlier track do not show.
        if (trackInfo != null)
        {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackYear = trackInfo.year;
        }else
        {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }
        outer.trackNotes = "";
        outer.trackDescription = audioItem.description;
        Shoutcastradio_1581528837_ff966bf101.access$5000(outer);
        outer.trackInfoDialogShown = true;
        Shoutcastradio_1581528837_ff966bf101.access$5400(outer);
        outer.showDialog(2);
    }
}

/*
 * Shows the same track dialog as the info callback but without lookup data. Title and description
 * come from the audio item, and every other track field is cleared.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528837_ff966bf101$17
    implements Runnable
{
    final AudioItem audioItem;
    final Shoutcastradio_1581528837_ff966bf101 outer;

    Shoutcastradio_1581528837_ff966bf101$17(Shoutcastradio_1581528837_ff966bf101 activity, AudioItem audioitem)
    {
        outer = activity;
        audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Shoutcastradio_1581528837_ff966bf101.access$5200(outer);
        Shoutcastradio_1581528837_ff966bf101.access$5400(outer);
        outer.trackTitle = audioItem.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackNotes = "";
        outer.trackDescription = audioItem.description;
        Shoutcastradio_1581528837_ff966bf101.access$5000(outer);
        // The flag is set before showDialog, matching the order the lookup callback uses.
        outer.trackInfoDialogShown = true;
        outer.showDialog(2);
    }
}

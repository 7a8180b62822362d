/*
 * Track-info callback that removes dialog 3, fills the held instance's dialog fields from the item
 * and the received TrackInfo, and then shows dialog 2. The fields are all set before showDialog,
 * so the dialog reads complete values.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_2ef82ab558$16
    implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(final TrackInfo info)
    {
        v.removeDialog(3);
        Shoutcastradio_1581528834_2ef82ab558.access$5200(v);
        v.dialogTitle = item.title;
        // A null TrackInfo still opens the dialog, with empty artist, album and comment, so only
        // the title and URL come from the item.
        if (info != null)
        {
            v.dialogArtist = info.artist;
            v.dialogAlbum = info.album;
            v.dialogComment = info.comment;
        } else
        {
            v.dialogArtist = "";
            v.dialogAlbum = "";
            v.dialogComment = "";
        }
        v.dialogExtra = "";
        v.dialogUrl = item.url;
        Shoutcastradio_1581528834_2ef82ab558.access$5000(v);
        v.trackInfoShown = true;
        Shoutcastradio_1581528834_2ef82ab558.access$5400(v);
        v.showDialog(2);
    }

    final Shoutcastradio_1581528834_2ef82ab558 v;
    final AudioItem item;

    Shoutcastradio_1581528834_2ef82ab558$16(Shoutcastradio_1581528834_2ef82ab558 shoutcastradio_1581528834_2ef82ab558, AudioItem audioitem)
    {
        v = shoutcastradio_1581528834_2ef82ab558;
        item = audioitem;
    }
}

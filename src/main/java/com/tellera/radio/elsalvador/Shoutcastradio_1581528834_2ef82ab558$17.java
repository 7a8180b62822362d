/*
 * Runnable that opens dialog 2 for an item without track details: it removes dialog 3, sets the
 * title and URL from the item, and blanks every other dialog field. Unlike the TrackInfo callback,
 * it calls access$5400 before filling the fields.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_2ef82ab558$17
    implements Runnable
{

    @Override
    public final void run()
    {
        v.removeDialog(3);
        Shoutcastradio_1581528834_2ef82ab558.access$5200(v);
        Shoutcastradio_1581528834_2ef82ab558.access$5400(v);
        v.dialogTitle = item.title;
        v.dialogArtist = "";
        v.dialogAlbum = "";
        v.dialogComment = "";
        v.dialogExtra = "";
        v.dialogUrl = item.url;
        Shoutcastradio_1581528834_2ef82ab558.access$5000(v);
        v.trackInfoShown = true;
        v.showDialog(2);
    }

    final Shoutcastradio_1581528834_2ef82ab558 v;
    final AudioItem item;

    Shoutcastradio_1581528834_2ef82ab558$17(Shoutcastradio_1581528834_2ef82ab558 shoutcastradio_1581528834_2ef82ab558, AudioItem audioitem)
    {
        v = shoutcastradio_1581528834_2ef82ab558;
        item = audioitem;
    }
}

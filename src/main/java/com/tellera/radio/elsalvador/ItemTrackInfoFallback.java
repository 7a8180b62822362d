/*
 * Runnable that shows track info for one item when only the item is known: it removes dialog 3,
 * dismisses loading and fills the activity's fields from the item's title and url, with artist,
 * album, genre and comment blank, before setting showTrackInfo and showing dialog 2.
 */
package com.tellera.radio.elsalvador;

final class ItemTrackInfoFallback implements Runnable {
    final AudioItem       item;

    ItemTrackInfoFallback(Shoutcastradio_1581528837_e00c96da78 activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    public final void run()
    {
        owner.removeDialog(3);
        Shoutcastradio_1581528837_e00c96da78.dismissLoading(owner);
        Shoutcastradio_1581528837_e00c96da78.prepareTrackDialog(owner);
        owner.title = item.title;
        owner.artist = "";
        owner.album = "";
        owner.genre = "";
        owner.comment = "";
        owner.url = item.url;
        Shoutcastradio_1581528837_e00c96da78.updateTrackDisplay(owner);
        owner.showTrackInfo = true;
        owner.showDialog(2);
    }

    final Shoutcastradio_1581528837_e00c96da78       owner;

}

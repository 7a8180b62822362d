/*
 * Callback that fills the activity's track fields for one item once track info arrives, taking
 * title and url from the item and artist, album and genre from the info, then removes dialog 3,
 * dismisses loading, updates the display and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528837_e00c96da78_ItemTrackInfoCallback implements TrackInfoCallback {
    final AudioItem       item;
    
    Shoutcastradio_1581528837_e00c96da78_ItemTrackInfoCallback(Shoutcastradio_1581528837_e00c96da78 activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Shoutcastradio_1581528837_e00c96da78.dismissLoading(owner);
        owner.title = item.title;
        // A null trackinfo leaves artist, album and genre blank, as the fallback path does,
        // instead of failing.
        if(trackinfo != null)
        {
            owner.artist = trackinfo.artist;
            owner.album = trackinfo.album;
            owner.genre = trackinfo.genre;
        } else
        {
            owner.artist = "";
            owner.album = "";
            owner.genre = "";
        }
        // comment is always cleared, and url always comes from the item, never from trackinfo.
        owner.comment = "";
        owner.url = item.url;
        Shoutcastradio_1581528837_e00c96da78.updateTrackDisplay(owner);
        owner.showTrackInfo = true;
        Shoutcastradio_1581528837_e00c96da78.prepareTrackDialog(owner);
        owner.showDialog(2);
    }

    final Shoutcastradio_1581528837_e00c96da78       owner;

}

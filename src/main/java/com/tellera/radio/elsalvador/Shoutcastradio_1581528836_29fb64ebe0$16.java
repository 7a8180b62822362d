/*
 * Callback that fills the activity's info fields from a TrackInfo, or with empty strings when it
 * is null, then marks the info ready and swaps dialog 3 for dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_29fb64ebe0$16 implements TrackInfoCallback
{
    Shoutcastradio_1581528836_29fb64ebe0$16(final Shoutcastradio_1581528836_29fb64ebe0   activity,
                          final AudioItem playItem)
    {
        super();
        this$0       = activity;
        val$playItem = playItem;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        this$0.removeDialog(3);
        Shoutcastradio_1581528836_29fb64ebe0.access$5200(this$0);
        // Station name and description always come from the captured play item, whatever the track
        // info holds.
        this$0.infoStationName = val$playItem.title;
        if (trackInfo != null)
        {
            this$0.infoArtist = trackInfo.artist;
            this$0.infoTitle = trackInfo.title;
            this$0.infoAlbum = trackInfo.album;
        }
        else
        {
            // With null track info, artist, title and album become empty strings rather than null.
            this$0.infoArtist = "";
            this$0.infoTitle = "";
            this$0.infoAlbum = "";
        }
        this$0.infoComment = "";
        this$0.infoStationDescription = val$playItem.description;
        Shoutcastradio_1581528836_29fb64ebe0.access$5000(this$0);
        // Set only after every info field is filled, and before access$5400 and showDialog(2) run.
        this$0.trackInfoReady = true;
        Shoutcastradio_1581528836_29fb64ebe0.access$5400(this$0);
        this$0.showDialog(2);
    }

    final Shoutcastradio_1581528836_29fb64ebe0              this$0;
    final AudioItem val$playItem;
}

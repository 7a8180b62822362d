/*
 * Runs when track info for one AudioItem arrives. It removes dialog 3, copies the item's title and
 * description and the track's title, artist and album into the activity, then shows dialog 2. A
 * null TrackInfo still completes this path, with the track fields set to empty strings.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback
{
	final ShoutcastradioActivity this$0;
    final AudioItem val$item;
    
    ShoutcastradioActivity$16(ShoutcastradioActivity this$0, AudioItem item)
    {
    	this.this$0 = this$0;
    	this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this$0.removeDialog(3);
        ShoutcastradioActivity.access$5200(this$0);

        this$0.itemTitle = val$item.title;
        
        if (trackInfo != null)
        {
        	this$0.trackTitle = trackInfo.title;
        	this$0.trackArtist = trackInfo.artist;
        	this$0.trackAlbum = trackInfo.album;
        }
         else
        {
        	this$0.trackTitle = "";
        	this$0.trackArtist = "";
        	this$0.trackAlbum = "";
        }
        
        // trackComment is cleared whether or not track info arrived.
        this$0.trackComment = "";
        this$0.itemDescription = val$item.description;
        ShoutcastradioActivity.access$5000(this$0);
        this$0.trackInfoLoaded = true;
        ShoutcastradioActivity.access$5400(this$0);
        this$0.showDialog(2);
    }
}

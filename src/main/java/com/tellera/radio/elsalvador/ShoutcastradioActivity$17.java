/*
 * Completes the same dialog path as the TrackInfoCallback but without any track info. Every track
 * field is blanked, and the title and description come from the bound AudioItem.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastradioActivity$17 implements Runnable 
{
	final ShoutcastradioActivity this$0;
    final AudioItem val$item;
    
    ShoutcastradioActivity$17(ShoutcastradioActivity this$0, AudioItem item)
    {
    	this.this$0 = this$0;
    	this.val$item = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        ShoutcastradioActivity.access$5200(this$0);
        // Unlike the TrackInfoCallback, access$5400 runs here before the fields are filled and
        // before trackInfoLoaded is set.
        ShoutcastradioActivity.access$5400(this$0);
        this$0.itemTitle = val$item.title;
        this$0.trackTitle = "";
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackComment = "";
        this$0.itemDescription = val$item.description;
        ShoutcastradioActivity.access$5000(this$0);
        this$0.trackInfoLoaded = true;
        this$0.showDialog(2);        
    }
}

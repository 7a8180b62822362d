/*
 * Track-info callback tied to one AudioItem that closes dialog 3 and fills the activity's info
 * fields from the item and the received track info. It then raises the request flag and shows
 * dialog 2.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {
    final ShoutcastradioActivity this$0;
    final AudioItem val$a;

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem item) {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this$0.removeDialog(3);
        ShoutcastradioActivity.access$5200(this$0);
        this$0.infoItemTitle = val$a.title;
        // A null TrackInfo still opens the dialog, with title, artist and album set to empty
        // strings.
        if (info != null) {
            this$0.infoTrackTitle = info.title;
            this$0.infoTrackArtist = info.artist;
            this$0.infoTrackAlbum = info.album;
        } else {
            this$0.infoTrackTitle = "";
            this$0.infoTrackArtist = "";
            this$0.infoTrackAlbum = "";
        }
        // The extra field is cleared whatever info arrived.
        this$0.infoTrackExtra = "";
        this$0.infoItemDescription = val$a.description;
        ShoutcastradioActivity.access$5000(this$0);
        this$0.infoDialogRequested = true;
        ShoutcastradioActivity.access$5400(this$0);
        this$0.showDialog(2);
    }
}

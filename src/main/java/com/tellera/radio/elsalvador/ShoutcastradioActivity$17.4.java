/*
 * Runnable tied to one AudioItem that opens info dialog 2 without track details. It closes dialog
 * 3, copies the item's title and description, blanks the four track fields and raises the request
 * flag.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastradioActivity$17 implements Runnable {
    final ShoutcastradioActivity this$0;
    final AudioItem val$a;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem item) {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        ShoutcastradioActivity.access$5200(this$0);
        ShoutcastradioActivity.access$5400(this$0);
        this$0.infoItemTitle = val$a.title;
        this$0.infoTrackTitle = "";
        this$0.infoTrackArtist = "";
        this$0.infoTrackAlbum = "";
        this$0.infoTrackExtra = "";
        this$0.infoItemDescription = val$a.description;
        ShoutcastradioActivity.access$5000(this$0);
        this$0.infoDialogRequested = true;
        this$0.showDialog(2);
    }
}

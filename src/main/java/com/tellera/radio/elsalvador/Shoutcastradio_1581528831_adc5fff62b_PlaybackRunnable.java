/*
 * Shows the info dialog for one audio item from the item's own fields alone: it closes dialog 3,
 * fills the title and description, clears the other fields and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528831_adc5fff62b_PlaybackRunnable implements Runnable {
    final Shoutcastradio_1581528831_adc5fff62b this$0;
    final AudioItem item;

    Shoutcastradio_1581528831_adc5fff62b_PlaybackRunnable(Shoutcastradio_1581528831_adc5fff62b shoutcastradio_1581528831_adc5fff62b, AudioItem audioitem) {
        this$0 = shoutcastradio_1581528831_adc5fff62b;
        item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Shoutcastradio_1581528831_adc5fff62b.access$5200(this$0);
        Shoutcastradio_1581528831_adc5fff62b.access$5400(this$0);
        this$0.infoTitle = item.title;
        // Artist, album, details and notes are set to empty so that nothing from a previous item
        // stays.
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoDetails = "";
        this$0.infoNotes = "";
        this$0.infoDescription = item.description;
        Shoutcastradio_1581528831_adc5fff62b.access$5000(this$0);
        // Marked loaded just before dialog 2 is shown.
        this$0.infoLoaded = true;
        this$0.showDialog(2);
    }
}

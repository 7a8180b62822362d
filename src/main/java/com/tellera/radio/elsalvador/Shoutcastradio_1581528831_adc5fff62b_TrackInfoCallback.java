/*
 * Fills the info fields for one audio item from a TrackInfo result, then shows dialog 2; the title
 * and description still come from the item itself.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528831_adc5fff62b_TrackInfoCallback implements TrackInfoCallback {
    final Shoutcastradio_1581528831_adc5fff62b this$0;
    final AudioItem item;

    Shoutcastradio_1581528831_adc5fff62b_TrackInfoCallback(Shoutcastradio_1581528831_adc5fff62b shoutcastradio_1581528831_adc5fff62b, AudioItem audioitem) {
        this$0 = shoutcastradio_1581528831_adc5fff62b;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Shoutcastradio_1581528831_adc5fff62b.access$5200(this$0);
        this$0.infoTitle = item.title;
        // A null result leaves artist, album and details empty instead of null.
        if (trackinfo != null) {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            // The genre is shown in the details field.
            this$0.infoDetails = trackinfo.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoDetails = "";
        }
        this$0.infoNotes = "";
        this$0.infoDescription = item.description;
        Shoutcastradio_1581528831_adc5fff62b.access$5000(this$0);
        this$0.infoLoaded = true;
        // Unlike the playback runnable, this access call comes after infoLoaded is set.
        Shoutcastradio_1581528831_adc5fff62b.access$5400(this$0);
        this$0.showDialog(2);
    }
}

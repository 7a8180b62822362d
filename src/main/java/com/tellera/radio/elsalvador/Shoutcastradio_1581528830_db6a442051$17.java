/*
 * Fills the owner's info fields for one AudioItem with no track data. Station and details come
 * from the item and the other fields are blanked, then it sets showingTrackInfo and opens dialog
 * 2. Unlike the track-info callback, it calls access$5400 before the fields are filled.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528830_db6a442051$17 implements Runnable {
    final Shoutcastradio_1581528830_db6a442051 owner;
    final AudioItem item;

    Shoutcastradio_1581528830_db6a442051$17(Shoutcastradio_1581528830_db6a442051 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        this.owner.removeDialog(3);
        Shoutcastradio_1581528830_db6a442051.access$5200(this.owner);
        Shoutcastradio_1581528830_db6a442051.access$5400(this.owner);
        this.owner.infoStation = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoTitle = "";
        this.owner.infoAlbum = "";
        this.owner.infoComment = "";
        this.owner.infoDetails = this.item.description;
        Shoutcastradio_1581528830_db6a442051.access$5000(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
     }
}

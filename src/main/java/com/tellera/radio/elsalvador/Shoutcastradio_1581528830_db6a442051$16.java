/*
 * Handles track info for one AudioItem. It closes dialog 3, fills the owner's info fields, sets
 * showingTrackInfo and opens dialog 2. The station and details always come from the item, and
 * artist, title and album come from the track info when present.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528830_db6a442051$16 implements TrackInfoCallback {
    final Shoutcastradio_1581528830_db6a442051 owner;
    final AudioItem item;

    Shoutcastradio_1581528830_db6a442051$16(Shoutcastradio_1581528830_db6a442051 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
       this.owner.removeDialog(3);
        Shoutcastradio_1581528830_db6a442051.access$5200(this.owner);
        this.owner.infoStation = this.item.title;
        // A null trackInfo leaves artist, title and album as empty strings rather than null, so
        // code that reads them later needs no null check.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoTitle = trackInfo.title;
            this.owner.infoAlbum = trackInfo.album;
        }else {
            this.owner.infoArtist = "";
            this.owner.infoTitle = "";
            this.owner.infoAlbum = "";
       }
       this.owner.infoComment = "";
       this.owner.infoDetails = this.item.description;
        Shoutcastradio_1581528830_db6a442051.access$5000(this.owner);
        this.owner.showingTrackInfo = true;
        Shoutcastradio_1581528830_db6a442051.access$5400(this.owner);
        this.owner.showDialog(2);
     }
  }

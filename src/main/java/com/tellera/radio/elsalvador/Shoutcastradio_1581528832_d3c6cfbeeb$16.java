/*
 * When track info arrives for an item, closes dialog 3, fills the activity's details fields from
 * the item and the track info, marks the details as visible and opens dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528832_d3c6cfbeeb$16 implements TrackInfoCallback
{
  final Shoutcastradio_1581528832_d3c6cfbeeb activity;
  final AudioItem item;

  Shoutcastradio_1581528832_d3c6cfbeeb$16(Shoutcastradio_1581528832_d3c6cfbeeb activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    Shoutcastradio_1581528832_d3c6cfbeeb.access$5200(this.activity);
    this.activity.detailsName = this.item.title;
    // A null trackInfo sets artist, title and album to empty strings, so no values from a previous
    // item are left behind.
    if (trackInfo != null) {
      this.activity.detailsArtist = trackInfo.artist;
      this.activity.detailsTitle = trackInfo.title;
      this.activity.detailsAlbum = trackInfo.album;
    } else {
      this.activity.detailsArtist = "";
      this.activity.detailsTitle = "";
      this.activity.detailsAlbum = "";
    }
    this.activity.detailsExtra = "";
    this.activity.detailsUrl = this.item.url;
    Shoutcastradio_1581528832_d3c6cfbeeb.access$5000(this.activity);
    this.activity.detailsVisible = true;
    Shoutcastradio_1581528832_d3c6cfbeeb.access$5400(this.activity);
    this.activity.showDialog(2);
  }
}

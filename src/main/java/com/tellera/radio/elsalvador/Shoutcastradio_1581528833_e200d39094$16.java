/*
 * Track-info callback that closes dialog 3 and fills the activity's info fields from the held item
 * and the received track info. It then marks track info as shown and opens dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_e200d39094$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1581528833_e200d39094 activity;
  final AudioItem item;
  
  Shoutcastradio_1581528833_e200d39094$16(Shoutcastradio_1581528833_e200d39094 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    Shoutcastradio_1581528833_e200d39094.access$5200(this.activity);
    this.activity.infoTitle = this.item.title;
    // A null trackInfo sets artist, album and genre to empty strings, so values from an earlier
    // lookup are overwritten.
    if (trackInfo != null)
    {
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoGenre = trackInfo.genre;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    // Comment is always blanked, and title and description come from the item rather than the
    // lookup.
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.description;
    Shoutcastradio_1581528833_e200d39094.access$5000(this.activity);
    this.activity.showingTrackInfo = true;
    Shoutcastradio_1581528833_e200d39094.access$5400(this.activity);
    this.activity.showDialog(2);
  }
}

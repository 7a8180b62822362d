/*
 * Takes the track info received for one AudioItem and puts it into the outer object's dialog
 * fields. It removes dialog 3 first and shows dialog 2 once the fields are set.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_a235717339$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1581528833_a235717339 outer;
  final AudioItem item;
  
  Shoutcastradio_1581528833_a235717339$16(Shoutcastradio_1581528833_a235717339 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    Shoutcastradio_1581528833_a235717339.access$5200(this.outer);
    this.outer.dialogItemName = this.item.title;
    // Null track info gives empty artist, title and album, so values from a previous item never
    // carry over.
    if (trackInfo != null)
    {
      this.outer.dialogArtist = trackInfo.artist;
      this.outer.dialogTitle = trackInfo.title;
      this.outer.dialogAlbum = trackInfo.album;
    }
    else
    {
      this.outer.dialogArtist = "";
      this.outer.dialogTitle = "";
      this.outer.dialogAlbum = "";
    }
    this.outer.dialogExtra = "";
    this.outer.dialogItemInfo = this.item.description;
    Shoutcastradio_1581528833_a235717339.access$5000(this.outer);
    // trackInfoShown is set before access$5400 and showDialog run.
    this.outer.trackInfoShown = true;
    Shoutcastradio_1581528833_a235717339.access$5400(this.outer);
    this.outer.showDialog(2);
  }
}

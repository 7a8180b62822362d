/*
 * Shows dialog 2 for one AudioItem using only its title and description, with artist, title, album
 * and extra cleared. It repeats the track-info callback's steps but has no track data.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_a235717339$17
  implements Runnable
{
  final Shoutcastradio_1581528833_a235717339 outer;
  final AudioItem item;
  
  Shoutcastradio_1581528833_a235717339$17(Shoutcastradio_1581528833_a235717339 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // Here access$5400 runs before the fields are filled, whereas the track-info callback calls it
    // after setting trackInfoShown.
    Shoutcastradio_1581528833_a235717339.access$5200(this.outer);
    Shoutcastradio_1581528833_a235717339.access$5400(this.outer);
    this.outer.dialogItemName = this.item.title;
    this.outer.dialogArtist = "";
    this.outer.dialogTitle = "";
    this.outer.dialogAlbum = "";
    this.outer.dialogExtra = "";
    this.outer.dialogItemInfo = this.item.description;
    Shoutcastradio_1581528833_a235717339.access$5000(this.outer);
    this.outer.trackInfoShown = true;
    this.outer.showDialog(2);
  }
}

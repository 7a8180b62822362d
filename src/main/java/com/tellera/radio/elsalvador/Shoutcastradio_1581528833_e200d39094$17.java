/*
 * Runnable that shows the info dialog for an item without any track details. It closes dialog 3,
 * takes title and description from the item, blanks artist, album, genre and comment, and opens
 * dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_e200d39094$17
  implements Runnable
{
  final Shoutcastradio_1581528833_e200d39094 activity;
  final AudioItem item;
  
  Shoutcastradio_1581528833_e200d39094$17(Shoutcastradio_1581528833_e200d39094 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Shoutcastradio_1581528833_e200d39094.access$5200(this.activity);
    // Unlike the track-info callback, access$5400 runs here before the info fields are set.
    Shoutcastradio_1581528833_e200d39094.access$5400(this.activity);
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.description;
    Shoutcastradio_1581528833_e200d39094.access$5000(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}

/*
 * Shows the details dialog for an item without track info: closes dialog 3, takes the name and URL
 * from the item, blanks the other details fields and opens dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528832_d3c6cfbeeb$17
  implements Runnable
{
  final Shoutcastradio_1581528832_d3c6cfbeeb activity;
  final AudioItem item;

  Shoutcastradio_1581528832_d3c6cfbeeb$17(Shoutcastradio_1581528832_d3c6cfbeeb activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Shoutcastradio_1581528832_d3c6cfbeeb.access$5200(this.activity);
    Shoutcastradio_1581528832_d3c6cfbeeb.access$5400(this.activity);
    this.activity.detailsName = this.item.title;
    // Blanked so that no values from an earlier item remain.
    this.activity.detailsArtist = "";
    this.activity.detailsTitle = "";
    this.activity.detailsAlbum = "";
    this.activity.detailsExtra = "";
    this.activity.detailsUrl = this.item.url;
    Shoutcastradio_1581528832_d3c6cfbeeb.access$5000(this.activity);
    this.activity.detailsVisible = true;
    this.activity.showDialog(2);
  }
}

/*
 * Opens dialog 2 for the captured item using only its title and description, with track title,
 * artist, album and extra left empty, after removing dialog 3.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_MainActivity$17
  implements Runnable
{
  final Shoutcastradio_MainActivity this$0;
  final AudioItem val$item;

  Shoutcastradio_MainActivity$17(Shoutcastradio_MainActivity activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Shoutcastradio_MainActivity.access$5200(this$0);
    // Unlike the TrackInfo callback, access$5400 runs here before the dialog fields are set.
    Shoutcastradio_MainActivity.access$5400(this$0);
    this$0.dialogTitle = val$item.title;
    this$0.dialogTrackTitle = "";
    this$0.dialogArtist = "";
    this$0.dialogAlbum = "";
    this$0.dialogExtra = "";
    this$0.dialogDescription = val$item.description;
    Shoutcastradio_MainActivity.access$5000(this$0);
    this$0.trackInfoShown = true;
    this$0.showDialog(2);
  }
}

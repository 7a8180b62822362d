/*
 * Fills the activity's dialog fields from the captured AudioItem and the TrackInfo it receives,
 * marks track info as shown, and opens dialog 2 after removing dialog 3.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_MainActivity$16
  implements TrackInfoCallback
{
  final Shoutcastradio_MainActivity this$0;
  final AudioItem val$item;

  Shoutcastradio_MainActivity$16(Shoutcastradio_MainActivity activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this$0.removeDialog(3);
    Shoutcastradio_MainActivity.access$5200(this$0);
    this$0.dialogTitle = val$item.title;
    // A null TrackInfo still opens the dialog, with an empty track title, artist and album.
    if (trackInfo != null)
    {
      this$0.dialogTrackTitle = trackInfo.title;
      this$0.dialogArtist = trackInfo.artist;
      this$0.dialogAlbum = trackInfo.album;
    }
    else
    {
      this$0.dialogTrackTitle = "";
      this$0.dialogArtist = "";
      this$0.dialogAlbum = "";
    }
    this$0.dialogExtra = "";
    this$0.dialogDescription = val$item.description;
    Shoutcastradio_MainActivity.access$5000(this$0);
    this$0.trackInfoShown = true;
    Shoutcastradio_MainActivity.access$5400(this$0);
    this$0.showDialog(2);
  }
}

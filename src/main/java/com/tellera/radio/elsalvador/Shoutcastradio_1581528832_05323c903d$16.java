/*
 * Fills the outer object's track fields for one AudioItem once track info arrives, then flags them
 * ready and shows dialog 2. Title and URL always come from the item; artist, album and genre come
 * from the TrackInfo, or are blanked when it is null, and the comment is always cleared. Dialog 3
 * is removed first.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528832_05323c903d$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1581528832_05323c903d this$0;
  final AudioItem val$a;

  Shoutcastradio_1581528832_05323c903d$16(Shoutcastradio_1581528832_05323c903d outer, AudioItem item)
  {
    this$0 = outer;
    val$a = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this$0.removeDialog(3);
    Shoutcastradio_1581528832_05323c903d.access$5200(this$0);
    this$0.trackTitle = val$a.title;
    if (trackInfo != null)
    {
      this$0.trackArtist = trackInfo.artist;
      this$0.trackAlbum = trackInfo.album;
      this$0.trackGenre = trackInfo.genre;
    }
    else
    {
      this$0.trackArtist = "";
      this$0.trackAlbum = "";
      this$0.trackGenre = "";
    }
    this$0.trackComment = "";
    this$0.trackUrl = val$a.url;
    Shoutcastradio_1581528832_05323c903d.access$5000(this$0);
    this$0.trackInfoReady = true;
    // Here access$5400 runs after trackInfoReady is set, unlike the Runnable variant, which calls
    // it first.
    Shoutcastradio_1581528832_05323c903d.access$5400(this$0);
    this$0.showDialog(2);
  }
}

/*
 * Fills the track fields for one AudioItem without any track info: title and URL from the item,
 * every other field blank, then flags them ready and shows dialog 2. Unlike the TrackInfoCallback
 * variant, it calls access$5400 before the fields are set.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528832_05323c903d$17
  implements Runnable
{
  final Shoutcastradio_1581528832_05323c903d this$0;
  final AudioItem val$a;

  Shoutcastradio_1581528832_05323c903d$17(Shoutcastradio_1581528832_05323c903d outer, AudioItem item)
  {
    this$0 = outer;
    val$a = item;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Shoutcastradio_1581528832_05323c903d.access$5200(this$0);
    Shoutcastradio_1581528832_05323c903d.access$5400(this$0);
    this$0.trackTitle = val$a.title;
    this$0.trackArtist = "";
    this$0.trackAlbum = "";
    this$0.trackGenre = "";
    this$0.trackComment = "";
    this$0.trackUrl = val$a.url;
    Shoutcastradio_1581528832_05323c903d.access$5000(this$0);
    this$0.trackInfoReady = true;
    this$0.showDialog(2);
  }
}

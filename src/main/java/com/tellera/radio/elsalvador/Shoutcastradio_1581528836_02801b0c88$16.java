/*
 * Removes dialog 3 and calls access$5200, then fills the owner's dialog fields: title and URL come
 * from the AudioItem, artist, track title and album from the TrackInfo. It then sets
 * trackDialogRequested and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_02801b0c88$16 implements TrackInfoCallback {

  Shoutcastradio_1581528836_02801b0c88$16(Shoutcastradio_1581528836_02801b0c88 shoutcastradio, AudioItem audioitem) {
    this$0 = shoutcastradio;
    val$a = audioitem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackinfo) {
    this$0.removeDialog(3);
    Shoutcastradio_1581528836_02801b0c88.access$5200(this$0);
    this$0.dialogTitle = val$a.title;
    // A null TrackInfo leaves these fields empty rather than holding an earlier item's values.
    if (trackinfo != null) {
      this$0.dialogArtist = trackinfo.artist;
      this$0.dialogTrackTitle = trackinfo.title;
      this$0.dialogAlbum = trackinfo.album;
    } else {
      this$0.dialogArtist = "";
      this$0.dialogTrackTitle = "";
      this$0.dialogAlbum = "";
    }
    this$0.dialogComment = "";
    this$0.dialogUrl = val$a.url;
    Shoutcastradio_1581528836_02801b0c88.access$5000(this$0);
    this$0.trackDialogRequested = true;
    Shoutcastradio_1581528836_02801b0c88.access$5400(this$0);
    this$0.showDialog(2);
  }

  final AudioItem val$a;
  final Shoutcastradio_1581528836_02801b0c88 this$0;
}

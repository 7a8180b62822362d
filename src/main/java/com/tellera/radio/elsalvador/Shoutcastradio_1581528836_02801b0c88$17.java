/*
 * Fills the owner's dialog fields from the AudioItem alone, with artist, track title, album and
 * comment empty, then shows dialog 2. Unlike the track-info callback, it calls access$5400 before
 * setting the fields rather than after access$5000.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_02801b0c88$17 implements Runnable {

  Shoutcastradio_1581528836_02801b0c88$17(Shoutcastradio_1581528836_02801b0c88 shoutcastradio, AudioItem audioitem) {
    this$0 = shoutcastradio;
    val$a = audioitem;
  }

  @Override
  public final void run() {
    this$0.removeDialog(3);
    Shoutcastradio_1581528836_02801b0c88.access$5200(this$0);
    Shoutcastradio_1581528836_02801b0c88.access$5400(this$0);
    this$0.dialogTitle = val$a.title;
    this$0.dialogArtist = "";
    this$0.dialogTrackTitle = "";
    this$0.dialogAlbum = "";
    this$0.dialogComment = "";
    this$0.dialogUrl = val$a.url;
    Shoutcastradio_1581528836_02801b0c88.access$5000(this$0);
    this$0.trackDialogRequested = true;
    this$0.showDialog(2);
  }

  final AudioItem val$a;
  final Shoutcastradio_1581528836_02801b0c88 this$0;
}

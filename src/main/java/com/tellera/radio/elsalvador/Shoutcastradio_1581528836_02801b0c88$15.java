/*
 * Forwards each player result, together with the AudioItem it was built with, to access$3100 on
 * the owning object. Errors with code -3 or -1 store their message in the owner's statusMessage,
 * and every other code is dropped.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_02801b0c88$15 implements AsyncCallbacks.PlayerListener {

  Shoutcastradio_1581528836_02801b0c88$15(Shoutcastradio_1581528836_02801b0c88 shoutcastradio, AudioItem audioitem) {
    this$0 = shoutcastradio;
    val$a = audioitem;
  }

  @Override
  public final void onResult(AsyncResult asyncresult) {
    Shoutcastradio_1581528836_02801b0c88.access$3100(this$0, val$a, asyncresult);
  }

  @Override
  public final void onError(String s, int i) {
    switch (i) {
      case -3:
      case -1:
        this$0.statusMessage = s;
        return;

      case -2:
      default:
        return;
    }
  }

  final AudioItem val$a;
  final Shoutcastradio_1581528836_02801b0c88 this$0;
}

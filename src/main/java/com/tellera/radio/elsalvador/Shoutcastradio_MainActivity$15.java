/*
 * Passes the player's result for the captured item to Shoutcastradio_MainActivity.access$3100 and
 * stores an error message in the activity only when the error code is -3 or -1.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_MainActivity$15
  implements AsyncCallbacks.PlayerListener
{
  final Shoutcastradio_MainActivity this$0;
  final AudioItem val$item;

  Shoutcastradio_MainActivity$15(Shoutcastradio_MainActivity activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void onResult(AsyncResult result)
  {
    Shoutcastradio_MainActivity.access$3100(this$0, val$item, result);
  }

  @Override
  public final void onError(String message, int code)
  {
    if ((code == -3) || (code == -1))
      this$0.errorMessage = message;
  }
}

/*
 * Player listener tied to one activity and audio item; it hands each result, with that item, to a
 * static helper of the activity.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_e200d39094$15
  implements AsyncCallbacks.PlayerListener
{
  final Shoutcastradio_1581528833_e200d39094 activity;
  final AudioItem item;
  
  Shoutcastradio_1581528833_e200d39094$15(Shoutcastradio_1581528833_e200d39094 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onResult(AsyncResult result)
  {
    Shoutcastradio_1581528833_e200d39094.access$3100(this.activity, this.item, result);
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // Any other error code is ignored and leaves errorMessage unchanged.
    if ((code == -3) || (code == -1)) {
      this.activity.errorMessage = message;
    }
  }
}

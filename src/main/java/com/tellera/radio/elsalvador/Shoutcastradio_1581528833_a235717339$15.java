/*
 * Player listener bound to one AudioItem; it hands each result, together with the item, to
 * access$3100 on the outer object.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_a235717339$15
  implements AsyncCallbacks.PlayerListener
{
  final Shoutcastradio_1581528833_a235717339 outer;
  final AudioItem item;
  
  Shoutcastradio_1581528833_a235717339$15(Shoutcastradio_1581528833_a235717339 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onResult(AsyncResult result)
  {
    Shoutcastradio_1581528833_a235717339.access$3100(this.outer, this.item, result);
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 store the message in errorMessage; other codes are ignored.
    if ((code == -3) || (code == -1)) {
      this.outer.errorMessage = message;
    }
  }
}

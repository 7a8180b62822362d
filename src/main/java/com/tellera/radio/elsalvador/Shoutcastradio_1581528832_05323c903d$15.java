/*
 * Player callback bound to one AudioItem: it keeps the error message in the outer object for two
 * codes and hands each result, with the item, to the outer object's access$3100.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528832_05323c903d$15
  implements AsyncCallbacks.PlayerListener
{
  final Shoutcastradio_1581528832_05323c903d this$0;
  final AudioItem val$a;

  Shoutcastradio_1581528832_05323c903d$15(Shoutcastradio_1581528832_05323c903d outer, AudioItem item)
  {
    this$0 = outer;
    val$a = item;
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 store the message; other codes are ignored.
    if ((code == -3) || (code == -1))
      this$0.errorMessage = message;
  }

  @Override
  public final void onResult(AsyncResult result)
  {
    Shoutcastradio_1581528832_05323c903d.access$3100(this$0, val$a, result);
  }
}

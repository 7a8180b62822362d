/*
 * Forwards a player callback for one captured audio item to MainActivity.
 */
package com.tellera.radio.elsalvador;

final class MainActivity$15
  implements AsyncCallbacks.PlayerListener
{
  final MainActivity this$;
  final AudioItem val$audioItem;
  
  MainActivity$15(MainActivity mainActivity, AudioItem audioItem)
  {
    this$ = mainActivity;val$audioItem = audioItem;
  }
  
  /**
   * Hands the result and the item back to MainActivity, which does the work.
   */
  public final void onResult(AsyncResult result)
  {
    this$.trackInfoCallNoUI(val$audioItem, result);
  }
  
  public final void onError(String message, int code)
  {
    // Only error codes -3 and -1 keep their message; any other code is ignored.
    if ((code == -3) || (code == -1)) {
      this$.trackInfoError = message;
    }
  }
}

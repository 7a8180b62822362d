package com.tellera.radio.elsalvador;

/**
 * Track lookup listener for one audio item. Results go to the activity through the non-UI
 * callback.
 */
final class MainActivity$15
  implements AsyncCallbacks.PlayerListener
{
  final MainActivity this$;
  final AudioItem val$audioItem;
  
  MainActivity$15(MainActivity paramMainActivity, AudioItem paramAudioItem)
  {
    this$ = paramMainActivity;val$audioItem = paramAudioItem;
  }
  
  public final void onResult(AsyncResult result)
  {
    this$.trackInfoCallNoUI(val$audioItem, result);
  }
  
  public final void onError(String errorMessage, int connecting_underneath)
  {
    // Only codes -3 and -1 keep the message. All other codes are dropped.
    if ((connecting_underneath == -3) || (connecting_underneath == -1)) {
      this$.trackInfoError = errorMessage;
    }
  }
}

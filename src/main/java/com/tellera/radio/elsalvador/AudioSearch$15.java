/*
 * Player listener bound to one AudioSearch and AudioItem: results are passed on together with
 * both, while an error with code -3 or -1 only stores its message in statusMessage.
 */
package com.tellera.radio.elsalvador;

final class AudioSearch$15
  implements AsyncCallbacks.PlayerListener
{
  final AudioSearch activity;
  final AudioItem item;

  AudioSearch$15(AudioSearch audioSearch, AudioItem audioItem)
  {
    this.activity = audioSearch;
    this.item = audioItem;
  }

  @Override
  public final void onResult(AsyncResult result)
  {
	  AudioSearch.access$3100(this.activity, this.item, result);
  }

  @Override
  public final void onError(String message, int code)
  {
    switch (code)
    {
    case -3:
    case -1:
      this.activity.statusMessage = message;
      return;
    default:
      return;
    }
  }
}

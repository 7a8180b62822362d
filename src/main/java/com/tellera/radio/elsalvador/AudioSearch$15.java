package com.tellera.radio.elsalvador;

final class AudioSearch$15
  implements AsyncCallbacks.PlayerListener
{
  final AudioSearch activity;
  final AudioItem item;

  AudioSearch$15(AudioSearch paramAudioSearch, AudioItem paramAudioItem)
  {
    this.activity = paramAudioSearch;
    this.item = paramAudioItem;
  }

  @Override
  public final void onResult(AsyncResult paramAsyncResult)
  {
	  AudioSearch.access$3100(this.activity, this.item, paramAsyncResult);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only status codes -3 and -1 update the activity's status message. Every other code is
    // ignored.
    switch (paramInt)
    {
    case -3:
    case -1:
      this.activity.statusMessage = paramString;
      return;
    default:
      return;
    }
  }
}

/*
 * Listener tied to one AudioItem: it passes each player result back to the d3c6cfbeeb activity and
 * records the stream URL for two specific error codes.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528832_d3c6cfbeeb$15 implements AsyncCallbacks.PlayerListener
{
  final Shoutcastradio_1581528832_d3c6cfbeeb activity;
  final AudioItem item;

  Shoutcastradio_1581528832_d3c6cfbeeb$15(Shoutcastradio_1581528832_d3c6cfbeeb activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onResult(AsyncResult result)
  {
    Shoutcastradio_1581528832_d3c6cfbeeb.access$3100(this.activity, this.item, result);
  }

  @Override
  public final void onError(String url, int errorCode)
  {
    // Only codes -3 and -1 record the URL; all other codes are ignored.
    if ((errorCode == -3) || (errorCode == -1))
    {
      this.activity.failedStreamUrl = url;
    }
  }
}

/*
 * Forwards a player result for one AudioItem to the activity's static handleTrackResult. onError
 * stores the message on the activity only for status codes -3 and -1 and ignores every other code.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_9407f4457a_TrackResultListener implements AsyncCallbacks.PlayerListener {
  final Shoutcastradio_1581528836_9407f4457a activity;
  final AudioItem item;
  Shoutcastradio_1581528836_9407f4457a_TrackResultListener(final Shoutcastradio_1581528836_9407f4457a activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  @Override
  public final void onResult(final AsyncResult result) {
    Shoutcastradio_1581528836_9407f4457a.handleTrackResult(activity, item, result);
  }
  @Override
  public final void onError(final String message, final int status) {
    if (status == -3 || status == -1) {
        activity.statusMessage = message;
    }
  }
}

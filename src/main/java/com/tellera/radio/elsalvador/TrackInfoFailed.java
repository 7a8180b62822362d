/*
 * Closes dialog 3 on the activity and shows a long toast saying the track info could not be
 * fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class TrackInfoFailed implements Runnable {
  final Shoutcastradio_1581528836_9407f4457a activity;
  TrackInfoFailed(final Shoutcastradio_1581528836_9407f4457a activity) {
    this.activity = activity;
  }
  @Override
  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}

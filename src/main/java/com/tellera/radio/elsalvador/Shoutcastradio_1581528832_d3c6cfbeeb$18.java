/*
 * Closes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528832_d3c6cfbeeb$18
  implements Runnable
{
  final Shoutcastradio_1581528832_d3c6cfbeeb activity;

  Shoutcastradio_1581528832_d3c6cfbeeb$18(Shoutcastradio_1581528832_d3c6cfbeeb activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}

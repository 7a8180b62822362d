/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_MainActivity$18
  implements Runnable
{
  final Shoutcastradio_MainActivity this$0;

  Shoutcastradio_MainActivity$18(Shoutcastradio_MainActivity activity)
  {
    this$0 = activity;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}

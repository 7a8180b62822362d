/*
 * Runnable that closes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528833_e200d39094$18
  implements Runnable
{
  final Shoutcastradio_1581528833_e200d39094 activity;
  
  Shoutcastradio_1581528833_e200d39094$18(Shoutcastradio_1581528833_e200d39094 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    // The activity is used as the Toast context.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}

/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a toast.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528832_05323c903d$18
  implements Runnable
{
  final Shoutcastradio_1581528832_05323c903d this$0;

  Shoutcastradio_1581528832_05323c903d$18(Shoutcastradio_1581528832_05323c903d outer)
  {
    this$0 = outer;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // A duration of 1 equals Toast.LENGTH_LONG.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}

/*
 * Closes dialog 3 and tells the user in a toast that track info could not be obtained.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528833_a235717339$18
  implements Runnable
{
  final Shoutcastradio_1581528833_a235717339 outer;
  
  Shoutcastradio_1581528833_a235717339$18(Shoutcastradio_1581528833_a235717339 outer)
  {
    this.outer = outer;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // Duration value 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}

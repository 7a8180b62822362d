/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class MainActivity$18
  implements Runnable
{
  final MainActivity this$;
  
  MainActivity$18(MainActivity mainActivity) {
    this$ = mainActivity;
  }
  
  public final void run()
  {
    this$.removeDialog(3);
    Toast.makeText(this$, R.string.unable_to_get_track_info, 1).show();
  }
}

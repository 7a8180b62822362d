/*
 * Removes the owner's dialog 3 and shows the unable_to_get_track_info message as a toast; duration
 * 1 is Toast.LENGTH_LONG, and the owner serves as the toast's Context.
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class Shoutcastradio_1581528836_02801b0c88$18 implements Runnable {

  Shoutcastradio_1581528836_02801b0c88$18(Shoutcastradio_1581528836_02801b0c88 shoutcastradio) {
    this$0 = shoutcastradio;
  }

  @Override
  public final void run() {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }

  final Shoutcastradio_1581528836_02801b0c88 this$0;
}

/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast (duration 1 is
 * Toast.LENGTH_LONG).
 */
package com.tellera.radio.elsalvador;

import android.widget.Toast;

final class ShoutcastradioPlayerActivity$18 implements Runnable {
   final ShoutcastradioPlayerActivity activity;

   ShoutcastradioPlayerActivity$18(ShoutcastradioPlayerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
   }
}

/*
 * Player callback bound to one audio item: a result is handed, together with that item, to the
 * activity through access$3100.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastradioPlayerActivity$15 implements AsyncCallbacks.PlayerListener {
   final ShoutcastradioPlayerActivity activity;
   final AudioItem item;

   ShoutcastradioPlayerActivity$15(ShoutcastradioPlayerActivity activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onResult(AsyncResult result) {
      ShoutcastradioPlayerActivity.access$3100(this.activity, this.item, result);
   }

   @Override
   public final void onError(String message, int code) {
      // Only codes -3 and -1 keep their message; every other error code is ignored.
      if(code == -3 || code == -1) {
         this.activity.errorMessage = message;
      }

   }
}

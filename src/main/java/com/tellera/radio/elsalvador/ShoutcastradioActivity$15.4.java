/*
 * Player listener tied to one AudioItem that forwards each result, together with that item, to the
 * activity and records some error messages on it.
 */
package com.tellera.radio.elsalvador;

final class ShoutcastradioActivity$15 implements Player.PlayerListener {
    final ShoutcastradioActivity this$0;
    final AudioItem val$a;

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem item) {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onResult(AsyncResult asyncResult) {
        ShoutcastradioActivity.access$3100(this$0, val$a, asyncResult);
    }

    @Override
    public final void onError(String detailMessage, int errorCode) {
        // Only the messages of error codes -3 and -1 are kept.
        if (errorCode == -3 || errorCode == -1) {
            // Other error codes are ignored, so lastErrorMessage keeps whatever message was stored
            // before.
            this$0.lastErrorMessage = detailMessage;
        }
    }
}

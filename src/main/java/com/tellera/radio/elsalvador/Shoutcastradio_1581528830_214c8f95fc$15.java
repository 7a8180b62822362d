/*
 * Player listener tied to one outer instance and one audio item, which hands each result, together
 * with that item, to an outer static helper.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528830_214c8f95fc$15 implements AsyncCallbacks.PlayerListener
{
    /* synthetic */ final Shoutcastradio_1581528830_214c8f95fc this$0;
    /* synthetic */ final AudioItem val$audioItem;

    Shoutcastradio_1581528830_214c8f95fc$15(final Shoutcastradio_1581528830_214c8f95fc this$0, final AudioItem val$audioItem) {
        this.this$0 = this$0;
        this.val$audioItem = val$audioItem;
    }

    @Override
    public final void onResult(final AsyncResult asyncResult) {
        Shoutcastradio_1581528830_214c8f95fc.access$3100(this.this$0, this.val$audioItem, asyncResult);
    }

    @Override
    public final void onError(final String message, final int mCurState) {
        // Only error states -3 and -1 store the message in errorMessage; any other state leaves it
        // unchanged.
        if (mCurState == -3 || mCurState == -1) {
            this.this$0.errorMessage = message;
        }
    }
}

/*
 * Listens for player results for one audio item and hands each result, together with that item, to
 * the outer activity; errors are filtered before any message is stored.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_7a9a6e4437$15 implements AsyncCallbacks.PlayerListener {
    final Shoutcastradio_1581528833_7a9a6e4437 this$0;
    final AudioItem srcItem;

    Shoutcastradio_1581528833_7a9a6e4437$15(final Shoutcastradio_1581528833_7a9a6e4437 _this, final AudioItem audioItem) {
        this.this$0 = _this;
        this.srcItem = audioItem;
    }

    @Override
    public final void onResult(final AsyncResult anyResult) {
        Shoutcastradio_1581528833_7a9a6e4437.access$3100(this.this$0, this.srcItem, anyResult);
    }

    @Override
    public final void onError(final String errorMsg, final int code) {
        // only codes -3 and -1 update the stored message
        if (code == -3 || code == -1) {
            this.this$0.errorMessage = errorMsg;
        }
    }
}

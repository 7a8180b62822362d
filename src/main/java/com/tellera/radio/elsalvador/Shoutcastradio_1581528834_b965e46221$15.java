/*
 * Forwards a player result for one AudioItem to access$3100 on the outer instance, and on error
 * keeps the message only for result codes -3 and -1.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_b965e46221$15
implements AsyncCallbacks.PlayerListener {
    final Shoutcastradio_1581528834_b965e46221 outer;
    final AudioItem item;

    Shoutcastradio_1581528834_b965e46221$15(Shoutcastradio_1581528834_b965e46221 shoutcastradio_1581528834_b965e46221, AudioItem item) {
        this.outer = shoutcastradio_1581528834_b965e46221;
        this.item = item;
    }

    @Override
    public final void onResult(AsyncResult result) {
        Shoutcastradio_1581528834_b965e46221.access$3100(this.outer, this.item, result);
    }

    @Override
    public final void onError(String message, int resultCode) {
        // Other result codes are ignored, leaving errorMessage as it was.
        if (resultCode == -3 || resultCode == -1) {
            this.outer.errorMessage = message;
        }
    }
}

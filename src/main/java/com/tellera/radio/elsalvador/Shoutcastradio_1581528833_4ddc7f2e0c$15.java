/*
 * Bridges a player callback back to the activity: a result is handed, with the captured item, to
 * the activity's track-result handler, and only error codes -3 and -1 leave a trace, as the
 * activity's last error message.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528833_4ddc7f2e0c$15 implements AsyncCallbacks.PlayerListener {
    final Shoutcastradio_1581528833_4ddc7f2e0c activity;
    final AudioItem mediaItem;

    Shoutcastradio_1581528833_4ddc7f2e0c$15(final Shoutcastradio_1581528833_4ddc7f2e0c this$0, final AudioItem mediaItem) {
        this.activity = this$0;
        this.mediaItem = mediaItem;
    }

    @Override
    public final void onResult(final AsyncResult result) {
        Shoutcastradio_1581528833_4ddc7f2e0c.handleTrackResult(this.activity, this.mediaItem, result);
    }

    @Override
    public final void onError(final String message, final int errorCode) {
        // Any other code, such as 0 or -2, is ignored.
        switch (errorCode) {
            case -3:
            case -1: {
                this.activity.lastErrorMessage = message;
            }
            default: {
            }
        }
    }
}

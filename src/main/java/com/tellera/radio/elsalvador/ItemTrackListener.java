/*
 * Player listener for one item. Results go straight to the owner's static handleTrackResult.
 * Errors are kept in the owner's lastErrorMessage only for types -3 and -1.
 */
package com.tellera.radio.elsalvador;

final class ItemTrackListener implements AsyncCallbacks.PlayerListener {
    final AudioItem item;
    final Shoutcastradio_1581528833_8b0c65042e owner;

    ItemTrackListener(final Shoutcastradio_1581528833_8b0c65042e owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(final AsyncResult result) {
        Shoutcastradio_1581528833_8b0c65042e.handleTrackResult(owner, item, result);
    }

    @Override
    public final void onError(final String message, final int errorType) {
        // Any other error type is dropped, so lastErrorMessage keeps its earlier value.
        if ((errorType == -3) || (errorType == -1)) {
            owner.lastErrorMessage = message;
        }
    }
}

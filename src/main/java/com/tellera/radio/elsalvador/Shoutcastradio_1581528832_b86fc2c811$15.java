/*
 * Passes a player's asynchronous result to the owning activity together with the audio item this
 * listener was made for, and keeps an error message only for two specific codes, ignoring every
 * other error.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528832_b86fc2c811$15 implements AsyncCallbacks.PlayerListener {
    final Shoutcastradio_1581528832_b86fc2c811 owner;
    final AudioItem item;

    Shoutcastradio_1581528832_b86fc2c811$15(Shoutcastradio_1581528832_b86fc2c811 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(AsyncResult result) {
        owner.handleAudioResult(this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // only codes -3 and -1 carry a message worth keeping
        if (code == -3 || code == -1) {
            owner.lastErrorMessage = message;
        }
    }
}

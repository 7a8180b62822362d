package com.tellera.radio.elsalvador;

/**
 * Receives the lookup result for an audio item and keeps the message of errors -1 and -3.
 */
final class RadioActivity$15 implements AsyncCallbacks.PlayerListener {
    final RadioActivity owner;
    final AudioItem item;

    RadioActivity$15(RadioActivity activity,
                                            AudioItem item) {
        owner = activity;
        this.item = item;
    }

    @Override
    public final void onResult(AsyncResult asyncresult) {
        RadioActivity.onTrackResult(owner, item, asyncresult);
    }

    @Override
    public final void onError(String s, int i) {
        // Other error codes are dropped and leave lastErrorMessage unchanged.
        if (i == -3 || i == -1)
            owner.lastErrorMessage = s;
    }

}

/*
 * Passes each player result for one AudioItem to the owner's static handleItemResult and records
 * some error messages on the owner.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_e3ad376952_ItemTrackListener
implements AsyncCallbacks.PlayerListener {
    final AudioItem item;
    final Shoutcastradio_1581528836_e3ad376952 owner;

    Shoutcastradio_1581528836_e3ad376952_ItemTrackListener(Shoutcastradio_1581528836_e3ad376952 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(AsyncResult result) {
        Shoutcastradio_1581528836_e3ad376952.handleItemResult(this.owner, this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 update lastErrorMessage; any other code is ignored.
        if (code == -3 || code == -1) {
            this.owner.lastErrorMessage = message;
        }
    }
}

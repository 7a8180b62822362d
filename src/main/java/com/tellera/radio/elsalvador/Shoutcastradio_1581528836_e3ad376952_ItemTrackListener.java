package com.tellera.radio.elsalvador;

/**
 * Hands player results to the owner and records error text for statuses -3 and -1.
 */
final class Shoutcastradio_1581528836_e3ad376952_ItemTrackListener
implements AsyncCallbacks.PlayerListener {
    final AudioItem item;
    final Shoutcastradio_1581528836_e3ad376952 owner;

    Shoutcastradio_1581528836_e3ad376952_ItemTrackListener(Shoutcastradio_1581528836_e3ad376952 shoutcastradio_1581528836_e3ad376952, AudioItem audioItem) {
        this.owner = shoutcastradio_1581528836_e3ad376952;
        this.item = audioItem;
    }

    @Override
    public final void onResult(AsyncResult asyncResult) {
        Shoutcastradio_1581528836_e3ad376952.handleItemResult(this.owner, this.item, asyncResult);
    }

    @Override
    public final void onError(String string2, int n2) {
        // Only these two statuses store the message. All other statuses are ignored.
        if (n2 == -3 || n2 == -1) {
            this.owner.lastErrorMessage = string2;
        }
    }
}

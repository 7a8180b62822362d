/*
 * Passes a player callback for one AudioItem back to its owning
 * Shoutcastradio_1581528831_6d2d154644. Results go to the owner's static handleTrackResult
 * together with the item, and an error with code -3 or -1 stores the reported url in the owner's
 * errorUrl. Other error codes are dropped.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528831_6d2d154644$15 implements AsyncCallbacks.PlayerListener {

    final AudioItem item;

    Shoutcastradio_1581528831_6d2d154644$15(Shoutcastradio_1581528831_6d2d154644 shoutcastradio_1581528831_6d2d154644, AudioItem audioItem) {
        this.outer = shoutcastradio_1581528831_6d2d154644;
        this.item = audioItem;
    }

    @Override
    public final void onResult(AsyncResult result) {
        Shoutcastradio_1581528831_6d2d154644.handleTrackResult(this.outer, this.item, result);
    }

    @Override
    public final void onError(String url, int error) {
        // Only status codes -3 and -1 record the reported source.
        if (error == -3 || error == -1) {
            this.outer.errorUrl = url;
        }
    }
    
    final Shoutcastradio_1581528831_6d2d154644 outer;
}

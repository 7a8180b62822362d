/*
 * Player listener tied to an owner and an AudioItem. A result is passed, together with the item,
 * to the owner's access$3100. An error message is stored in owner.trackErrorMessage only for
 * status codes -3 and -1; other codes are ignored.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_ee06ea172e$15 implements AsyncCallbacks.PlayerListener {
    final Shoutcastradio_1581528836_ee06ea172e owner;
    final AudioItem item;

    Shoutcastradio_1581528836_ee06ea172e$15(Shoutcastradio_1581528836_ee06ea172e owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(AsyncResult trackInfo) {
        Shoutcastradio_1581528836_ee06ea172e.access$3100(owner, item, trackInfo);
    }

    @Override
    public final void onError(String value, int status) {
        if ((status == -3) || (status == -1)) {
            owner.trackErrorMessage = value;
        }
    }
}

/*
 * A player callback bound to one owner and one AudioItem. Results are passed with the item to an
 * owner method, and errors only record their message in owner.lastError for codes -3 and -1.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528830_db6a442051$15 implements AsyncCallbacks.PlayerListener {
    final Shoutcastradio_1581528830_db6a442051 owner;
    final AudioItem item;

    Shoutcastradio_1581528830_db6a442051$15(Shoutcastradio_1581528830_db6a442051 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onResult(AsyncResult result) {
       Shoutcastradio_1581528830_db6a442051.access$3100(this.owner, this.item, result);
    }

    @Override
    public void onError(String error, int errno) {
       // Any other error code is dropped without changing the owner's state.
       if((errno == -3) || (errno == -1)){
          this.owner.lastError = error;
       }
    }
}

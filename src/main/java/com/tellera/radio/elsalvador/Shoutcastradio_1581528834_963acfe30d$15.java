/*
 * Listens to media player events for one AudioItem: each result goes with that item to the outer
 * instance's processMediaPlayerResult, and an error updates statusMessage only when extra is -3 or
 * -1, other errors being ignored.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528834_963acfe30d$15 implements AsyncCallbacks.PlayerListener {
    @Override
    public final void onError(final String msg, final int extra) {
        if (extra == -3 || extra == -1) {
            outer.statusMessage = msg;
        }
    }

    @Override
    public final void onResult(final AsyncResult result) {
        outer.processMediaPlayerResult(item, result);
    }

    final Shoutcastradio_1581528834_963acfe30d outer;

    Shoutcastradio_1581528834_963acfe30d$15(Shoutcastradio_1581528834_963acfe30d outer, AudioItem item) {
	    this.outer = outer;
	    this.item = item;
    }

    final AudioItem item;

}

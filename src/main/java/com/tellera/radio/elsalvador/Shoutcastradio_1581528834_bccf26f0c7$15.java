/*
 * Passes the result of loading an audio item, together with that item, to access$3100 on the outer
 * Shoutcastradio_1581528834_bccf26f0c7. For error codes -3 or -1 it stores the source URL on the
 * outer object.
 */
package com.tellera.radio.elsalvador;

/**
 * Listener for the result and status of loading an audio item.
 */
final class Shoutcastradio_1581528834_bccf26f0c7$15 implements AsyncCallbacks.PlayerListener {

    final Shoutcastradio_1581528834_bccf26f0c7 outer;

    final AudioItem item;
    
    Shoutcastradio_1581528834_bccf26f0c7$15(
    		final Shoutcastradio_1581528834_bccf26f0c7 outer, 
    		final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(final AsyncResult result) {
        Shoutcastradio_1581528834_bccf26f0c7.access$3100(outer, item, result);
    }

    @Override
    public final void onError(final String sourceUrl, final int what) {
        // Any other error code leaves outer.sourceUrl unchanged.
        if (what == -3 || what == -1)
            outer.sourceUrl = sourceUrl;
    }
    
}

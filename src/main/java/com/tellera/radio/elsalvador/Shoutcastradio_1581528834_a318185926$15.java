package com.tellera.radio.elsalvador;

/**
 * The Class Shoutcastradio_1581528834_a318185926$15.
 */
final class Shoutcastradio_1581528834_a318185926$15 implements AsyncCallbacks.PlayerListener {

    /** The owner. */
    final Shoutcastradio_1581528834_a318185926 owner;

    /** The item. */
    final AudioItem    item;

    /**
     * Instantiates a new shoutcastradio_1581528834_a318185926$15.
     * 
     * @param owner the owner
     * @param item the item
     */
    Shoutcastradio_1581528834_a318185926$15(final Shoutcastradio_1581528834_a318185926 owner,
            final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tellera.radio.elsalvador.AsyncCallbacks.PlayerListener#onResult(com.tellera.radio
     * .elsalvador.AsyncResult)
     */
    @Override
    public final void onResult(final AsyncResult result) {
        Shoutcastradio_1581528834_a318185926.access$3100(owner, item, result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tellera.radio.elsalvador.AsyncCallbacks.PlayerListener#onError(java.lang.String
     * , int)
     */
    @Override
    public final void onError(final String filename, final int focusChange) {
        // Only these two values record the filename. Any other value leaves the last recorded
        // interruptedFilename in place.
        if (focusChange == -3
                || focusChange == -1) {
            // Kept on the owner so the interrupted file can be identified after this listener
            // returns.
            owner.interruptedFilename = filename;
        }
    }
}

package com.tellera.radio.elsalvador;

import android.widget.Toast;

/**
 * The Class Shoutcastradio_1581528834_a318185926$18.
 */
final class Shoutcastradio_1581528834_a318185926$18 implements Runnable {

    /** The owner. */
    final Shoutcastradio_1581528834_a318185926 owner;

    /**
     * Instantiates a new shoutcastradio_1581528834_a318185926$18.
     * 
     * @param owner the owner
     */
    Shoutcastradio_1581528834_a318185926$18(final Shoutcastradio_1581528834_a318185926 owner) {
        this.owner = owner;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Dialog 3 is the progress dialog.
        owner.removeDialog(3);
        // The owner serves as the Context for the toast.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();

    }

}

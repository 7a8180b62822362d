package com.tellera.radio.elsalvador;

/**
 * The Class Shoutcastradio_1581528834_a318185926$17.
 */
final class Shoutcastradio_1581528834_a318185926$17 implements Runnable {

    /** The owner. */
    final Shoutcastradio_1581528834_a318185926 owner;

    /** The item. */
    final AudioItem    item;

    /**
     * Instantiates a new shoutcastradio_1581528834_a318185926$17.
     * 
     * @param owner the owner
     * @param item the item
     */
    Shoutcastradio_1581528834_a318185926$17(final Shoutcastradio_1581528834_a318185926 owner,
            final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Dialog 3 is the progress dialog, dialog 2 shows the track info.
        owner.removeDialog(3);
        Shoutcastradio_1581528834_a318185926.access$5200(owner);
        // Runs before the fields are filled and before trackInfoShown is true, the reverse of the
        // order in $16.
        Shoutcastradio_1581528834_a318185926.access$5400(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoDetails = "";
        owner.trackInfoNotes = "";
        owner.trackInfoDescription = item.description;
        Shoutcastradio_1581528834_a318185926.access$5000(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}

package com.tellera.radio.elsalvador;

/**
 * The Class Shoutcastradio_1581528834_a318185926$16.
 */
final class Shoutcastradio_1581528834_a318185926$16 implements TrackInfoCallback {

    /** The owner. */
    final Shoutcastradio_1581528834_a318185926 owner;

    /** The item. */
    final AudioItem    item;

    /**
     * Instantiates a new shoutcastradio_1581528834_a318185926$16.
     * 
     * @param owner the owner
     * @param item the item
     */
    Shoutcastradio_1581528834_a318185926$16(final Shoutcastradio_1581528834_a318185926 owner,
            final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tellera.radio.elsalvador.TrackInfoCallback#onTrackInfo(com.tellera
     * .radio.elsalvador.TrackInfo)
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is the progress dialog, dialog 2 shows the track info.
        owner.removeDialog(3);
        Shoutcastradio_1581528834_a318185926.access$5200(owner);
        owner.trackInfoTitle = item.title;
        // A null trackInfo still shows the dialog, with artist, album and details blanked to empty
        // strings rather than left null.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoDetails = trackInfo.genre;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoDetails = "";
        }
        // Notes are always cleared, whatever trackInfo holds.
        owner.trackInfoNotes = "";
        owner.trackInfoDescription = item.description;
        Shoutcastradio_1581528834_a318185926.access$5000(owner);
        // Set before access$5400 runs. The $17 path calls access$5400 before any field is filled.
        owner.trackInfoShown = true;
        Shoutcastradio_1581528834_a318185926.access$5400(owner);
        owner.showDialog(2);
    }
}

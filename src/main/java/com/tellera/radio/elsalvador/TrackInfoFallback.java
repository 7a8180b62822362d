/*
 * Runnable that shows track info built only from the AudioItem: it removes dialog 3, stops the
 * lookup and prepares the dialog. It fills title and description from the item, leaves the other
 * fields blank, applies them and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class TrackInfoFallback implements Runnable {
    final Shoutcastradio_1581528835_8f7d72e943 owner;
    final AudioItem item;

    TrackInfoFallback(Shoutcastradio_1581528835_8f7d72e943 owner,
                      AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Shoutcastradio_1581528835_8f7d72e943.stopTrackInfoLookup(owner);
        Shoutcastradio_1581528835_8f7d72e943.prepareTrackInfoDialog(owner);
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackDescription = item.description;
        Shoutcastradio_1581528835_8f7d72e943.applyTrackInfo(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}

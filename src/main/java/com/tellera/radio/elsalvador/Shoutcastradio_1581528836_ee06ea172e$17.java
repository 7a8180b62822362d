/*
 * Shows dialog 2 for an AudioItem with empty track details. It removes dialog 3, takes the
 * selected title and description from the item, clears title, artist, album and comment, and marks
 * the track info as loaded. Unlike the track-info callback, it calls access$5400 before filling
 * these fields rather than after.
 */
package com.tellera.radio.elsalvador;

final class Shoutcastradio_1581528836_ee06ea172e$17 implements Runnable {
    final Shoutcastradio_1581528836_ee06ea172e owner;
    final AudioItem item;

    Shoutcastradio_1581528836_ee06ea172e$17(Shoutcastradio_1581528836_ee06ea172e owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Shoutcastradio_1581528836_ee06ea172e.access$5200(owner);
        Shoutcastradio_1581528836_ee06ea172e.access$5400(owner);
        owner.selectedTitle = item.title;
        owner.trackTitle = "";
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackComment = "";
        owner.selectedDescription = item.description;
        Shoutcastradio_1581528836_ee06ea172e.access$5000(owner);
        owner.trackInfoLoaded = true;
        owner.showDialog(2);
    }
}

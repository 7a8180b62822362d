/*
 * Runnable that fills the owning activity's info fields with only the AudioItem's title and URL
 * and blanks artist, title, album and comment. It then sets trackInfoShown and shows dialog 2,
 * after first removing dialog 3.
 */
package com.tellera.radio.elsalvador;

final class ResetTrackRunnable implements Runnable
    {
        final Shoutcastradio_1581528831_391889a6b5 owner;
        final AudioItem audioItem;

        ResetTrackRunnable(Shoutcastradio_1581528831_391889a6b5 activity, AudioItem audioitem) {
            owner = activity;
            audioItem = audioitem;
        }
        @Override
        public final void run() {
            owner.removeDialog(3);
            Shoutcastradio_1581528831_391889a6b5.access$5200(owner);
            // Here access$5400 runs before the info fields are set, whereas TrackInfoHandler calls
            // it after them.
            Shoutcastradio_1581528831_391889a6b5.access$5400(owner);
            owner.infoName = audioItem.title;
            owner.infoArtist = "";
            owner.infoTitle = "";
            owner.infoAlbum = "";
            owner.infoComment = "";
            owner.infoUrl = audioItem.url;
            Shoutcastradio_1581528831_391889a6b5.access$5000(owner);
            owner.trackInfoShown = true;
            owner.showDialog(2);
        }
    }

/*
 * Track info callback that removes dialog 3, then copies the AudioItem's title and URL plus the
 * received artist, title and album into the owning activity's info fields. It then sets
 * trackInfoShown and shows dialog 2.
 */
package com.tellera.radio.elsalvador;

final class TrackInfoHandler implements TrackInfoCallback
    {
        final Shoutcastradio_1581528831_391889a6b5 owner;
        final AudioItem audioItem;
        TrackInfoHandler(Shoutcastradio_1581528831_391889a6b5 activity, AudioItem audioitem) {
            owner = activity;
            audioItem = audioitem;
        }
        @Override
        public final void onTrackInfo(TrackInfo trackinfo)
        {
            owner.removeDialog(3);
            Shoutcastradio_1581528831_391889a6b5.access$5200(owner);
            owner.infoName = audioItem.title;
            // A null TrackInfo still opens the dialog, with artist, title and album left blank;
            // the comment field is blanked in both cases.
            if(trackinfo != null)
            {
                owner.infoArtist = trackinfo.artist;
                owner.infoTitle = trackinfo.title;
                owner.infoAlbum = trackinfo.album;
            } else
            {
                owner.infoArtist = "";
                owner.infoTitle = "";
                owner.infoAlbum = "";
            }
            owner.infoComment = "";
            owner.infoUrl = audioItem.url;
            Shoutcastradio_1581528831_391889a6b5.access$5000(owner);
            owner.trackInfoShown = true;
            // Called only after all fields and the flag are set, so it sees the new values.
            Shoutcastradio_1581528831_391889a6b5.access$5400(owner);
            owner.showDialog(2);
        }
    }

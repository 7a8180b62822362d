/*
 * Player listener bound to one AudioItem that forwards each result, paired with that item, to the
 * owning activity's access$3100. On error it records the message in lastError for some codes and
 * ignores the rest.
 */
package com.tellera.radio.elsalvador;

final class TrackListenerHandler implements AsyncCallbacks.PlayerListener {
        final Shoutcastradio_1581528831_391889a6b5 owner;
        final AudioItem audioItem;
        TrackListenerHandler(Shoutcastradio_1581528831_391889a6b5 activity, AudioItem audioitem) {
            owner = activity;
            audioItem = audioitem;
        }
        @Override
        public final void onResult(AsyncResult asyncresult) {
            Shoutcastradio_1581528831_391889a6b5.access$3100(owner, audioItem, asyncresult);
        }
        @Override
        public final void onError(String s, int i) {
            // Only codes -3 and -1 keep the message.
            if(i == -3 || i == -1)
            {
                owner.lastError = s;
            }
        }
    }

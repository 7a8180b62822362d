/*
 * Player callback that passes a ready AsyncResult to handlePlayerReady with the owner and item; on
 * error it records the class name in playerClassName only for player types -3 and -1.
 */
package com.tellera.radio.elsalvador;

final class TrackPlayerListener implements AsyncCallbacks.PlayerListener {
    final Shoutcastradio_1581528835_8f7d72e943 owner;
    final AudioItem item;

    TrackPlayerListener(Shoutcastradio_1581528835_8f7d72e943 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(AsyncResult trackPlayer) {
        Shoutcastradio_1581528835_8f7d72e943.handlePlayerReady(owner, item, trackPlayer);
    }

    @Override
    public final void onError(final String className, final int playerType) {
        if (playerType == -3 || playerType == -1) owner.playerClassName = className;
    }
}

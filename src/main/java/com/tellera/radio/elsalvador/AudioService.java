package com.tellera.radio.elsalvador;

/**
 * Keeps the playlist the playlist services hand over when they have loaded or expanded one.
 */
public class AudioService {
    private static volatile Playlist playlist;

    public static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    public static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }
}

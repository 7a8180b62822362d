package com.tellera.radio.elsalvador;

/** Told of each change of a cache item's status. */
public interface StatusListener {
    void onStatusChanged(String key, CacheItem.DownloadStatus status);
}

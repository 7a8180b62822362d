package com.tellera.radio.elsalvador;

/**
 * One entry of an AudioCacheMap: where its file is, how far its download got, its status, and
 * whether the file was downloaded whole.
 */
public class CacheItem {
    public enum DownloadStatus { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    String path = "";
    DownloadStatus status = DownloadStatus.READY;
    int progress;
    boolean downloaded;

    /** What a cache gives for a key it does not hold. */
    static CacheItem empty() {
        return new CacheItem();
    }
}

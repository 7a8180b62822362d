/*
 * Declares what bound clients can ask of the audio cache: per-key progress, status and completion
 * updates, starting a download from a URI with autoplay options, and naming the current file.
 */
package com.tellera.radio.elsalvador;

import android.app.PendingIntent;

/** What AudioCacheService offers its bound clients. */
public interface AudioCacheApi {
    void setItemProgress(String key, int progress);

    void setItemProgressStatus(String key, int progress, CacheItem.DownloadStatus status);

    void setItemStatus(String key, CacheItem.DownloadStatus status);

    void setItemComplete(String key, boolean complete);

    boolean download(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    void setCurrentFile(String fileName);
}

/*
 * Keeps entries in an access-ordered LinkedHashMap guarded by the map's own monitor. Every setter
 * goes through entry, so writing a new key can evict the least recently used entry and delete its
 * file. Reading an unknown key gives a fresh CacheItem that is not stored. writeTo saves entries
 * in iteration order and readFrom puts them back in that order, so a reloaded map keeps its use
 * order.
 */
package com.tellera.radio.elsalvador;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * CacheItems by key (the audio's URI), least recently used first. Past its size the eldest entry
 * is dropped and its file deleted, which the DeleteListener hears of. Files lie in the directory
 * AudioCacheService sets. Saved as a JSON array of items, eldest first.
 */
public class AudioCacheMap {
    /**
     * Called once for each evicted entry whose path named a regular file; result is what
     * File.delete returned.
     */
    public interface DeleteListener {
        void onDeleted(String key, String path, boolean result);
    }

    /**
     * With size 0, each put is evicted right after it is made, so this map never keeps an entry.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);
    /**
     * Shared by every map: setDirectory changes where createPath puts files for all of them.
     */
    private static String directory = "";

    /**
     * setStatus tells it only of real changes, and calls it while holding the map's lock; null
     * tells no one.
     */
    StatusListener statusListener;
    DeleteListener deleteListener;
    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(int maxSize, DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        // Access order: get and put move a key to the end, so the eldest entry is the least
        // recently used one. hasEntry uses containsKey, which leaves the order alone.
        this.items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Checked after each insertion; for example, with maxSize 2, putting a third key
                // makes the size 3 and removes the eldest entry.
                if (size() <= maxSize) {
                    return false;
                }
                File file = new File(eldest.getValue().path);
                // The file is deleted and the listener told only when the path names a regular
                // file; otherwise the entry is dropped without notice.
                if (file.isFile()) {
                    boolean deleted = file.delete();
                    if (AudioCacheMap.this.deleteListener != null) {
                        AudioCacheMap.this.deleteListener.onDeleted(eldest.getKey(), file.getPath(), deleted);
                    }
                }
                return true;
            }
        };
    }

    static void setDirectory(String path) {
        directory = path;
    }

    String getDirectory() {
        return directory;
    }

    /** A path in the directory named after the key: its hash, then its last segment. */
    String createPath(String key) {
        // Characters other than letters, digits, dot, underscore and dash become underscores, so
        // "my song.mp3" gives "my_song.mp3". The hex hashCode prefix gives two URIs with the same
        // last segment different paths unless their hashes collide.
        String name = Uri.parse(key).getLastPathSegment();
        name = (name == null ? "audio" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
        return new File(directory, Integer.toHexString(key.hashCode()) + "_" + name).getPath();
    }

    /** Where FileDownloader writes the key's file until it is whole. */
    synchronized String getTempPath(String key) {
        String path = getPath(key);
        return path.isEmpty() ? "" : path + ".part";
    }

    synchronized boolean hasEntry(String key) {
        return items.containsKey(key);
    }

    synchronized CacheItem getItem(String key) {
        // The empty item is not stored, so setting its fields changes nothing in the map.
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    synchronized CacheItem.DownloadStatus getStatus(String key) {
        return getItem(key).status;
    }

    synchronized boolean isCached(String key) {
        return getItem(key).downloaded;
    }

    synchronized String getPath(String key) {
        return getItem(key).path;
    }

    /** The key's entry, added when missing. */
    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    synchronized void setPath(String key, String path) {
        entry(key).path = path;
    }

    synchronized void setDownloaded(String key, boolean downloaded) {
        entry(key).downloaded = downloaded;
    }

    synchronized void setProgress(String key, int progress) {
        entry(key).progress = progress;
    }

    synchronized void setStatus(String key, CacheItem.DownloadStatus status) {
        CacheItem item = entry(key);
        if (item.status != status) {
            item.status = status;
            if (statusListener != null) {
                statusListener.onStatusChanged(key, status);
            }
        }
    }

    synchronized void setProgressAndStatus(String key, int progress, CacheItem.DownloadStatus status) {
        setProgress(key, progress);
        setStatus(key, status);
    }

    /** Takes in the other map's entries; they win over entries of the same keys. */
    void mergeFrom(AudioCacheMap other) {
        Map<String, CacheItem> entries;
        // Copies under the other map's lock, then inserts under this one's, never holding both.
        // Afterwards both maps share the same CacheItem objects, and each inserted key can evict
        // an entry here and delete its file.
        synchronized (other) {
            entries = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            items.putAll(entries);
        }
    }

    void writeTo(File file) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        // Entries are taken eldest first while holding the lock; the file is written after the
        // lock is released.
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                array.put(new JSONObject().put("key", entry.getKey()).put("path", item.path)
                        .put("status", item.status.name()).put("progress", item.progress)
                        .put("downloaded", item.downloaded));
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static AudioCacheMap readFrom(File file) throws IOException, JSONException {
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        JSONArray array = new JSONArray(new String(data, StandardCharsets.UTF_8));
        // Built with the default size and no delete listener. If the file holds more entries than
        // that size, the eldest are evicted during reading and their files deleted. An unknown
        // status name makes valueOf throw IllegalArgumentException.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            CacheItem item = map.entry(object.getString("key"));
            item.path = object.getString("path");
            item.status = CacheItem.DownloadStatus.valueOf(object.getString("status"));
            item.progress = object.getInt("progress");
            item.downloaded = object.getBoolean("downloaded");
        }
        return map;
    }
}

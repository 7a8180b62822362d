/*
 * Android service that keeps an in-memory map of cached audio downloads for one active cache file,
 * and coordinates separate helper services that download files and save, load and update cache
 * files. Each helper reports back through local broadcasts. Requests arrive as start intents or
 * through the AudioCacheApi methods; a download starts FileDownloader and puts this service in the
 * foreground. The four inner receivers turn the helpers' reports into status changes on the map
 * and into AudioCache broadcasts for the rest of the app. Maps are shared by file name through a
 * static registry, so code holding only a name can reach them. A counter plus a set of pending
 * keys decide when the last download has ended; at that point the map is saved if it changed and
 * the notification is removed.
 */
package com.tellera.radio.elsalvador;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheApi {
    /**
     * Registry of maps by cache file name. It is static, so it outlives any one service instance.
     * It stays null until registerCacheMap first creates it, which is why every reader checks for
     * null first.
     */
    private static Map<String, AudioCacheMap> cacheMaps = null;
    /**
     * Counts showForeground calls and DOWNLOADING reports not yet matched by the end of a pending
     * download. At 0 the service saves if needed and leaves the foreground.
     */
    private int activeDownloads;
    /**
     * Set in onCreate and used to push progress updates onto the foreground notification.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private StatusListener statusListener;
    /**
     * The four receivers are created and registered in onCreate, and unregistered and nulled in
     * onDestroy; the null checks there keep a receiver from being registered twice.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Keys whose download was started here, or seen beginning, and whose end has not yet been
     * handled. The set is created on first add and set back to null whenever it empties, so null
     * means no pending keys; go through isPending and addPendingDownload rather than touching it
     * directly.
     */
    private Set<String> pendingDownloads;
    /**
     * Set in onCreate. All broadcasts sent and received by this class go through it, so they stay
     * inside the app process.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * lastChangeTime is stamped on each status change and after a load or merge. lastSaveTime
     * takes saveStartTime when a save succeeds. All three hold System.currentTimeMillis values and
     * are compared by hasUnsavedChanges.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    private long saveStartTime;
    /**
     * Name of the file a save or load is running for, or empty when none. startSaving and loadFile
     * refuse a second run for the same name. The saver's results, and the loader's cancel,
     * not-found and error results, are acted on only when their file name matches.
     */
    private String savingFilename;
    private String loadingFilename;
    /**
     * Cache file whose map is in cache; empty until setCurrentFile picks one. It is sent with each
     * download request so the downloader's reports can be matched back to it.
     */
    private String currentFilename = "";
    /**
     * Cleared by loadFile and by the saver receiver; while non-empty it is loaded as soon as a
     * running save ends.
     */
    private String queuedFilename = "";
    /**
     * Given to each map this service activates as its delete listener. A successful delete becomes
     * a DELETED broadcast; a failed one becomes an error broadcast whose message names the path.
     * It is declared before cache because Java runs field initializers in textual order, and
     * cache's initializer passes it in.
     */
    private AudioCacheMap.DeleteListener mapCallback = (fromKey, path, result) -> {
        if (result) {
            AudioCacheService.this.broadcastDeleted(fromKey, path);
        } else {
            AudioCacheService.this.broadcastErrorMessage(fromKey, AudioCacheService.this.getString(R.string.unable_to_delete_file, path));
        }
    };
    /**
     * Active map, built with the default size when the instance is constructed. cacheListener is
     * declared below and is still null at this point, which is why onCreate attaches it
     * afterwards. The map is replaced by activateFile and by a merge, and set to null in
     * onDestroy, so every public method checks it for null.
     */
    private AudioCacheMap cache = new AudioCacheMap(getDefaultCacheSize(), this.mapCallback);
    /**
     * Installed as the status listener of whichever map is active. It stamps lastChangeTime, which
     * keeps hasUnsavedChanges true until the next successful save. It also sends STATUS_CHANGE
     * with the status's enum name and the key, then forwards the change to statusListener if one
     * is set.
     */
    private StatusListener cacheListener = (key, status) -> {
        AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.elsalvador.extra.STATUS", status.name());
        intent.putExtra("com.tellera.radio.elsalvador.extra.FILE", key);
        AudioCacheService.this.localBroadcastManager.sendBroadcast(intent);
        if (AudioCacheService.this.statusListener != null) {
            AudioCacheService.this.statusListener.onStatusChanged(key, status);
        }
    };

    /**
     * Size passed to every map this service creates.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    /**
     * Counts the start of a download begun here and makes the service foreground with the download
     * notification. Repeated calls reuse the same id, so there is one notification however many
     * downloads run. Each call needs a matching decrement when the download ends, or the code that
     * calls stopForeground is never reached.
     */
    private void showForeground(Notification notification) {
        this.activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Stores the map for a file name or, given a null map, removes it; a null or empty name is
     * ignored. Example: registerCacheMap("a.cache", m) makes getCacheMap("a.cache") return m, and
     * registerCacheMap("a.cache", null) makes it return null again.
     */
    public static void registerCacheMap(String filename, AudioCacheMap map) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        if (cacheMaps == null) {
            cacheMaps = new ConcurrentHashMap<>();
        }
        if (cacheMaps != null) {
            if (map != null) {
                cacheMaps.put(filename, map);
            } else {
                cacheMaps.remove(filename);
            }
        }
    }

    /**
     * Returns null for a null or empty name, before any registration, or when nothing is
     * registered under the name.
     */
    public static AudioCacheMap getCacheMap(String filename) {
        if (filename != null && filename.length() > 0 && cacheMaps != null) {
            return cacheMaps.get(filename);
        }
        return null;
    }

    /**
     * Records in the private "AudioCacheService" preferences that a cache file must not be merged
     * again, under "notfound_" plus its name, for example "notfound_old.cache". mergeAndDelete
     * reads this flag. apply writes to disk in the background but updates the in-memory
     * preferences at once, so the flag is seen immediately.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean("notfound_" + filename, true);
                editor.apply();
            }
        }
    }

    /**
     * Handles reports from FileDownloader. A report is taken into the active map only when it was
     * tagged with the current cache file name or its key already has an entry here. A DOWNLOADED
     * report tagged with another file name is also handed to AudioCacheUpdater, so that file
     * records it.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent downloaderIntent) {
            PendingIntent autoplayIntent;
            String action = downloaderIntent.getAction();
            String audioCacheFilename = downloaderIntent.getStringExtra("com.tellera.radio.elsalvador.extra.AUDIO_CACHE_FILENAME");
            // Compares the file name the download was started with against the current one; a
            // download started before a file switch no longer matches.
            boolean isCurrentFile = audioCacheFilename != null && audioCacheFilename.equals(AudioCacheService.this.currentFilename);
            String fromUri;
            if ("com.tellera.radio.elsalvador.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                fromUri = downloaderIntent.getStringExtra("com.tellera.radio.elsalvador.extra.FROM_URI");
                // A key that is not yet pending is a download not counted by showForeground, so it
                // is counted here. A key already pending was counted when it started, and adding
                // it to the set again changes nothing. This branch does not return, but none of
                // the later action checks can match.
                if (fromUri != null && fromUri.length() > 0 && (isCurrentFile || AudioCacheService.this.cache.hasEntry(fromUri))) {
                    String path = downloaderIntent.getStringExtra("com.tellera.radio.elsalvador.extra.TO_PATH");
                    AudioCacheService.this.cache.setStatus(fromUri, CacheItem.DownloadStatus.DOWNLOADING);
                    if (!AudioCacheService.this.isPending(fromUri)) {
                        AudioCacheService.this.activeDownloads++;
                    }
                    AudioCacheService.this.addPendingDownload(fromUri);
                    Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction("com.tellera.radio.elsalvador.AudioCache.broadcast.DOWNLOADING");
                    downloadingIntent.addCategory("android.intent.category.DEFAULT");
                    downloadingIntent.putExtra("com.tellera.radio.elsalvador.extra.FROM_URI", fromUri);
                    downloadingIntent.putExtra("com.tellera.radio.elsalvador.extra.TO_PATH", path);
                    AudioCacheService.this.localBroadcastManager.sendBroadcast(downloadingIntent);
                }
            }
            // DOWNLOADED has two separate parts: bookkeeping on the active map when the report
            // belongs to it, then a hand-off to the updater when the report was tagged with
            // another file.
            if ("com.tellera.radio.elsalvador.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                fromUri = downloaderIntent.getStringExtra("com.tellera.radio.elsalvador.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrentFile || AudioCacheService.this.cache.hasEntry(fromUri)) {
                        String path = downloaderIntent.getStringExtra("com.tellera.radio.elsalvador.extra.TO_PATH");
                        // Marks the item complete, then moves its status to DOWNLOADED.
                        AudioCacheService.this.cache.setDownloaded(fromUri, true);
                        AudioCacheService.this.cache.setStatus(fromUri, CacheItem.DownloadStatus.DOWNLOADED);
                        // Autoplay runs only if the report carries both the flag and a
                        // PendingIntent. A cancelled PendingIntent is ignored, so the rest of the
                        // bookkeeping still runs.
                        if (downloaderIntent.getBooleanExtra("com.tellera.radio.elsalvador.extra.AUTOPLAY", false) && (autoplayIntent = downloaderIntent.getParcelableExtra("com.tellera.radio.elsalvador.extra.AUTOPLAY_INTENT")) != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                        // Whether this end comes off the counter is decided before the key leaves
                        // the set, because isPending reads that set. A report for the current file
                        // counts even when its key is not in the set.
                        boolean pending = false;
                        if (isCurrentFile || AudioCacheService.this.isPending(fromUri)) {
                            pending = true;
                        }
                        // The key is removed whether or not it was counted, and the set is dropped
                        // once it is empty.
                        if (AudioCacheService.this.pendingDownloads != null) {
                            AudioCacheService.this.pendingDownloads.remove(fromUri);
                            if (AudioCacheService.this.pendingDownloads.isEmpty()) {
                                AudioCacheService.this.pendingDownloads = null;
                            }
                        }
                        AudioCacheService.this.broadcastDownloaded(fromUri, path);
                        // When the last counted download ends, the counter is pinned at zero, the
                        // map is saved if it changed since the last successful save, and the
                        // notification is removed. Example: two downloads started here give 2; the
                        // first DOWNLOADED brings it to 1 and keeps the notification; the second
                        // brings it to 0 and saves.
                        if (pending) {
                            AudioCacheService.this.activeDownloads--;
                            if (AudioCacheService.this.activeDownloads <= 0) {
                                AudioCacheService.this.activeDownloads = 0;
                                AudioCacheService.this.saveIfChanged();
                                AudioCacheService.this.stopForeground(true);
                            }
                        }
                    }
                    if (!isCurrentFile) {
                        // The download belongs to another cache file, let the updater record it there
                        String path = downloaderIntent.getStringExtra("com.tellera.radio.elsalvador.extra.TO_PATH");
                        // The report is passed on only if the file name, key and path are all
                        // non-empty. All of the downloader's extras, including the autoplay ones,
                        // are copied first. Then the file name, KEY and PATH extras are set; KEY
                        // and PATH are the names AudioCacheUpdaterReceiver reads from the
                        // updater's reports.
                        if (audioCacheFilename != null && !audioCacheFilename.isEmpty() && fromUri != null && !fromUri.isEmpty() && path != null && !path.isEmpty()) {
                            Intent intent = new Intent("com.tellera.radio.elsalvador.AudioCacheUpdater.action.SET_DOWNLOADED", null, AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);
                            if (downloaderIntent != null) {
                                intent.putExtras(downloaderIntent.getExtras());
                            }
                            intent.putExtra("com.tellera.radio.elsalvador.extra.AUDIO_CACHE_FILENAME", audioCacheFilename);
                            intent.putExtra("com.tellera.radio.elsalvador.extra.KEY", fromUri);
                            intent.putExtra("com.tellera.radio.elsalvador.extra.PATH", path);
                            // ContextCompat uses startForegroundService on Android 8.0 and later.
                            // That call obliges the started service to call startForeground soon
                            // after it starts.
                            ContextCompat.startForegroundService(AudioCacheService.this, intent);
                        }
                    }
                }
                return;
            }
            // Progress reports only update the shared notification; they leave the map, the
            // pending set and the counter untouched.
            if ("com.tellera.radio.elsalvador.FileDownloader.broadcast.PROGRESS".equals(action)) {
                fromUri = downloaderIntent.getStringExtra("com.tellera.radio.elsalvador.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (isCurrentFile || AudioCacheService.this.cache.hasEntry(fromUri))) {
                    long progressBytes = downloaderIntent.getLongExtra("com.tellera.radio.elsalvador.extra.PROGRESS_BYTES", 0L);
                    long totalBytes = downloaderIntent.getLongExtra("com.tellera.radio.elsalvador.extra.TOTAL_BYTES", 0L);
                    String path = downloaderIntent.getStringExtra("com.tellera.radio.elsalvador.extra.TO_PATH");
                    String filename = "";
                    if (path != null) {
                        // keep only the part after the last slash or backslash
                        filename = path;
                        // Example: for "/data/audio/a.mp3" the last '/' is at index 11, so the
                        // text becomes "a.mp3". A backslash is searched for only when there is no
                        // forward slash. A path with neither is shown whole, and a null path gives
                        // empty text.
                        int lastSlash = filename.lastIndexOf(0x2F);
                        if (lastSlash < 0) {
                            lastSlash = filename.lastIndexOf(0x5C);
                        }
                        if (lastSlash >= 0) {
                            lastSlash++;
                            filename = filename.substring(lastSlash);
                        }
                    }
                    // Reuses the builder that showForeground displayed and notifies under the same
                    // id. This updates the foreground notification itself instead of adding a
                    // second one. The total and current byte counts become the bar's maximum and
                    // position.
                    NotificationCompat.Builder notificationBuilder = AudioCacheService.this.getNotificationBuilder();
                    Notification notification = notificationBuilder.setContentText(filename).setProgress((int) totalBytes, (int) progressBytes, false).build();
                    AudioCacheService.this.notificationManager.notify(R.id.audio_download_notification, notification);
                }
                return;
            }
            // Same end bookkeeping as DOWNLOADED, except that the key leaves the set only when
            // this end is counted. No item is marked complete and no DOWNLOADED broadcast is sent.
            if ("com.tellera.radio.elsalvador.FileDownloader.broadcast.CANCELLED".equals(action)) {
                fromUri = downloaderIntent.getStringExtra("com.tellera.radio.elsalvador.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (isCurrentFile || AudioCacheService.this.cache.hasEntry(fromUri))) {
                    AudioCacheService.this.cache.setStatus(fromUri, CacheItem.DownloadStatus.CANCELLED);
                    boolean pending = false;
                    if (isCurrentFile || AudioCacheService.this.isPending(fromUri)) {
                        pending = true;
                    }
                    if (pending) {
                        if (AudioCacheService.this.pendingDownloads != null) {
                            AudioCacheService.this.pendingDownloads.remove(fromUri);
                            if (AudioCacheService.this.pendingDownloads.isEmpty()) {
                                AudioCacheService.this.pendingDownloads = null;
                            }
                        }
                        AudioCacheService.this.activeDownloads--;
                        if (AudioCacheService.this.activeDownloads <= 0) {
                            AudioCacheService.this.activeDownloads = 0;
                            AudioCacheService.this.saveIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                }
                return;
            }
            if ("com.tellera.radio.elsalvador.FileDownloader.broadcast.ERROR".equals(action)) {
                fromUri = downloaderIntent.getStringExtra("com.tellera.radio.elsalvador.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (isCurrentFile || AudioCacheService.this.cache.hasEntry(fromUri))) {
                    AudioCacheService.this.cache.setStatus(fromUri, CacheItem.DownloadStatus.ERROR);
                    // A non-empty message from the downloader is forwarded in an ERROR broadcast;
                    // without one, broadcastError sends a generic one.
                    String errorMessage = downloaderIntent.getStringExtra("com.tellera.radio.elsalvador.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Intent errorIntent = new Intent();
                        errorIntent.setAction("com.tellera.radio.elsalvador.AudioCache.broadcast.ERROR");
                        errorIntent.addCategory("android.intent.category.DEFAULT");
                        errorIntent.putExtra("com.tellera.radio.elsalvador.extra.FILE", errorMessage);
                        AudioCacheService.this.localBroadcastManager.sendBroadcast(errorIntent);
                    } else {
                        AudioCacheService.this.broadcastError();
                    }
                    // From here the end bookkeeping is the same as for CANCELLED.
                    boolean pending = false;
                    if (isCurrentFile || AudioCacheService.this.isPending(fromUri)) {
                        pending = true;
                    }
                    if (pending) {
                        if (AudioCacheService.this.pendingDownloads != null) {
                            AudioCacheService.this.pendingDownloads.remove(fromUri);
                            if (AudioCacheService.this.pendingDownloads.isEmpty()) {
                                AudioCacheService.this.pendingDownloads = null;
                            }
                        }
                        AudioCacheService.this.activeDownloads--;
                        if (AudioCacheService.this.activeDownloads <= 0) {
                            AudioCacheService.this.activeDownloads = 0;
                            AudioCacheService.this.saveIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the active map under the current file name only if it changed after the last
     * successful save. With no current file, startSaving does nothing because the name is empty.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            startSaving(this.currentFilename, this.cache);
        }
    }

    // true when the cache changed after it was last saved
    private boolean hasUnsavedChanges() {
        // Example: a change at 1000 and a save started at 1200 that succeeds give lastSaveTime
        // 1200, so nothing is unsaved. A change at 1250, even one made during that save, makes the
        // map unsaved again. Both values start at 0, so before any change nothing counts as
        // unsaved.
        return this.lastChangeTime > this.lastSaveTime;
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder holding this service.
        return new LocalBinder<>(this);
    }

    @Override // android.app.Service, android.content.ComponentCallbacks
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind instead of onBind when a client binds again
        // after all clients have unbound.
        return true;
    }

    @Override // android.app.Service
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    @Override //android.app.Service
    public void onCreate() {
        super.onCreate();
        // The broadcast manager must exist before the receivers below are registered and before
        // any broadcast is sent.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        ConnectivityUtils.init(this);
        // Sets, for all maps, a folder named "audio" inside the app's cache directory as the place
        // for cached files. This happens before any download can ask for a path.
        AudioCacheMap.setDirectory(new File(getCacheDir(), "audio").getPath());
        this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0. The id "audio_cache" must match the
        // one used in getNotificationBuilder. Low importance, with no lights, vibration, badge or
        // lock-screen content, keeps the download notice quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // The field initializer has already built a map, so this only replaces one that is null or
        // AudioCacheMap.EMPTY.
        if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap(getDefaultCacheSize(), this.mapCallback);
        }
        // Attached here because cacheListener did not exist yet when the initializer built the
        // map.
        this.cache.statusListener = this.cacheListener;
        // Each filter lists only one helper's result actions, so each receiver sees only the
        // reports it handles.
        if (this.downloaderReceiver == null) {
            IntentFilter intent = new IntentFilter();
            intent.addAction("com.tellera.radio.elsalvador.FileDownloader.broadcast.DOWNLOADED");
            intent.addAction("com.tellera.radio.elsalvador.FileDownloader.broadcast.DOWNLOADING");
            intent.addAction("com.tellera.radio.elsalvador.FileDownloader.broadcast.PROGRESS");
            intent.addAction("com.tellera.radio.elsalvador.FileDownloader.broadcast.CANCELLED");
            intent.addAction("com.tellera.radio.elsalvador.FileDownloader.broadcast.ERROR");
            intent.addCategory("android.intent.category.DEFAULT");
            this.downloaderReceiver = new FileDownloaderReceiver();
            if (this.downloaderReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.downloaderReceiver, intent);
            }
        }
        if (this.saverReceiver == null) {
            IntentFilter intent = new IntentFilter();
            intent.addAction("com.tellera.radio.elsalvador.AudioCacheSaver.broadcast.SAVED");
            intent.addAction("com.tellera.radio.elsalvador.AudioCacheSaver.broadcast.CANCELLED");
            intent.addAction("com.tellera.radio.elsalvador.AudioCacheSaver.broadcast.ERROR");
            intent.addCategory("android.intent.category.DEFAULT");
            this.saverReceiver = new AudioCacheSaverReceiver();
            if (this.saverReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.saverReceiver, intent);
                // Resetting the in-progress names to empty lets startSaving and loadFile start a
                // run for any non-empty name.
                this.savingFilename = "";
            }
        }
        if (this.loaderReceiver == null) {
            IntentFilter intent = new IntentFilter();
            intent.addAction("com.tellera.radio.elsalvador.AudioCacheLoader.broadcast.LOADED");
            intent.addAction("com.tellera.radio.elsalvador.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intent.addAction("com.tellera.radio.elsalvador.AudioCacheLoader.broadcast.CANCELLED");
            intent.addAction("com.tellera.radio.elsalvador.AudioCacheLoader.broadcast.ERROR");
            intent.addCategory("android.intent.category.DEFAULT");
            this.loaderReceiver = new AudioCacheLoaderReceiver();
            if (this.loaderReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.loaderReceiver, intent);
                this.loadingFilename = "";
            }
        }
        if (this.updaterReceiver == null) {
            IntentFilter intent = new IntentFilter();
            intent.addAction("com.tellera.radio.elsalvador.AudioCacheUpdater.broadcast.SAVED");
            intent.addAction("com.tellera.radio.elsalvador.AudioCacheUpdater.broadcast.CANCELLED");
            intent.addAction("com.tellera.radio.elsalvador.AudioCacheUpdater.broadcast.ERROR");
            intent.addCategory("android.intent.category.DEFAULT");
            this.updaterReceiver = new AudioCacheUpdaterReceiver();
            if (this.updaterReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.updaterReceiver, intent);
            }
        }
    }

    @Override // android.app.Service
    public void onDestroy() {
        // Receivers are unregistered first, so results still arriving from helpers no longer reach
        // this instance.
        if (this.downloaderReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.savingFilename = "";
        }
        if (this.loaderReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loadingFilename = "";
        }
        if (this.updaterReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.updaterReceiver);
            this.updaterReceiver = null;
        }
        // The final save runs after the receivers are gone, so its result is not handled here. It
        // must run before cache is cleared, because startSaving needs the map.
        saveIfChanged();
        // The map may still be held in the static registry; detaching both listeners stops it from
        // calling back into this destroyed service.
        if (this.cache != null) {
            this.cache.statusListener = null;
            this.cache.deleteListener = null;
        }
        this.cache = null;
        super.onDestroy();
    }

    /**
     * Every branch returns START_NOT_STICKY. The intent's action must not be null.
     */
    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.tellera.radio.elsalvador.AudioCache.action.START")) {
            return START_NOT_STICKY;
        }
        // Without a FILENAME extra, the current file is saved. With ONLY_IF_CHANGED true, the save
        // is skipped unless hasUnsavedChanges is true. With the flag false or absent, the save
        // always starts, unless startSaving finds the name empty or already being saved.
        if (action.equals("com.tellera.radio.elsalvador.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.tellera.radio.elsalvador.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && this.currentFilename != null && this.currentFilename.length() > 0) {
                filename = this.currentFilename;
            }
            if (!intent.getBooleanExtra("com.tellera.radio.elsalvador.extra.ONLY_IF_CHANGED", false) || hasUnsavedChanges()) {
                saveCache(filename);
                return START_NOT_STICKY;
            }
            return START_NOT_STICKY;
        } else if (action.equals("com.tellera.radio.elsalvador.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.tellera.radio.elsalvador.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && this.currentFilename != null && this.currentFilename.length() > 0) {
                filename = this.currentFilename;
            }
            loadFile(filename);
            return START_NOT_STICKY;
        } else {
            if (!action.equals("com.tellera.radio.elsalvador.AudioCache.action.SET_ITEM")) {
                // Unpacks the same options that download takes; its boolean result is not reported
                // back to the sender.
                if (action.equals("com.tellera.radio.elsalvador.AudioCache.action.DOWNLOAD")) {
                    String fromUri = intent.getStringExtra("com.tellera.radio.elsalvador.extra.FROM_URI");
                    boolean overwrite = intent.getBooleanExtra("com.tellera.radio.elsalvador.extra.OVERWRITE", false);
                    boolean autoplay = intent.getBooleanExtra("com.tellera.radio.elsalvador.extra.AUTOPLAY", false);
                    PendingIntent autoplayIntent = intent.getParcelableExtra("com.tellera.radio.elsalvador.extra.AUTOPLAY_INTENT");
                    download(fromUri, overwrite, autoplay, autoplayIntent);
                    return START_NOT_STICKY;
                } else if (action.equals("com.tellera.radio.elsalvador.AudioCache.action.DELETE")) {
                    String fromUri = intent.getStringExtra("com.tellera.radio.elsalvador.extra.FROM_URI");
                    deleteCachedFile(fromUri);
                    return START_NOT_STICKY;
                } else {
                    return START_NOT_STICKY;
                }
            }
            return START_NOT_STICKY;
        }
    }

    /**
     * Creates the set on first use. Adding a key that is already present leaves the set unchanged,
     * so each key appears once.
     */
    private void addPendingDownload(String key) {
        if (this.pendingDownloads == null) {
            this.pendingDownloads = new ArraySet<String>();
        }
        this.pendingDownloads.add(key);
    }

    /**
     * False for a null key or when nothing is pending.
     */
    final boolean isPending(String key) {
        return (this.pendingDownloads != null) && (key != null) && this.pendingDownloads.contains(key);
    }

    /**
     * Handles results from AudioCacheUpdater, which receives DOWNLOADED reports tagged with
     * another cache file. An end is counted only for a key that is still pending. A download
     * already ended by its DOWNLOADED report has left the set, so it is not taken off the counter
     * twice.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PendingIntent autoplayIntent;
            boolean pending;
            String action = intent.getAction();
            if ("com.tellera.radio.elsalvador.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String fromUri = intent.getStringExtra("com.tellera.radio.elsalvador.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    String path = intent.getStringExtra("com.tellera.radio.elsalvador.extra.PATH");

                    // Autoplay fires only if this report carries both the flag and a
                    // PendingIntent; a cancelled one is ignored.
                    if (intent.getBooleanExtra("com.tellera.radio.elsalvador.extra.AUTOPLAY", false) && (autoplayIntent = intent.getParcelableExtra("com.tellera.radio.elsalvador.extra.AUTOPLAY_INTENT")) != null) {
                        try {
                            autoplayIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                        }
                    }

                    pending = false;
                    if (AudioCacheService.this.isPending(fromUri)) {
                        pending = true;
                    }
                    if (pending) {
                        if (AudioCacheService.this.pendingDownloads != null) {
                            AudioCacheService.this.pendingDownloads.remove(fromUri);
                            if (AudioCacheService.this.pendingDownloads.isEmpty()) {
                                AudioCacheService.this.pendingDownloads = null;
                            }
                        }
                    }
                    // The DOWNLOADED broadcast goes out whether or not the key was pending, and
                    // before the counter check, so listeners hear of the file even when this end
                    // triggers the final save.
                    AudioCacheService.this.broadcastDownloaded(fromUri, path);
                    if (pending) {
                        AudioCacheService.this.activeDownloads -= 1;
                        if (AudioCacheService.this.activeDownloads <= 0) {
                            AudioCacheService.this.activeDownloads = 0;
                            AudioCacheService.this.saveIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                }
            } else if ("com.tellera.radio.elsalvador.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                // A cancel or error from the updater only ends the pending bookkeeping for that
                // key. The active map is left untouched because the item belongs to another file.
                String fromUri = intent.getStringExtra("com.tellera.radio.elsalvador.extra.KEY");
                if (fromUri != null && fromUri.length() > 0 && AudioCacheService.this.isPending(fromUri)) {
                    if (AudioCacheService.this.pendingDownloads != null) {
                        AudioCacheService.this.pendingDownloads.remove(fromUri);
                        if (AudioCacheService.this.pendingDownloads.isEmpty()) {
                            AudioCacheService.this.pendingDownloads = null;
                        }
                    }
                    AudioCacheService.this.activeDownloads = AudioCacheService.this.activeDownloads - 1;
                    if (AudioCacheService.this.activeDownloads <= 0) {
                        AudioCacheService.this.activeDownloads = 0;
                        AudioCacheService.this.saveIfChanged();
                        AudioCacheService.this.stopForeground(true);
                    }
                }
            } else if ("com.tellera.radio.elsalvador.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.tellera.radio.elsalvador.extra.KEY");
                if (fromUri != null && fromUri.length() > 0 && AudioCacheService.this.isPending(fromUri)) {
                    if (AudioCacheService.this.pendingDownloads != null) {
                        AudioCacheService.this.pendingDownloads.remove(fromUri);
                        if (AudioCacheService.this.pendingDownloads.isEmpty()) {
                            AudioCacheService.this.pendingDownloads = null;
                        }
                    }
                    AudioCacheService.this.activeDownloads = AudioCacheService.this.activeDownloads - 1;
                    if (AudioCacheService.this.activeDownloads <= 0) {
                        AudioCacheService.this.activeDownloads = 0;
                        AudioCacheService.this.saveIfChanged();
                        AudioCacheService.this.stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Saves the active map under the given name; unlike saveIfChanged, it does not check for
     * changes.
     */
    private void saveCache(String filename) {
        startSaving(filename, this.cache);
    }

    /**
     * Built once and kept, so showForeground and the progress updates change one shared builder;
     * text and progress set by one call stay until the next call overwrites them. Only-alert-once
     * keeps each progress update from alerting again. Ongoing keeps the user from swiping the
     * notice away while downloads run.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (this.notificationBuilder == null) {
            this.notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory("service")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);

        }
        return this.notificationBuilder;
    }

    /**
     * The saver intent carries only the name, so the map is first made reachable under that name
     * through getCacheMap. A name whose save is still running is skipped. saveStartTime is stamped
     * before the saver starts, so a change made during the save leaves lastChangeTime later than
     * the lastSaveTime a success will set.
     */
    private void startSaving(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0 && map != null && !filename.equals(this.savingFilename)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            registerCacheMap(filename, map);
            intent.putExtra("com.tellera.radio.elsalvador.extra.FILENAME", filename);
            this.savingFilename = filename;
            this.saveStartTime = System.currentTimeMillis();
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Starts loading the given cache file unless it is already being loaded.
     * @param filename cache file name
     */
    final void loadFile(String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(this.loadingFilename)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.tellera.radio.elsalvador.extra.FILENAME", filename);
            this.loadingFilename = filename;
            // The loader runs as a plain started service; its outcome comes back through
            // AudioCacheLoaderReceiver, where loadingFilename is cleared again.
            startService(intent);
            // A queued load of this same file is now running, so the queue is emptied.
            if (filename.equals(this.queuedFilename)) {
                this.queuedFilename = "";
            }
        }
    }

    /**
     * These four AudioCacheApi setters forward to the active map and do nothing once onDestroy has
     * cleared it.
     */
    @Override
    public final void setItemProgress(String key, int progress) {
        if (this.cache != null) {
            this.cache.setProgress(key, progress);
        }
    }

    @Override
    public final void setItemProgressStatus(String key, int progress, CacheItem.DownloadStatus status) {
        if (this.cache != null) {
            this.cache.setProgressAndStatus(key, progress, status);
        }
    }

    @Override
    public final void setItemStatus(String key, CacheItem.DownloadStatus status) {
        if (this.cache != null) {
            this.cache.setStatus(key, status);
        }
    }

    @Override
    public final void setItemComplete(String key, boolean complete) {
        if (this.cache != null) {
            this.cache.setDownloaded(key, complete);
        }
    }

    /**
     * Returns true when the key is already pending, when it is cached and its file is on disk, or
     * when a download was just started. Returns false with no map, an empty key, or no network. A
     * cached entry whose file is missing falls through to a fresh download, and so does any key
     * when overwrite is set.
     */
    @Override
    public final boolean download(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        if (isPending(fromUri)) {
            return true;
        }
        if (this.cache == null || fromUri == null || fromUri.length() <= 0) {
            return false;
        }
        if (!overwrite && this.cache.isCached(fromUri)) {
            String path = this.cache.getPath(fromUri);
            File imageFile = new File(path);
            if (imageFile.exists()) {
                this.cache.setStatus(fromUri, CacheItem.DownloadStatus.READY);
                broadcastAlreadyInCache(fromUri, path);
                return true;
            }
        }
        // Connectivity is checked after the cache, so a file already on disk is still reported
        // while offline.
        if (!ConnectivityUtils.isConnected()) {
            return false;
        }
        // The status goes to QUEUED before the downloader starts; DOWNLOADING follows when the
        // downloader reports it.
        this.cache.setStatus(fromUri, CacheItem.DownloadStatus.QUEUED);
        // The directory is created on every call; mkdirs only returns false when the directory
        // already exists.
        File fileDir = new File(this.cache.getDirectory());
        fileDir.mkdirs();
        // A new path is created and stored for the key, and the stored path is the one the
        // downloader is told to write to.
        String tempPath = this.cache.createPath(fromUri);
        this.cache.setPath(fromUri, tempPath);
        Intent tdlIntent = new Intent(this, FileDownloader.class);
        tdlIntent.putExtra("com.tellera.radio.elsalvador.extra.FROM_URI", fromUri);
        tdlIntent.putExtra("com.tellera.radio.elsalvador.extra.TO_PATH", this.cache.getPath(fromUri));
        tdlIntent.putExtra("com.tellera.radio.elsalvador.extra.ACCEPT_HEADER", "audio/*");
        tdlIntent.putExtra("com.tellera.radio.elsalvador.extra.AUTOPLAY", autoplay);
        // The current file name goes with the request and comes back in the downloader's reports.
        // FileDownloaderReceiver uses it to tell this file's downloads from those started under
        // another file.
        tdlIntent.putExtra("com.tellera.radio.elsalvador.extra.AUDIO_CACHE_FILENAME", this.currentFilename);
        tdlIntent.putExtra("com.tellera.radio.elsalvador.extra.TIMESTAMP", System.currentTimeMillis());
        if (autoplayIntent != null) {
            tdlIntent.putExtra("com.tellera.radio.elsalvador.extra.AUTOPLAY_INTENT", autoplayIntent);
        }
        tdlIntent.putExtra("com.tellera.radio.elsalvador.extra.OVERWRITE", false);
        ArrayList<String> mimes = new ArrayList<>();
        mimes.add("text/html");
        // Responses typed text/html are listed as unacceptable, next to an Accept header asking
        // for audio.
        tdlIntent.putStringArrayListExtra("com.tellera.radio.elsalvador.extra.UNACCEPTABLE_MIME_TYPES", mimes);
        // The service goes foreground, and the counter goes up, before the downloader is started.
        // Marking the key pending afterwards stops its DOWNLOADING report from counting it a
        // second time, and makes a repeat download call return early.
        showForeground(getNotificationBuilder().setContentText("").build());
        startService(tdlIntent);
        addPendingDownload(fromUri);
        return true;
    }

    /**
     * Answers a download request for a file already on disk, with the same FROM_URI and TO_PATH
     * extras as DOWNLOADED.
     */
    private void broadcastAlreadyInCache(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.elsalvador.extra.FROM_URI", key);
        intent.putExtra("com.tellera.radio.elsalvador.extra.TO_PATH", path);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent both for downloads finished into the active map and for ones the updater recorded in
     * another file.
     */
    final void broadcastDownloaded(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.elsalvador.extra.FROM_URI", key);
        intent.putExtra("com.tellera.radio.elsalvador.extra.TO_PATH", path);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent after an ordinary load of the current file, and after a merge.
     */
    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.elsalvador.extra.FILENAME", filename);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent by the map's delete listener and by deleteCachedFile after a successful delete.
     */
    final void broadcastDeleted(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.elsalvador.extra.FROM_URI", key);
        intent.putExtra("com.tellera.radio.elsalvador.extra.TO_PATH", path);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent for both a cancelled load and a cancelled save; the name tells which file, not which
     * kind of operation.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.elsalvador.extra.FILENAME", filename);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic error with an empty FILE extra, used when no message is available.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.elsalvador.extra.FILE", "");
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Error that carries a message; both callers here pass the item's key as filename.
     */
    final void broadcastErrorMessage(String filename, String message) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.elsalvador.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.tellera.radio.elsalvador.extra.FILE", filename);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * With no registered map for the file, a load is started and a map is registered meanwhile: with
     * merge set the active one, so that its entries are kept, else a fresh empty one. When the load
     * finishes, LOADED calls this again with merge set to true.
     */
    private void activateFile(String filename, boolean merge) {
        AudioCacheMap newCache = getCacheMap(filename);
        if (newCache == null) {
            if (!merge || this.cache == null) {
                this.cache = new AudioCacheMap(getDefaultCacheSize(), this.mapCallback);
            }
            // The status listener is set again because the map may be a fresh one.
            this.cache.statusListener = this.cacheListener;
            // Registering before loadFile lets getCacheMap find this map while the load runs.
            registerCacheMap(filename, this.cache);
            loadFile(filename);
        } else {
            // A registered map may have been built elsewhere or detached by onDestroy, so both
            // listeners are attached before it becomes active.
            newCache.deleteListener = this.mapCallback;
            newCache.statusListener = this.cacheListener;
            // The active map is never merged into itself. Example: after a switch to "b", a fresh
            // map is registered for "b" and its load starts. If the loaded map is later registered
            // under "b" in its place, the LOADED call passes merge true and the entries added to
            // the fresh map meanwhile go into the loaded one.
            if (merge && this.cache != null && newCache != this.cache) {
                newCache.mergeFrom(this.cache);
            }
            this.cache = newCache;
        }
        // Set in both branches, even when the load has only just been started.
        this.currentFilename = filename;
    }

    /**
     * fileName must not be null, and an empty one is ignored. Switching between two named files
     * saves the old map under its name, then activates the new file without merging, so one file's
     * entries do not carry over to another. The first file chosen is activated with merge, keeping
     * entries gathered before any file was set. With no active map, nothing is saved and the file
     * is simply activated.
     */
    @Override
    public final void setCurrentFile(String fileName) {
        if (fileName.length() > 0) {
            if (this.cache != null) {
                if (fileName.equals(this.currentFilename)) {
                    return;
                }
                if (this.currentFilename == null || this.currentFilename.length() <= 0) {
                    activateFile(fileName, true);
                    return;
                }
                registerCacheMap(this.currentFilename, this.cache);
                saveCache(this.currentFilename);
            }
            activateFile(fileName, false);
        }
    }

    /**
     * Plain download: no overwrite and no autoplay.
     */
    public final boolean downloadFile(String fromUri) {
        return download(fromUri, false, false, null);
    }

    /**
     * Only a QUEUED or DOWNLOADING item gets a cancel request, tagged with the current file name
     * like the download was. Nothing here changes the item's status; it moves only when a
     * CANCELLED report arrives through FileDownloaderReceiver.
     */
    public final void cancelDownload(String fromUri) {
        if (this.cache == null || fromUri == null || fromUri.length() <= 0) {
            return;
        }

        CacheItem.DownloadStatus itemStatus = this.cache.getStatus(fromUri);
        if (itemStatus == CacheItem.DownloadStatus.QUEUED || itemStatus == CacheItem.DownloadStatus.DOWNLOADING) {
            Intent intent = new Intent("com.tellera.radio.elsalvador.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.tellera.radio.elsalvador.extra.FROM_URI", fromUri);
            intent.putExtra("com.tellera.radio.elsalvador.extra.TIMESTAMP", System.currentTimeMillis());
            intent.putExtra("com.tellera.radio.elsalvador.extra.AUDIO_CACHE_FILENAME", this.currentFilename);
            startService(intent);
        }
    }

    /**
     * Returns false with no map, an empty key, no network, or an item that is not cached;
     * otherwise returns true, even though an existing file is deleted later on a background task.
     * A file already gone from disk is only marked not downloaded, and an empty stored path leaves
     * the item unchanged.
     */
    public final boolean deleteCachedFile(String fromUri) {
        if (this.cache == null || fromUri == null || fromUri.length() <= 0 || !ConnectivityUtils.isConnected()) {
            return false;
        }

        if (this.cache.isCached(fromUri)) {
            String path = this.cache.getPath(fromUri);
            if (path != null && path.length() > 0) {
                final File file = new File(path);
                if (file.exists()) {
                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public void onDeleted(boolean result) {
                            // The callback may run after onDestroy has cleared the map, so it
                            // stops there.
                            if (AudioCacheService.this.cache == null) {
                                return;
                            }
                            if (result) {
                                // The entry is kept but reset to not downloaded with status READY,
                                // so the file can be fetched again.
                                AudioCacheService.this.cache.setDownloaded(fromUri, false);
                                AudioCacheService.this.cache.setStatus(fromUri, CacheItem.DownloadStatus.READY);
                                AudioCacheService.this.broadcastDeleted(fromUri, path);
                            } else {
                                AudioCacheService.this.broadcastErrorMessage(fromUri, AudioCacheService.this.getString(R.string.unable_to_delete_file, path));
                            }

                        }
                    }).execute(new String[]{path});
                } else {
                    this.cache.setDownloaded(fromUri, false);
                    this.cache.setStatus(fromUri, CacheItem.DownloadStatus.READY);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * These read-only lookups fall back to an empty item, false or an empty string once the map is
     * gone.
     */
    public final CacheItem getItem(String key) {
        return (this.cache != null) ? this.cache.getItem(key) : CacheItem.empty();
    }

    public final boolean hasEntry(String key) {
        return (this.cache != null) ? this.cache.hasEntry(key) : false;
    }

    public final boolean isCached(String fromUri) {
        return (this.cache != null) ? this.cache.isCached(fromUri) : false;
    }

    public final String getFilePath(String fromUri) {
        return (this.cache != null) ? this.cache.getPath(fromUri) : "";
    }

    public final String getCacheDirectory() {
        return (this.cache != null) ? this.cache.getDirectory() : "";
    }

    public final String getTempPath(String key) {
        return (this.cache != null) ? this.cache.getTempPath(key) : "";
    }

    /**
     * Starts a load of another cache file so it can be combined with the active map and its file
     * then deleted. The outcome is handled by the MERGE_AND_DELETE branches of
     * AudioCacheLoaderReceiver. A file flagged by markNotFound, and the current file, are skipped.
     * filename must not be null.
     */
    public final void mergeAndDelete(String filename) {
        if (filename.length() > 0) {
            boolean alreadyNotFound = false;
            if (filename.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (prefs != null) {
                    alreadyNotFound = prefs.getBoolean("notfound_" + filename, false);
                }
            }
            if (!alreadyNotFound && !filename.equals(this.currentFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.tellera.radio.elsalvador.extra.FILENAME", filename);
                intent.putExtra("com.tellera.radio.elsalvador.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * Handles results from AudioCacheLoader. These come from both ordinary loads started by
     * loadFile and merge loads started by mergeAndDelete, told apart by the MERGE_AND_DELETE
     * extra.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean didMerge;
            String action = intent.getAction();
            if ("com.tellera.radio.elsalvador.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.tellera.radio.elsalvador.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    if (intent.getBooleanExtra("com.tellera.radio.elsalvador.extra.MERGE_AND_DELETE", false)) {
                        didMerge = false;
                        // Merging is skipped for the current file and when no map is registered
                        // under the loaded name.
                        if (filename != null && filename.length() > 0 && !filename.equals(AudioCacheService.this.currentFilename)) {
                            AudioCacheMap otherCache = AudioCacheService.getCacheMap(filename);
                            if (otherCache != null) {
                                if (otherCache != null) {
                                    otherCache.deleteListener = AudioCacheService.this.mapCallback;
                                    otherCache.statusListener = AudioCacheService.this.cacheListener;
                                    // mergeFrom is called on the loaded map with the active one.
                                    // The loaded map then becomes active and is registered under
                                    // the current name, so the current file now uses it.
                                    if (otherCache != AudioCacheService.this.cache && AudioCacheService.this.cache != null) {
                                        otherCache.mergeFrom(AudioCacheService.this.cache);
                                    }
                                    AudioCacheService.this.cache = otherCache;
                                    AudioCacheService.registerCacheMap(AudioCacheService.this.currentFilename, AudioCacheService.this.cache);
                                }
                                // the merged cache file is no longer needed
                                File file = AudioCacheService.this.getFileStreamPath(filename);
                                // The file is looked up in the app's private files directory and
                                // deleted on a background task whose result is ignored.
                                String paf = file.getAbsolutePath();
                                if (file.exists()) {
                                    FileDeleteTask fileDeleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public void onDeleted(boolean result) {
                                        }
                                    });
                                    fileDeleteTask.execute(paf);
                                }
                                // Flagged as not found and dropped from the registry, so
                                // mergeAndDelete will not load this file again.
                                markNotFound(AudioCacheService.this, filename);
                                if (filename != null && filename.length() > 0 && AudioCacheService.cacheMaps != null) {
                                    AudioCacheService.cacheMaps.remove(filename);
                                }
                                didMerge = true;
                            }
                        }
                        // lastChangeTime is moved so the next saveIfChanged writes the merged map
                        // under the current file; LOADED is broadcast with the merged file's name.
                        if (didMerge) {
                            AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
                            AudioCacheService.this.broadcastLoaded(filename);
                            return;
                        }
                        return;
                    } else if (filename.equals(AudioCacheService.this.currentFilename)) {
                        // A finished load of the current file becomes active here. lastChangeTime
                        // is then set, so the result counts as unsaved until the next successful
                        // save.
                        AudioCacheService.this.activateFile(filename, true);
                        if (filename.equals(AudioCacheService.this.queuedFilename)) {
                            AudioCacheService.this.queuedFilename = "";
                        }
                        AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
                        AudioCacheService.this.broadcastLoaded(filename);
                        AudioCacheService.this.loadingFilename = "";
                        return;
                    }
                    // A load for a file that is no longer current is dropped; only loadingFilename
                    // is freed, so the file can be loaded again.
                    if (filename.equals(AudioCacheService.this.loadingFilename)) {
                        AudioCacheService.this.loadingFilename = "";
                    }
                    return;
                }
                return;
            }
            if ("com.tellera.radio.elsalvador.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.tellera.radio.elsalvador.extra.FILENAME");
                // A cancel is reported only for the file being loaded, and then frees the loading
                // slot.
                if (filename != null && filename.equals(AudioCacheService.this.loadingFilename)) {
                    AudioCacheService.this.broadcastCancelled(filename);
                    AudioCacheService.this.loadingFilename = "";
                    return;
                }
                return;
            }
            if ("com.tellera.radio.elsalvador.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.tellera.radio.elsalvador.extra.FILENAME");
                // For a merge load, a missing file is flagged so it is not tried again. For an
                // ordinary load of the file being loaded, it is reported as a generic error.
                if (intent.getBooleanExtra("com.tellera.radio.elsalvador.extra.MERGE_AND_DELETE", false)) {
                    markNotFound(AudioCacheService.this, filename);
                    return;
                } else if (filename != null && filename.equals(AudioCacheService.this.loadingFilename)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loadingFilename = "";
                    return;
                } else {
                    return;
                }
            }
            if ("com.tellera.radio.elsalvador.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.tellera.radio.elsalvador.extra.FILENAME");
                // An error in a merge load is ignored and leaves the file unflagged, so a later
                // mergeAndDelete tries it again.
                if (intent.getBooleanExtra("com.tellera.radio.elsalvador.extra.MERGE_AND_DELETE", false)) {
                    return;
                }
                if (filename != null && filename.equals(AudioCacheService.this.loadingFilename)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loadingFilename = "";
                }
            }
        }
    }

    /**
     * Handles AudioCacheSaver results. Each is acted on only when its name matches savingFilename,
     * so a report for a save that another startSaving call has replaced is ignored. Every outcome
     * frees savingFilename and then starts the queued load, if one is waiting.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.tellera.radio.elsalvador.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String savedFile = intent.getStringExtra("com.tellera.radio.elsalvador.extra.FILENAME");
                if (savedFile != null && savedFile.equals(AudioCacheService.this.savingFilename)) {
                    // lastSaveTime moves only on success, to the time the save started, so a
                    // cancelled or failed save, or a change made while saving, leaves the cache
                    // counted as unsaved.
                    AudioCacheService.this.lastSaveTime = AudioCacheService.this.saveStartTime;
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.tellera.radio.elsalvador.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory("android.intent.category.DEFAULT");
                    savedIntent.putExtra("com.tellera.radio.elsalvador.extra.FILENAME", savedFile);
                    AudioCacheService.this.localBroadcastManager.sendBroadcast(savedIntent);
                    AudioCacheService.this.savingFilename = "";
                    if (AudioCacheService.this.queuedFilename != null && AudioCacheService.this.queuedFilename.length() > 0) {
                        AudioCacheService.this.loadFile(AudioCacheService.this.queuedFilename);
                        AudioCacheService.this.queuedFilename = "";
                    }
                }
            } else if ("com.tellera.radio.elsalvador.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String savedFile = intent.getStringExtra("com.tellera.radio.elsalvador.extra.FILENAME");
                // A cancel is reported without moving lastSaveTime, so the map still counts as
                // unsaved.
                if (savedFile != null && savedFile.equals(AudioCacheService.this.savingFilename)) {
                    AudioCacheService.this.broadcastCancelled(savedFile);
                    AudioCacheService.this.savingFilename = "";
                    if (AudioCacheService.this.queuedFilename != null && AudioCacheService.this.queuedFilename.length() > 0) {
                        AudioCacheService.this.loadFile(AudioCacheService.this.queuedFilename);
                        AudioCacheService.this.queuedFilename = "";
                    }
                }
            } else if ("com.tellera.radio.elsalvador.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String savedFile = intent.getStringExtra("com.tellera.radio.elsalvador.extra.FILENAME");
                // A failed save is reported as a generic error, and lastSaveTime stays where it
                // was.
                if (savedFile != null && savedFile.equals(AudioCacheService.this.savingFilename)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.savingFilename = "";
                    if (AudioCacheService.this.queuedFilename != null && AudioCacheService.this.queuedFilename.length() > 0) {
                        AudioCacheService.this.loadFile(AudioCacheService.this.queuedFilename);
                        AudioCacheService.this.queuedFilename = "";
                    }
                }
            }
        }
    }
}

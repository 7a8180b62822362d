/*
 * IntentService that loads, expands and saves a station Playlist on its single worker thread,
 * driven by LOAD, EXPAND and SAVE intent actions, and reports each outcome as a local broadcast.
 * Each status change is written to a volatile field and also to private SharedPreferences under
 * STATUS. That lets the static status queries read it from any ContextWrapper without holding the
 * service. The loaded or expanded playlist lives in a static field that EXPAND reads as its source
 * and SAVE writes out, so both need a current playlist from an earlier load, expansion or
 * setCurrentPlaylist call. CANCEL takes effect in onStartCommand by flagging whatever loader or
 * expander is running.
 */
package com.tellera.radio.elsalvador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581528830_db6a442051_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives each service instance and is reachable through getCurrentPlaylist; it
     * is replaced only by a successful load or expansion, or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    private LocalBroadcastManager broadcastManager;

    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile. Nothing in this class sets it back to false, so one CANCEL affects
     * every later intent handled by this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Kept in fields, not locals, so onStartCommand and onDestroy can reach the loader or expander
     * that onHandleIntent is currently running; playlistStorage is also replaced by each save.
     */
    private volatile Playlist.PlaylistLoader playlistStorage;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * In-memory copy of the last status, used for the STATUS extra of broadcasts and by onDestroy;
     * the static queries read the persisted copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1581528830_db6a442051_PlaylistManager() {
        super("Shoutcastradio_1581528830_db6a442051_PlaylistManager");
    }

    /**
     * MAX_AGE_MILLISECS is set to 0, which loadPlaylist treats as no age limit, so the 24-hour
     * default in onHandleIntent applies only to LOAD intents built without this extra.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_db6a442051.PlaylistManager.action.LOAD",
                null, context, Shoutcastradio_1581528830_db6a442051_PlaylistManager.class);
        intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the saved playlist, or null when the loader is cancelled or failed, the file is
     * missing, reading throws, or the copy is stale. Status ends as FRESH, STALE, NOT_FOUND or
     * ERROR_LOADING. On cancel or failure it is left unchanged, which is LOADING when called from
     * onHandleIntent.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        playlistStorage = new Playlist.PlaylistLoader();
        if (playlistStorage != null) {
            try {
                // The clock is read before load so the age is measured from when loading began,
                // not after a slow read.
                long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                if (playlistStorage.isCancelled() || playlistStorage.hasFailed()) {
                    return result;
                }

                // Stale if the saved playlist is older than maxAgeMillisecs.
                long diff = now - playlistStorage.timestamp;
                // Example: with maxAge 86400000 and a timestamp 90000000 ms old, diff exceeds the
                // limit and the result is STALE. A timestamp in the future gives diff < 0, also
                // STALE. maxAge 0 skips the test entirely.
                if (maxAgeMillisecs > 0 && (diff < 0 || diff > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    result = null;
                } else {
                    result = playlistStorage.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told of the playlist here, before onHandleIntent checks for
                    // cancellation and sends PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(result);
                }
            } catch (FileNotFoundException fnfe) {
                // A missing file gets its own status so PLAYLIST_NOT_LOADED receivers can tell it
                // apart from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Returns UNKNOWN until some status has been stored. valueOf throws IllegalArgumentException
     * for a string that is not a PlaylistStatus name, so the STATUS key should only be written
     * through putStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "com.tellera.radio.elsalvador.Shoutcastradio_1581528830_db6a442051.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * The action and broadcast names in this class start with this string, but the extra keys do
     * not.
     */
    public static String getPrefix() {
        return "com.tellera.radio.elsalvador.Shoutcastradio_1581528830_db6a442051.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading and, in isSaving, as saving, so during an expansion
     * isExpanding, isLoading and isSaving all return true.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING and an ERROR
     * broadcast, without touching storage. Otherwise the outcome is SAVED with PLAYLIST_SAVED, or
     * ERROR_SAVING after an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing playlistStorage with the save loader means onDestroy sees it; onDestroy
            // skips cancelling it while status is SAVING.
            playlistStorage = new Playlist.PlaylistLoader(playlist);
            if (playlistStorage == null) {
                return;
            }

            try {
                playlistStorage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The field is assigned before the preferences write, so broadcastError, which reads the
     * field, reports the new value as soon as setStatus returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_db6a442051.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * commit writes synchronously, so a getStatus call right after it reads the new value. Every
     * caller of setStatus runs on the onHandleIntent worker thread, not the main thread.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.tellera.radio.elsalvador.Shoutcastradio_1581528830_db6a442051.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the current status, so callers set the status first. FILENAME
     * and PLAYLIST_ID are added only when non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_db6a442051.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because every broadcast helper depends on it, and onHandleIntent runs only
        // after onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is allowed to finish; only a pending or running load is marked
        // cancelled. The expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStorage != null &&
                    (playlistStorage.isPending() || playlistStorage.isRunning())) {
                playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null &&
                (expander.isRunning() || expander.isPending()) ) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_db6a442051.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so a null or empty filename
                // shows as loading until the ERROR_LOADING below.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
                // Defaults to 24 hours.
                final long maxAge = intent.getLongExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after loading because CANCEL only flags the loader.
                    // A cancelled load returns null and has to be reported as CANCELLED_LOADING
                    // rather than PLAYLIST_NOT_LOADED.
                    if (cancelled ||
                            (playlistStorage != null && playlistStorage.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            // Broadcast that we're done.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_db6a442051.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist changes only on success, so a failed or stale load
                            // keeps the previous playlist for EXPAND and SAVE.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
                            broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                            // Send to all interested parties (local), e.g. UI Activities
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Playlist not loaded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_db6a442051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here the status is STALE, NOT_FOUND or ERROR_LOADING as set by
                        // loadPlaylist, or still LOADING if the loader failed without throwing.
                        broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);

                        // Send to all interested parties (local), e.g. UI Activities
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_db6a442051.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // With no current playlist, result stays false and the branch ends in
                // ERROR_EXPANDING with no playlist id.
                final Playlist stationSources = getCurrentPlaylist();
                boolean result = false;
                if (stationSources != null) {
                    final String playlistId = stationSources.id;
                    // Each resource id defaults to 0 when its extra is absent, and getStringArray
                    // throws Resources.NotFoundException for id 0. All four array extras are
                    // therefore needed for the expansion to run.
                    final int filesId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descrsId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int typesId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    Playlist playlist = null;

                    final String filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
                    // Saving also needs SAVE_AFTER_EXPANDING set to true. A missing FILENAME gives
                    // null, which passes this test, but savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean saveIt = !"".equals(filename) &&
                            intent.getBooleanExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Add the stations from the expansion files.
                    if (cancelled) {
                        // Because cancelled is never cleared, a CANCEL received earlier by this
                        // instance stops the expansion before it starts.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, stationSources.id);
                        return;
                    } else if (stationSources != null) {
                        // Expand from the string arrays whose resource ids came with the intent.
                        final Resources res = getResources();
                        if (res != null) {
                            // The id, title, description, author, category and cover image come
                            // from the source playlist; only the entries come from the four string
                            // arrays.
                            expander = new Playlist.PlaylistExpander(stationSources.id,
                                    stationSources.title);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesId);
                                final String[] titles = res.getStringArray(titlesId);
                                final String[] descrs = res.getStringArray(descrsId);
                                final String[] types = res.getStringArray(typesId);
                                expander.description = stationSources.description;
                                expander.author = stationSources.author;
                                expander.category = stationSources.category;
                                expander.coverImage = stationSources.coverImage;
                                playlist = expander.expand(files, titles, descrs, types).
                                        build();
                            }
                        }
                    }

                    // expand can return after cancel() was called from onStartCommand, and that
                    // case is reported as CANCELLED_EXPANDING, not as success.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (playlist == null) {
                        result = false;
                    } else {
                        result = true;
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist.
                        AudioService.onPlaylistExpanded(playlist);

                        // Broadcast
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_db6a442051.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes current, so a later SAVE or EXPAND
                            // works from it.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                            // Send to all interested parties (local), e.g. UI Activities
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Save to storage
                        if (saveIt) {
                            // The save runs after the EXPANDED broadcast, so receivers see
                            // PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save's ERROR, and
                            // status moves from EXPANDED through SAVING to SAVED.
                            savePlaylist(playlist, filename);
                        }
                    }
                }

                // result is true only after a successful expansion. A missing source, missing
                // resources or a null build all end here.
                if (!result) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, stationSources == null ? null : stationSources.id);
                }
            } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_db6a442051.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again, or replaces it with ERROR_SAVING when no
                // playlist is current or the filename is null or empty.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME"));
            } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_db6a442051.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            boolean doStop = false;
            final String action = intent.getAction();
            if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_db6a442051.PlaylistManager.action.CANCEL".equals(action)) {
                doStop = true;
                cancelled = true;
                if (playlistStorage != null) {
                    // The loader is cancelled by writing its state directly, while the expander
                    // has its own cancel().
                    playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
            }
            if (doStop) {
                // stopSelf() with no id asks to stop the service even if other intents are still
                // queued; onDestroy then cancels any pending or running work again.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

/*
 * Runs playlist jobs on the IntentService worker thread. LOAD reads a playlist file and accepts it
 * only within a maximum age, EXPAND builds a fuller playlist from four string-array resources, and
 * SAVE writes the current playlist to a file. The loaded or expanded playlist is kept in a static
 * field that EXPAND and SAVE read, so they depend on a LOAD (or setCurrentPlaylist) having run
 * first. Each step records its PlaylistStatus both in a field and in SharedPreferences, so the
 * static query helpers can answer from any component, and each step reports its outcome through
 * local broadcasts. CANCEL is handled in onStartCommand on the main thread, which is why the flags
 * and workers that onHandleIntent also uses are volatile.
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

public class Shoutcastradio_1581528836_9407f4457a_PlaylistManager
extends IntentService {
    /**
     * Extra keys for request and broadcast intents; receivers must use the same strings to read
     * the file name, playlist id and status.
     */
    private static final String DESCRIPTIONS_RES_ID_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String FILENAME_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
    private static final String FILES_RES_ID_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
    private static final String MAX_AGE_MILLISECS_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PLAYLIST_ID_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * SharedPreferences file that holds only the last status, stored under STATUS_KEY.
     */
    private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager";
    private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String STATUS_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
    private static final String STATUS_KEY = "STATUS";
    private static final String TITLES_RES_ID_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Static, so it outlives one service instance and is shared with callers of getCurrentPlaylist
     * and setCurrentPlaylist; LOAD and EXPAND replace it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set by onStartCommand on the main thread and read by onHandleIntent on the worker thread;
     * once set, it stays set for this instance.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Kept in fields so that onStartCommand and onDestroy can cancel whichever worker is running.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Mirrors the persisted status; broadcastError and the PLAYLIST_NOT_LOADED broadcast copy its
     * name into STATUS_EXTRA, so it must be set before those broadcasts go out.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1581528836_9407f4457a_PlaylistManager() {
        super("Shoutcastradio_1581528836_9407f4457a_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the age check in loadPlaylist, so the file is accepted however old
     * it is; without this extra, onHandleIntent would apply a one-day limit.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1581528836_9407f4457a_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, fileName);
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the load finished, was not cancelled and passed the age
     * check. Every other path returns null, and the status FRESH, STALE, NOT_FOUND or
     * ERROR_LOADING tells why, except for a cancelled or failed load, which leaves the status
     * unchanged.
     */
    private final Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader != null) {
            try {
                // The time is taken before the load, so the age is measured from the moment
                // loading began.
                long loadTimeMillisecs = System.currentTimeMillis();
                this.playlistLoader.load(this, fileName);
                if (!this.playlistLoader.isCancelled() && !this.playlistLoader.hasFailed()) {
                    // Example: with a one-day limit of 86400000 ms and a file stamped two hours
                    // before loading, the age is 7200000, so the playlist is FRESH; a stamp later
                    // than the load time gives a negative age and STALE.
                    long playlistAgeMillisecs = loadTimeMillisecs - this.playlistLoader.timestamp;
                    // A positive maximum age rejects playlists that are too old or dated in the future
                    if (maxAgeMillisecs <= 0L || playlistAgeMillisecs >= 0L && playlistAgeMillisecs <= maxAgeMillisecs) {
                        Playlist playlist = this.playlistLoader.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before onHandleIntent makes it
                        // current and broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                        return playlist;
                    }
                    this.setStatus(PlaylistStatus.STALE);
                    return null;
                }
                return null;
            }
            catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            }
            catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        }
        return null;
    }

    /**
     * Reads the persisted status, so any component can query it without a reference to the running
     * service. The result is UNKNOWN until setStatus first runs, and the stored name must match a
     * PlaylistStatus constant, because valueOf throws otherwise.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * Shared prefix of this service's action and broadcast strings, for building intent filters.
     */
    public static String getActionPrefix() {
        return "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.";
    }

    /**
     * A null playlist, a null or empty name, or an IOException from save all fall through to
     * ERROR_SAVING plus an ERROR broadcast; only a completed save reaches SAVED and
     * PLAYLIST_SAVED.
     */
    private final void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (this.playlistLoader == null) return;
            try {
                this.playlistLoader.save(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(fileName);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * Updates the field and the preferences together; commit writes synchronously, so getStatus in
     * another component sees the new value once this returns.
     */
    private final void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        this.saveStatus(STATUS_KEY, newStatus);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(FILENAME_EXTRA, fileName);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Both identifiers are optional and are attached only when non-null, so receivers must allow
     * either one to be absent.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(STATUS_EXTRA, this.status.name());
        if (fileName != null) {
            intent.putExtra(FILENAME_EXTRA, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }
        this.localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Like the other query helpers, this reads only the persisted status, so it works from any
     * component, not just inside the service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return Shoutcastradio_1581528836_9407f4457a_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Shoutcastradio_1581528836_9407f4457a_PlaylistManager.getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Shoutcastradio_1581528836_9407f4457a_PlaylistManager.getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor == null) return;
            editor.putString(key, playlistStatus.name());
            editor.commit();
            return;
        }
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast manager is created here, so no broadcast can be sent before onCreate has
        // run.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish, while a pending or running load is marked
        // cancelled and a pending or running expansion is cancelled.
        if (this.status != PlaylistStatus.SAVING && this.playlistLoader != null && (this.playlistLoader.isPending() || this.playlistLoader.isRunning())) {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(FILENAME_EXTRA);
                // Requests without this extra get a one-day limit (24 × 60 × 60 × 1000 = 86400000
                // ms); createLoadIntent passes 0 to turn the limit off.
                long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 86400000L);
                // A missing or empty name fails at once with ERROR_LOADING, before any loader is
                // created.
                if (fileName == null || "".equals(fileName)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }
                Playlist playlist = this.loadPlaylist(fileName, maxAgeMillisecs);
                // Cancellation is checked after loading because CANCEL arrives on the main thread
                // while the load runs; it wins even over a playlist that loaded, which is then not
                // made current.
                if (this.cancelled || this.playlistLoader != null && this.playlistLoader.isCancelled() || this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist == null) return;
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    loadedIntent.addCategory("android.intent.category.DEFAULT");
                    // The playlist becomes current before the broadcast, so receivers can fetch it
                    // with getCurrentPlaylist.
                    Shoutcastradio_1581528836_9407f4457a_PlaylistManager.setCurrentPlaylist(playlist);
                    loadedIntent.putExtra(FILENAME_EXTRA, fileName);
                    loadedIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                    this.localBroadcastManager.sendBroadcast(loadedIntent);
                    return;
                } else {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    // STATUS_EXTRA tells receivers why nothing was loaded, for example STALE or
                    // NOT_FOUND.
                    notLoadedIntent.putExtra(STATUS_EXTRA, this.status.name());
                    notLoadedIntent.putExtra(FILENAME_EXTRA, fileName);
                    this.localBroadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }
            }
            if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever playlist is current, so it needs an earlier LOAD or
                // setCurrentPlaylist; with none, it reports ERROR_EXPANDING.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                String playlistId = playlist.id;
                // All four resource ids must be supplied; a missing extra defaults to 0, which
                // getStringArray rejects with Resources.NotFoundException.
                int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                String fileName = intent.getStringExtra(FILENAME_EXTRA);
                // A null file name does not equal "", so it passes this test; savePlaylist then
                // rejects it and reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                Playlist expanded;
                // A CANCEL received before expansion starts ends the job here with
                // CANCELLED_EXPANDING.
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlist.id);
                    expanded = null;
                    return;
                } else if (playlist != null) {
                    Resources resources = this.getResources();
                    if (resources != null) {
                        this.playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (this.playlistExpander != null) {
                            String[] paths = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander playlistExpander = this.playlistExpander;
                            Playlist.PlaylistExpander playlistExpander2 = this.playlistExpander;
                            Playlist.PlaylistExpander playlistExpander3 = this.playlistExpander;
                            Playlist.PlaylistExpander playlistExpander4 = this.playlistExpander;
                            // The expander is created with only the id and title, so the rest of
                            // the metadata is copied from the current playlist before building.
                            playlistExpander.description = playlist.description;
                            playlistExpander2.author = playlist.author;
                            playlistExpander3.category = playlist.category;
                            playlistExpander4.coverImage = playlist.coverImage;
                            expanded = playlistExpander.expand(paths, titles, descriptions, trackTypes).build();
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }
                } else {
                    expanded = null;
                }
                // Checked again after expand, because cancel() from onStartCommand or onDestroy
                // can arrive while it runs; the built result is then dropped.
                if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                if (expanded != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told first, and then the expanded playlist replaces the
                    // current one, so a later SAVE writes the expanded version.
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = expanded;
                        expandedIntent.putExtra(PLAYLIST_ID_EXTRA, expanded.id);
                        this.localBroadcastManager.sendBroadcast(expandedIntent);
                    }
                    // The save runs inside the same job, so the status moves on from EXPANDED to
                    // SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        this.savePlaylist(expanded, fileName);
                        return;
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
                return;
            } else {
                if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.action.SAVE".equals(action)) {
                    this.setStatus(PlaylistStatus.SAVING);
                    // Saves the current playlist; if none is set or no name is given, savePlaylist
                    // reports ERROR_SAVING.
                    this.savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME_EXTRA));
                    return;
                }
                // CANCEL needs no work here, because onStartCommand already acted on it when it
                // was delivered.
                if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.action.CANCEL".equals(action)) return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel requests act at once instead of waiting behind queued work
        if (intent != null && "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // The flag stops LOAD or EXPAND at their next check, and the workers themselves are
            // also told to stop.
            this.cancelled = true;
            if (this.playlistLoader != null) {
                this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

/*
 * Runs playlist loading, expanding and saving as queued requests on the IntentService worker
 * thread, and reports each outcome through local broadcasts. onHandleIntent picks a path by the
 * intent action: loadPlaylist, an expand step built from string-array resources, or savePlaylist.
 * Each step records its progress through setStatus, which updates the volatile status field and
 * also commits it to shared preferences, so other components can poll it with readStatus and the
 * is… helpers. The most recent loaded or expanded playlist is kept in a static field shared across
 * service instances. Cancel requests are caught in onStartCommand on the calling thread and
 * flagged for the worker to observe.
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

public class Shoutcastradio_1581528835_8016346bcd_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names are built from this prefix, while extra keys use the different
     * EXTRA_PREFIX below; receivers must match these exact strings.
     */
    private static final String PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_8016346bcd.PlaylistManager.";

    /**
     * Name of the private shared-preferences file that holds the persisted status under
     * PREF_STATUS; readStatus reads the same file from outside the service.
     */
    private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_8016346bcd.PlaylistManager";

    private static final String EXTRA_PREFIX = "com.tellera.radio.elsalvador.PlaylistManager.";

    private static final String ACTION_LOAD_SUFFIX = "action.LOAD";
    private static final String ACTION_LOAD = PREFIX + ACTION_LOAD_SUFFIX;

    private static final String ACTION_SAVE_SUFFIX = "action.SAVE";
    private static final String ACTION_SAVE = PREFIX + ACTION_SAVE_SUFFIX;

    private static final String ACTION_EXPAND_SUFFIX = "action.EXPAND";
    private static final String ACTION_EXPAND = PREFIX + ACTION_EXPAND_SUFFIX;

    private static final String ACTION_CANCEL_SUFFIX = "action.CANCEL";
    private static final String ACTION_CANCEL = PREFIX+ACTION_CANCEL_SUFFIX;

    private static final String BROADCAST_SUFFIX = "broadcast.";

    private static final String PLAYLIST_LOADED_SUFFIX = BROADCAST_SUFFIX+"PLAYLIST_LOADED";
    private static final String PLAYLIST_LOADED = PREFIX + PLAYLIST_LOADED_SUFFIX;

    private static final String PLAYLIST_NOT_LOADED_SUFFIX = BROADCAST_SUFFIX+"PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_NOT_LOADED = PREFIX + PLAYLIST_NOT_LOADED_SUFFIX;

    private static final String PLAYLIST_EXPANDED_SUFFIX = BROADCAST_SUFFIX+"PLAYLIST_EXPANDED";
    private static final String PLAYLIST_EXPANDED = PREFIX + PLAYLIST_EXPANDED_SUFFIX;

    private static final String PLAYLIST_SAVED_SUFFIX = BROADCAST_SUFFIX+"PLAYLIST_SAVED";
    private static final String PLAYLIST_SAVED = PREFIX + PLAYLIST_SAVED_SUFFIX;

    private static final String ERROR_SUFFIX = BROADCAST_SUFFIX+"ERROR";
    private static final String ERROR = PREFIX + ERROR_SUFFIX;

    private static final String EXTRA_STATUS_SUFFIX = "extra.STATUS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX+EXTRA_STATUS_SUFFIX;

    private static final String EXTRA_MAX_AGE_MSECS_SUFFIX = "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_MAX_AGE_MSECS = EXTRA_PREFIX+EXTRA_MAX_AGE_MSECS_SUFFIX;

    private static final String EXTRA_FILENAME_SUFFIX = "extra.FILENAME";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX+EXTRA_FILENAME_SUFFIX;

    private static final String EXTRA_PLAYLIST_ID_SUFFIX = "extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX+EXTRA_PLAYLIST_ID_SUFFIX;

    private static final String EXTRA_FILES_RESOURCE_SUFFIX = "extra.FILES_RES_ID";
    private static final String EXTRA_FILES_RESOURCE = EXTRA_PREFIX + EXTRA_FILES_RESOURCE_SUFFIX;

    private static final String EXTRA_TITLES_RESOURCE_SUFFIX = "extra.TITLES_RES_ID";
    private static final String EXTRA_TITLES_RESOURCE = EXTRA_PREFIX + EXTRA_TITLES_RESOURCE_SUFFIX;

    private static final String EXTRA_DESCRIPTIONS_RESOURCE_SUFFIX = "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RESOURCE = EXTRA_PREFIX + EXTRA_DESCRIPTIONS_RESOURCE_SUFFIX;

    private static final String EXTRA_TRACK_TYPES_RESOURCE_SUFFIX = "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RESOURCE = EXTRA_PREFIX + EXTRA_TRACK_TYPES_RESOURCE_SUFFIX;

    private static final String EXTRA_SAVE_AFTER_EXPANDING_SUFFIX = "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + EXTRA_SAVE_AFTER_EXPANDING_SUFFIX;

    private static final String PREF_STATUS = "STATUS";

    // One day
    private static final long DEFAULT_MAX_AGE_MSECS = 86400000L;

    /**
     * Written by the worker thread through setStatus and read from other threads, hence volatile;
     * broadcasts copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set on the worker thread by loadPlaylist, savePlaylist and the expand step, and read by
     * onStartCommand and onDestroy on the main thread, so they are volatile; each new request
     * replaces the previous object.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Once set by a cancel request this flag is never cleared, so every load or expand handled
     * later by the same service instance reports cancellation.
     */
    private volatile boolean cancelled = false;

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Builds a load request with a maximum age of 0, which makes loadPlaylist skip the staleness
     * check and accept a saved playlist of any age.
     */
    static Intent createLoadIntent(final Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528835_8016346bcd_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MSECS, 0L);
        return intent;
    }

    /**
     * Static, so the result outlives the service stopping between requests; it is set after a
     * successful load or expand and read by the save and expand steps and by getLoadedPlaylist.
     */
    private static Playlist loadedPlaylist = null;

    public Shoutcastradio_1581528835_8016346bcd_PlaylistManager() {
        super("Shoutcastradio_1581528835_8016346bcd_PlaylistManager");
    }

    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts go through the in-process LocalBroadcastManager, so only receivers registered
        // within this app see them.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left running; only a loader still loading is marked
        // cancelled, while any pending or running expander is cancelled.
        if (status != PlaylistStatus.SAVING && loader!= null && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    // Handles cancel requests right away instead of queueing them behind running work
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        // The cancel intent still goes to super, so it is queued like any other and later reaches
        // onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra the default of one day applies; createLoadIntent passes 0 to turn
            // the age check off.
            final long maxAgeMsecs = intent.getLongExtra(EXTRA_MAX_AGE_MSECS, DEFAULT_MAX_AGE_MSECS);
            if (filename != null && !"".equals(filename)) {
                final Playlist playlist = loadPlaylist(filename, maxAgeMsecs);
                // Cancellation is checked before the result, so a cancelled run reports
                // CANCELLED_LOADING even if a playlist came back; an expander left cancelled from
                // an earlier expand in this instance also counts.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist is published to the static field before the broadcast is
                        // sent, so receivers calling getLoadedPlaylist see it.
                        loadedPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    final Intent broadcast = new Intent();
                    broadcast.setAction(PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status is whatever loadPlaylist last set, such as STALE, NOT_FOUND or
                    // ERROR_LOADING, or still LOADING if the loader was cancelled or failed
                    // without throwing.
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the playlist from the last load or expand; with none, it fails at
            // once with ERROR_EXPANDING.
            final Playlist playlist = loadedPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistId = playlist.id;
            // Resource ids default to 0 when an extra is absent; the four arrays are passed to
            // expand in the order files, titles, descriptions, track types.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RESOURCE, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RESOURCE, 0);
            final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE, 0);
            final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving after expansion also requires a non-empty filename; a null filename passes
            // this test and is then rejected by savePlaylist.
            final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            final Playlist expanded;
            if (cancelled) {
                expanded = null;
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                final Resources resources = getResources();
                if (resources != null) {
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander != null) {
                        final String[] oldFiles = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descsResId);
                        final String[] trackTypes = resources.getStringArray(typesResId);
                        // The source playlist's description, author, category and cover image are
                        // copied onto the expander so they carry over to the built playlist.
                        expander.description = playlist.description;
                        expander.author = playlist.author;
                        expander.category = playlist.category;
                        expander.coverImage = playlist.coverImage;
                        expanded = expander.expand(oldFiles, titles, descriptions, trackTypes).build();
                    } else {
                        expanded = null;
                    }
                } else {
                    expanded = null;
                }
            } else {
                expanded = null;
            }
            // A cancel arriving during expand wins over the result, so a built playlist is
            // discarded and CANCELLED_EXPANDING is reported.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (expanded != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is told before the broadcast goes out, and the expanded playlist
                // then replaces the loaded one in the static field.
                AudioService.onPlaylistExpanded(expanded);
                if (expanded != null) {
                    final Intent broadcast = new Intent();
                    broadcast.setAction(PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    loadedPlaylist = expanded;
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
                // Saving runs in the same worker call, so its SAVED or ERROR_SAVING status
                // overwrites EXPANDED.
                if (saveAfter) savePlaylist(expanded, filename);
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever playlist is currently held, loaded or expanded; if none, savePlaylist
            // reports ERROR_SAVING.
            savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand()
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMsecs) {
        loader = new Playlist.PlaylistLoader();
        if (loader == null) return null;
        Playlist playlist = null;
        try {
            final long now = System.currentTimeMillis();
            loader.load(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                final long age = now - loader.timestamp;
                // With the default 86400000 ms, a file stamped 90000000 ms ago is stale, and a
                // timestamp in the future gives a negative age, which is also stale; a stale
                // result returns null and nothing is handed to AudioService.
                if (maxAgeMsecs > 0 && (age < 0 || age > maxAgeMsecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException must be caught before IOException, its superclass, so a
            // missing file is reported as NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }
    private void savePlaylist(Playlist playlist, String filename) {
        // Rejects a missing playlist or filename up front with ERROR_SAVING and an error
        // broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The saving loader is stored in the shared field, which is why onDestroy checks for
        // SAVING before cancelling it.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) return;
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Every error broadcast carries the current status name, letting receivers tell
        // cancellation from failure; filename and playlist id are added only when known.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the next step or broadcast.
                editor.commit();
            }
        }
    }
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With no stored value the result is UNKNOWN; a stored string that is not a PlaylistStatus
        // name makes valueOf throw IllegalArgumentException.
        if (prefs != null && prefs.contains(PREF_STATUS)) status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(final Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * These checks read the persisted status rather than the field, so a status left at LOADING or
     * EXPANDING by an interrupted run stays that way until the next setStatus.
     */
    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus playlistStatus = readStatus(context);
        final boolean expanding = playlistStatus == PlaylistStatus.EXPANDING;
        return expanding;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus playlistStatus = readStatus(context);
        final boolean loadingOrExpanding = playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
        return loadingOrExpanding;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus playlistStatus = readStatus(context);
        final boolean savingOrExpanding = playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
        return savingOrExpanding;
    }
}

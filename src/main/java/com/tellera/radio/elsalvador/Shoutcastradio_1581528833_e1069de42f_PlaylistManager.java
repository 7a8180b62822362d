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

/**
 * Import and export of playlists.
 */
public class Shoutcastradio_1581528833_e1069de42f_PlaylistManager extends IntentService {
    /**
     * Preferences file name.
     */
    private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_e1069de42f.PlaylistManager";
    /**
     * Key under which the status is stored in the preferences.
     */
    private static final String PREF_STATUS = "STATUS";
    /**
     * Prefix of actions and broadcasts of the service.
     */
    private static final String PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_e1069de42f.PlaylistManager.";
    /**
     * Prefix of extras passed to and from the service.
     */
    private static final String EXTRA_PREFIX = "com.tellera.radio.elsalvador.PlaylistManager.extra.";
    /**
     * Action for loading a playlist.
     */
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    /**
     * Action for expanding a playlist.
     */
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    /**
     * Action for saving a playlist.
     */
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    /**
     * Action for cancelling all running operations.
     */
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    /**
     * Extra indicating the resource id of the files array to store playlist items.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    /**
     * Extra indicating the resource id of track titles array to store playlist items.
     */
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    /**
     * Extra indicating the resource id of track descriptions array to store playlist items.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX +
            "DESCRIPTIONS_RES_ID";
    /**
     * Extra indicating the resource id of track types array to store playlist items.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Extra indicating the file name of a playlist.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * Extra indicating that the playlist should be saved after expansion is completed.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * Extra indicating the max age (in milliseconds) of a loaded playlist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * Extra indicating the service's current status (PlaylistStatus).
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * Extra indicating the id of the loaded playlist.
     */
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * Broadcast signaling that the playlist was loaded successfully.
     */
    static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    /**
     * Broadcast signaling that the playlist was not loaded.
     */
    static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Broadcast signaling that the playlist was expanded successfully.
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /**
     * Broadcast signaling that the playlist was saved successfully.
     */
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    /**
     * Broadcast signaling that an operation on the playlist failed or was cancelled.
     */
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    /**
     * Latest loaded playlist.
     */
    private static Playlist loadedPlaylist;
    /**
     * Local broadcast manager used to send internal messages from the service.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Latest status of the service.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader used for loading and saving playlists.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Expander used for expanding playlists.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Boolean indicating whether to cancel loading/saving or expanding of a playlist.
     */
    private volatile boolean cancelled;

    /**
     * Constructor.
     */
    public Shoutcastradio_1581528833_e1069de42f_PlaylistManager() {
        // The name is used for the IntentService worker thread that runs onHandleIntent for each
        // queued intent, one at a time.
        super("Shoutcastradio_1581528833_e1069de42f_PlaylistManager");
    }

    /**
     * Creates an intent for loading a playlist.
     *
     * @param ctx      application context
     * @param fileName Name of file to load playlist from.
     * @return the intent for loading playlist
     */
    static Intent createLoadIntent(Context ctx, String fileName) {
        // An explicit component intent. onHandleIntent dispatches on the action string alone.
        Intent result = new Intent(ACTION_LOAD, null, ctx,
                Shoutcastradio_1581528833_e1069de42f_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 turns the staleness check off (see loadPlaylist), so this intent loads a
        // file of any age. The one-day default applies only when the extra is absent.
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Loads the playlist from the given file.
     *
     * @param fileName       name of the file to load playlist from
     * @param maxAgeMillisec max age of the item that can be loaded. If the item timestamp is older
     *                       than this value, then the playlist is considered as stale and it's not
     *                       loaded.
     * @return The loaded playlist or null if there was an error.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisec) {
        // Returns null when the load fails, is cancelled or is stale. The status saved beforehand
        // tells these cases apart.
        Playlist result = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                PlaylistStatus state = PlaylistStatus.ERROR_LOADING;
                long curTime = System.currentTimeMillis();
                playlistLoader.load(this, fileName);
                // If the loader is cancelled or fails without throwing, no status is set here. The
                // status stays LOADING from onHandleIntent and null is returned.
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long age = curTime - playlistLoader.timestamp;
                    // A negative age means the saved timestamp is ahead of the clock, and it
                    // counts as stale. Example: with maxAge 86400000 and a timestamp 90000000 ms
                    // old, age exceeds the limit, so the result is STALE and nothing is returned.
                    if (maxAgeMillisec > 0L && (age < 0L || age > maxAgeMillisec)) {
                        state = PlaylistStatus.STALE;
                        setStatus(state);
                    } else {
                        result = playlistLoader.getPlaylist(this);
                        state = PlaylistStatus.FRESH;
                        setStatus(state);
                        // AudioService is notified here, before onHandleIntent checks for
                        // cancellation. A cancelled load can therefore still have reached
                        // AudioService.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException notFoundFromStream) {
                // This catch must stay before the IOException catch, because FileNotFoundException
                // is a subclass and would otherwise be unreachable.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException readStreamError) {
                readStreamError.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads status from private preferences.
     *
     * @param ctx application context
     * @return the status of the playlist or UNKNOWN if status was unknown
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        // Reads the persisted value, not the service field, so it works when no service instance
        // is running. A status also survives the process that wrote it.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String statusName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
            // constant. Renaming a constant breaks values already stored.
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }

    /**
     * Prefix to use by intent consumers to filter broadcasts.
     *
     * @return the prefix
     */
    @SuppressWarnings("WeakerAccess")
    public static String getPrefix() {
        // Matches action and broadcast names only. Extra keys use EXTRA_PREFIX, which is
        // different.
        return PREFIX;
    }

    /**
     * Installs the playlist that later EXPAND and SAVE intents operate on, without going through a
     * load.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Saves the playlist in the given file name.
     *
     * @param playlist the playlist to save
     * @param fileName Name of file to save the playlist to.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // A null or empty name fails before the status becomes SAVING. A null file name is then
        // left out of the error broadcast.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        // Needed on the expand-then-save path, where the status is EXPANDED at this point.
        setStatus(PlaylistStatus.SAVING);
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader != null) {
            try {
                playlistLoader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
            } catch (IOException writeStreamError) {
                writeStreamError.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Sets the internal status of the service to the supplied value and saves it in shared
     * preferences.
     *
     * @param newStatus the new status of the service
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field feeds the broadcasts of this instance. The preference copy feeds the static
        // is... queries.
        status = newStatus;
        saveStatus(PREF_STATUS, newStatus);
    }

    /**
     * Broadcasts message that the playlist was saved successfully.
     *
     * @param fileName Name of file where playlist was saved.
     */
    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Utility method to save playlist status in a private object.
     *
     * @param key   String under which value is saved
     * @param value {@link PlaylistStatus} to save
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously, so a readStatus call made right after setStatus
                // already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts message that an operation on the playlist failed or was cancelled.
     *
     * @param fileName   Name of file where to load or save the playlist, or null.
     * @param playlistId the unique id of the playlist, or null if not be determined
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // status starts as UNKNOWN and every caller passes a constant, so name() always has a
        // value.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns the latest loaded playlist from this service.
     *
     * @return {@link Playlist}
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Determines if the playlist is currently in expanding state.
     *
     * @param ctx the application's context
     * @return true if expanding, false otherwise
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * Determines if the playlist is currently in loading or expanding state.
     *
     * @param ctx the application's context
     * @return true if loading or expanding, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus mode = readStatus(ctx);
        return mode == PlaylistStatus.LOADING || mode == PlaylistStatus.EXPANDING;
    }

    /**
     * Determines if the playlist is currently in saving or expanding state.
     *
     * @param ctx the application's context
     * @return true if saving or expanding, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus mode = readStatus(ctx);
        return mode == PlaylistStatus.SAVING || mode == PlaylistStatus.EXPANDING;
    }

    /**
     * On create initializes the broadcast handler.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any broadcast is sent. Local broadcasts reach receivers in this process
        // only.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels a pending or running load and expansion.
     */
    @Override
    public void onDestroy() {
        // A running save is never cancelled here, so stopping the service does not interrupt a
        // write.
        if (status != PlaylistStatus.SAVING && playlistLoader != null &&
                (playlistLoader.isPending() ||
                        playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Executes the service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread. Cancellation arrives through onStartCommand on the main
        // thread, which is why the shared fields are volatile.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the file name is validated, so isLoadingOrExpanding reports true as
                // soon as the intent is handled.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent
                        .getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist playlist = loadPlaylist(fileName, maxAgeMillisec);
                // A cancellation on either worker wins over a loaded result, and the error
                // broadcast is sent instead.
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
                        (playlistExpander != null &&
                                playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent resultIntent = new Intent();
                        resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Kept static so that it outlives this instance. The service stops once
                        // its queue is empty, and later EXPAND and SAVE intents read this value.
                        loadedPlaylist = playlist;
                        resultIntent.putExtra(EXTRA_FILENAME, fileName);
                        resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(resultIntent);
                    }
                } else {
                    Intent resultIntent = new Intent();
                    resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the loader failed
                    // without throwing.
                    resultIntent.putExtra(EXTRA_STATUS, status.name());
                    resultIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(resultIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist expandedPlaylist = null;
                int filesArrayId = 0;
                int titlesArrayId = 0;
                int descriptionsArrayId = 0;
                int trackTypesArrayId = 0;
                String fileName = null;
                boolean saveAfter = false;
                boolean wasCancelled = false;
                // Set before the loaded playlist is checked, so a missing playlist also passes
                // briefly through EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = loadedPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // Get intent data
                    filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    fileName = intent
                            .getStringExtra(EXTRA_FILENAME);
                    // A null file name still enables saving when the flag is set. savePlaylist
                    // then rejects it with ERROR_SAVING.
                    saveAfter = !"".equals(fileName) && intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Check if operation was cancelled
                    if (cancelled) {
                        wasCancelled = true;
                    } else {
                        // Expand the playlist
                        if (playlist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                playlistExpander = new Playlist.PlaylistExpander(playlist.id,
                                        playlist.title);
                                if (playlistExpander != null) {
                                    String[] files = res.getStringArray(filesArrayId);
                                    String[] titles = res.getStringArray(titlesArrayId);
                                    String[] descriptions = res.getStringArray
                                            (descriptionsArrayId);
                                    String[] trackTypes = res.getStringArray
                                            (trackTypesArrayId);
                                    // Metadata of the source playlist is copied so the expanded
                                    // playlist keeps it.
                                    playlistExpander.description = playlist.description;
                                    playlistExpander.category = playlist.category;
                                    playlistExpander.author = playlist.author;
                                    playlistExpander.coverImage = playlist.coverImage;
                                    expandedPlaylist = playlistExpander
                                            .expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // Checked after expand() returns. A cancellation that arrives during expansion
                    // discards the result.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        wasCancelled = true;
                    }
                    // Broadcast the result
                    if (wasCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the loaded playlist, so a later SAVE writes the expanded
                            // version.
                            loadedPlaylist = expandedPlaylist;
                            resultIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(resultIntent);
                        }
                        // If requested, save the expanded playlist
                        if (saveAfter) {
                            // Runs after the expanded broadcast. The status moves from EXPANDED to
                            // SAVING and then to SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There was no loaded playlist, so no playlist id can be reported.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the last load or expansion left. With nothing loaded, this ends
                // in ERROR_SAVING.
                savePlaylist(loadedPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Listens to incoming intent requests.
     *
     * @param intent  the intent
     * @param flags   the start flags
     * @param startId the start id
     * @return the result of the superclass
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Handled here rather than in onHandleIntent, because queued intents run only after
            // the current one finishes and a cancel would arrive too late.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Leads to onDestroy, which also cancels pending or running workers.
                stopSelf();
            }
        }
        // The cancel intent is still queued, and onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}

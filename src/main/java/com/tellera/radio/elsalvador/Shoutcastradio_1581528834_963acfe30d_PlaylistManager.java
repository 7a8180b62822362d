/*
 * An IntentService that loads, expands and saves playlists on its worker thread. It records each
 * step as a status, kept both in a field and in private SharedPreferences, and it reports each
 * outcome as a local broadcast. A load reads a file through Playlist.PlaylistLoader, checks the
 * file's age, publishes the result into the static loadedPlaylist and notifies AudioService. An
 * expand builds a larger playlist from the current loadedPlaylist and four string-array resources,
 * replaces loadedPlaylist with it and can then save it. A cancel is caught in onStartCommand on
 * the main thread, because queued intents reach onHandleIntent only one at a time.
 */
package com.tellera.radio.elsalvador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581528834_963acfe30d_PlaylistManager
        extends IntentService {
    /**
     * Namespaces the request actions and the broadcast actions. The preferences file name is this
     * prefix with its final dot removed.
     */
    private static final String PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_963acfe30d.PlaylistManager.";

    /**
     * Request actions that onHandleIntent dispatches on. ACTION_CANCEL is acted on earlier, in
     * onStartCommand.
     */
    private static final String ACTION_LOAD   = PREFIX + "action.LOAD";
    private static final String ACTION_SAVE   = PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    /**
     * Result actions sent through LocalBroadcastManager, so only receivers in this process get
     * them.
     */
    private static final String ACTION_LOADED   = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_SAVED    = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_NONE     = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_ERROR    = PREFIX + "broadcast.ERROR";

    /**
     * Extra keys use their own namespace, which differs from PREFIX.
     */
    private static final String EXTRA_FILENAME              = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID           = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS     = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID          = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID         = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID   = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID    = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING  = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS                = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";

    private static final String PREFERENCES_NAME = PREFIX.substring(0, PREFIX.length() - 1);
    private static final String PREFERENCES_STATUS_KEY = "STATUS";

    /**
     * Static, so the playlist outlives each service instance and stays reachable through
     * getLoadedPlaylist. The worker thread replaces it after a successful load or expansion.
     */
    private static Playlist loadedPlaylist;

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     * setStatus mirrors every change into preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Volatile because onStartCommand and onDestroy cancel it from the main thread while the
     * worker thread is using it.
     */
    private volatile Playlist.PlaylistExpander expander;

    private volatile Playlist.PlaylistLoader loader;

    /**
     * Set only by a cancel intent and never cleared in this instance. After a cancel, later expand
     * requests end as CANCELLED_EXPANDING and later load requests end as CANCELLED_LOADING.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Shoutcastradio_1581528834_963acfe30d_PlaylistManager() {
        super(com.tellera.radio.elsalvador.Shoutcastradio_1581528834_963acfe30d_PlaylistManager.class.getSimpleName());
    }

    static Intent newLoadIntent(final Context context, final String filename) {
        final Intent intent =
            new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528834_963acfe30d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept a file of any age. Without this extra,
        // onHandleIntent falls back to one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when the load finishes without being cancelled or failing and the
     * file's age is within the limit. Otherwise it returns null and sets STALE, NOT_FOUND or
     * ERROR_LOADING. After a cancel or a reported failure, the status set by the caller (LOADING)
     * is left in place.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
        Playlist ret = null;
        // Kept in a field so that onStartCommand can mark it cancelled while load runs.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                final long ts = System.currentTimeMillis();
                loader.load(this, filename);
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    // Example: with a one-day limit (86,400,000 ms), a timestamp two hours before
                    // ts gives an age of 7,200,000, which counts as fresh. A negative age is
                    // always stale unless the limit is 0 or less.
                    final long age = ts - loader.timestamp;
                    if (maxAgeMilliSecs <= 0L || (0L <= age && age <= maxAgeMilliSecs)) {
                        ret = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist before the caller stores it in
                        // loadedPlaylist.
                        AudioService.onPlaylistLoaded(ret);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return ret;
    }

    /**
     * Any ContextWrapper, such as an activity, can read the status without binding to the service.
     * Returns UNKNOWN when nothing is stored. valueOf throws if the stored string is not a
     * constant name.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs =
            contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFERENCES_STATUS_KEY)) {
                ret = PlaylistStatus.valueOf(prefs.getString(PREFERENCES_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return ret;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    static void setLoadedPlaylist(final Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. Any other input, or an IOException, ends
     * as ERROR_SAVING with an error broadcast. The wrapping loader goes into the loader field, and
     * onDestroy does not cancel it while the status is SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        Boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Writes both the field and the preferences, so the static query helpers see the same value as
     * this instance.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREFERENCES_STATUS_KEY, newStatus);
    }

    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(final String name, final PlaylistStatus value) {
        final SharedPreferences prefs =
            getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, value.name());
                // commit writes synchronously, so the stored status is on disk before any
                // broadcast that follows it.
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name so receivers can tell which step failed. The filename and
     * the id are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * EXPANDING counts as loading and also as saving in the helpers below.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because every broadcast helper uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        
        // Loader cancellation is skipped during SAVING, so a save that is still writing is not
        // marked cancelled. The expander is cancelled whenever it is still pending or running.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }

    /**
     * Runs on the worker thread and handles one queued intent at a time.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is validated, so isLoading reports true
                // for the whole request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked after the load returns and wins even when a playlist
                    // was read.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(ACTION_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // loadedPlaylist is replaced before the broadcast, so receivers
                            // calling getLoadedPlaylist see the new playlist.
                            loadedPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                    	// With no cancel and no playlist, the status is STALE, NOT_FOUND,
                    	// ERROR_LOADING, or LOADING after a loader failure. That status is sent as
                    	// PLAYLIST_NOT_LOADED.
                    	final Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(ACTION_NONE);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    // A missing or empty filename is reported as a loading error.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = loadedPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                	
                	// All four resource ids must be supplied. The default of 0 makes
                	// getStringArray throw Resources.NotFoundException.
                	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, but savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    
                    Playlist expanded = null;
                    // A cancel that came before expansion started ends the request here, and
                    // return skips the remaining branches.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();

                        if (resources != null) {
                            // Stored in a field so that a cancel can reach it. It carries the
                            // source playlist's id and title, and the other metadata is copied
                            // across below.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                expander.description = playlist.description;
                                expander.coverImage = playlist.coverImage;
                                expander.author = playlist.author;
                                expander.category = playlist.category;

                                expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Checked after expand, so a cancel during expansion reports
                    // CANCELLED_EXPANDING even when an expanded playlist was built.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, before loadedPlaylist is
                        // swapped for the expanded one.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                        	final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers read the expanded
                            // playlist.
                            loadedPlaylist = expanded;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs after the expanded broadcast, so the status moves on from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no loaded playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist. A null loadedPlaylist ends as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = loadedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches the current
        // loader or expander at once instead of waiting behind it. super is still called, so the
        // cancel intent is also queued and reaches the empty branch in onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
}

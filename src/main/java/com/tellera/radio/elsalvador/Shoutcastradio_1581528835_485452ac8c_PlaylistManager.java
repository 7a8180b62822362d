/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in
 * the instance field and in private shared preferences under the key "STATUS", so the static query
 * methods can read progress from any component. Loading reads a saved playlist through a
 * PlaylistLoader and keeps it only if it is young enough. Expanding builds a new playlist from the
 * static current playlist plus four string-array resources and can then save it. A cancel request
 * is handled in onStartCommand on the calling thread: it sets a flag and cancels any loader or
 * expander in progress.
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

public class Shoutcastradio_1581528835_485452ac8c_PlaylistManager extends IntentService {

    /**
     * Shared preferences file that holds the last status written by setStatus. The writer
     * (saveStatus) and the reader (getStatus) must both use this name and the key "STATUS".
     */
    private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_485452ac8c.PlaylistManager";

    private static final String ACTION_PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_485452ac8c.PlaylistManager.";

    /**
     * Request actions handled in onHandleIntent. ACTION_CANCEL is also intercepted earlier, in
     * onStartCommand.
     */
    private static final String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String EXTRA_PREFIX         = "com.tellera.radio.elsalvador.PlaylistManager.extra.";
    private static final String EXTRA_FILES_RES_ID   = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID  = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME       = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID    = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS         = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

    /**
     * Outcome actions sent through LocalBroadcastManager, so only receivers registered in this
     * process get them.
     */
    private static final String ACTION_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String ACTION_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";

    /**
     * Static, so it survives from one service instance to the next. A successful load or expand
     * replaces it, and expand and save read it.
     */
    private static Playlist currentPlaylist = null;

    private LocalBroadcastManager broadcastManager;

    /**
     * These fields are written on the worker thread and read or changed by onStartCommand and
     * onDestroy on the main thread. Volatile makes those writes visible across the threads.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written. The broadcasts take their status extra from this
     * field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1581528835_485452ac8c_PlaylistManager() {
        super("Shoutcastradio_1581528835_485452ac8c_PlaylistManager");
    }

    /**
     * Max age 0 makes loadPlaylist accept a saved playlist of any age. Without this extra,
     * onHandleIntent would fall back to 86400000 ms, which is one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1581528835_485452ac8c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    /**
     * Returns a playlist only when the loader was neither cancelled nor failed and the age check
     * passes. Otherwise it returns null, leaving status as STALE, NOT_FOUND or ERROR_LOADING, or
     * unchanged at LOADING after a cancel or failure. Example: maxAge 86400000 and a playlist
     * saved 3 hours earlier gives elapsed 10800000, which is accepted. A saved timestamp later
     * than now gives a negative elapsed, which is marked STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the load starts, so the time spent loading does not count toward
                // the playlist's age.
                long timestamp = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // A max age of zero or less accepts a saved playlist of any age
                    long elapsed = timestamp - loader.timestamp;
                    if ((maxAge <= 0l) || ((elapsed >= 0l) && (elapsed <= maxAge))) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, before onHandleIntent sends the
                        // PLAYLIST_LOADED broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when no status has ever been stored. Enum valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper c) {
        PlaylistStatus callerStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                callerStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return callerStatus;
    }

    static boolean isExpanding(ContextWrapper c) {
        return (getStatus(c) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here, and isBusy counts it as busy too, so during an expand both
     * methods return true.
     */
    static boolean isLoading(ContextWrapper c) {
        PlaylistStatus s = getStatus(c);
        return ((s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING));
    }

    static boolean isBusy(ContextWrapper c) {
        PlaylistStatus s = getStatus(c);
        return ((s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING));
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * The status is written with commit, which is synchronous, so a status query made just after
     * this call sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * The caller sets the status just before calling, so the STATUS extra tells receivers why the
     * request failed, for example CANCELLED_LOADING versus ERROR_LOADING. A null filename or
     * playlist id is simply left out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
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

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus s) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, s.name());
                editor.commit();
            }
        }
    }

    /**
     * A null playlist, or a null or empty filename, ends at once with ERROR_SAVING and an error
     * broadcast. Otherwise status goes SAVING, then SAVED with a saved broadcast, or ERROR_SAVING
     * on an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replaces the loader field with one wrapping the playlist, so onDestroy and
        // onStartCommand act on this saving loader.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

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

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager, so it must be created before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left alone, so destroying the service does not mark a save
        // in progress as cancelled. Loads and expansions are still cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time. A null intent or an unknown action does
     * nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is written before the filename is checked, so a missing filename shows
                // as LOADING and then ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to one day when the intent has no max-age extra.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAge);
                // Checked after the load returns. The cancel flag, a loader marked cancelled by
                // onStartCommand or onDestroy, or any cancelled expander all end as
                // CANCELLED_LOADING. The flag stays true for the rest of this service instance.
                if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        Intent returnIntent = new Intent();
                        returnIntent.setAction(ACTION_PLAYLIST_LOADED);
                        returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast, so a receiver that calls
                        // getCurrentPlaylist sees the new playlist.
                        currentPlaylist = playlist;
                        returnIntent.putExtra(EXTRA_FILENAME, filename);
                        returnIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        broadcastManager.sendBroadcast(returnIntent);
                    }
                } else {
                    // The status extra is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when
                    // the loader failed without throwing.
                    Intent returnIntent = new Intent();
                    returnIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    returnIntent.putExtra(EXTRA_STATUS, status.name());
                    returnIntent.putExtra(EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(returnIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                String playlistId = null;
                // Expand works on the static current playlist. With none loaded, it ends as
                // ERROR_EXPANDING and the error broadcast has no playlist id.
                Playlist playlistToExpand = currentPlaylist;
                Playlist expandedPlaylist = null;
                if (playlistToExpand != null) {
                    playlistId = playlistToExpand.id;

                    // Each resource id defaults to 0 when its extra is absent.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
                            titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
                            descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
                            trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off saving after expanding. A null filename lets the
                    // flag through, and savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = (
                            ("".equals(filename)) ?
                                    false :
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    } else if (playlistToExpand != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The id and title go to the constructor. The remaining metadata is
                            // copied so the expanded playlist keeps the original's description,
                            // author, category and cover image.
                            expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.description = playlistToExpand.description;
                                expander.author = playlistToExpand.author;
                                expander.category = playlistToExpand.category;
                                expander.coverImage = playlistToExpand.coverImage;

                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel that arrives during expand wins over any result the expander
                    // produced.
                    if (expander != null) {
                        if (expander.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistId);
                            return;
                        }
                    }
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // This receives the expanded playlist, and it is called
                        // before currentPlaylist is replaced.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent returnIntent = new Intent();
                            returnIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced after AudioService is told and before the broadcast, so
                            // receivers see the expanded playlist as current.
                            currentPlaylist = expandedPlaylist;
                            returnIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                            broadcastManager.sendBroadcast(returnIntent);
                        }

                        // Status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING,
                        // and each outcome sends its own broadcast after PLAYLIST_EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself. A null current playlist makes it end with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread when the intent arrives, before it is queued, so a cancel can reach
     * work already running on the worker thread. The cancel intent still goes to super and is
     * queued, and it does nothing when onHandleIntent reaches it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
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

/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, and reports each outcome as a LocalBroadcastManager intent carrying the filename,
 * playlist id or status. Each step records a PlaylistStatus in the volatile field and in private
 * SharedPreferences, so the static helpers such as getStatus and isLoading can report progress to
 * any caller holding a ContextWrapper. The last loaded or expanded playlist is kept in the static
 * currentpl, which expansion reads as its source and a plain save writes out. Cancel requests are
 * caught in onStartCommand on the main thread, which flags the worker and cancels the active
 * loader or expander.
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

/**
 * <p>An {@link IntentService} that loads, expands and saves playlists on a
 * separate handler thread and reports the results through local broadcasts.</p>
 */
@SuppressWarnings("ConstantConditions")
public class Shoutcastradio_1581528837_745e87a429_PlaylistManager extends IntentService {
    /**
     * Prefix shared by the action and broadcast names; getActionPrefix also hands it out.
     */
    private static final String ACTION_PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_745e87a429.PlaylistManager.";

    /**
     * Private preferences file that holds the last status under PREF_STATUS, which getStatus reads
     * back.
     */
    private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_745e87a429.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Extras use their own prefix, distinct from ACTION_PREFIX, so senders and receivers must use
     * these exact keys.
     */
    private static final String EXTRA_PREFIX = "com.tellera.radio.elsalvador.PlaylistManager.extra.";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * Maximum file age in milliseconds for a load; zero or less turns the age check in
     * loadPlaylist off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private LocalBroadcastManager broadcaster;

    /**
     * Loader for the current load or save, replaced by each of them; it is volatile because
     * onStartCommand and onDestroy cancel it from the main thread while the worker uses it.
     */
    private volatile Playlist.PlaylistLoader playlist_file;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Mirror of the persisted status; broadcastError and broadcastPlaylistNotLoaded put its name
     * into their intents.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set on the main thread by a cancel request and read on the worker thread before a load
     * result is broadcast or an expansion starts.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives the service instance; broadcastPlaylistLoaded,
     * broadcastPlaylistExpanded and setCurrentPlaylist write it.
     */
    private static Playlist currentpl;

    public Shoutcastradio_1581528837_745e87a429_PlaylistManager() {
        super("Shoutcastradio_1581528837_745e87a429_PlaylistManager");
    }

    /**
     * Puts a max age of 0, so a load started from this intent accepts the file whatever its
     * timestamp.
     */
    static Intent createLoadIntent(Context c, String filename) {
        Intent i = new Intent(ACTION_LOAD,
                null, c, Shoutcastradio_1581528837_745e87a429_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Returns the playlist only when the loader neither failed nor was cancelled and, for a
     * positive max age, the file is young enough; otherwise returns null after setting STALE,
     * NOT_FOUND or ERROR_LOADING, or with the status left unchanged for a failed or cancelled
     * loader.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        playlist_file = new Playlist.PlaylistLoader();
        if (playlist_file == null)
            return null;
        Playlist pl = null;
        try {
            // The time is taken before load, so time spent loading does not count toward the
            // file's age.
            long now = System.currentTimeMillis();
            playlist_file.load(this, filename);
            if (!playlist_file.isCancelled() && !playlist_file.hasFailed()) {
                // Example: now 10,000,000 and timestamp 9,000,000 give an age of 1,000,000 ms,
                // which is FRESH for a max of 3,600,000 and STALE for 500,000; a timestamp later
                // than now gives a negative age, also STALE.
                long age = now - playlist_file.timestamp;
                if (max_age_millisecs > 0) {
                    if ((age >= 0) && (age <= max_age_millisecs)) {
                        pl = playlist_file.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist before the caller broadcasts the result
                        // and before currentpl is set.
                        AudioService.onPlaylistLoaded(pl);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    pl = playlist_file.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(pl);
                }
            }
        } catch (FileNotFoundException e) {
            pl = null;
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            pl = null;
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return pl;
    }

    /**
     * UNKNOWN when nothing is stored yet; the stored string is a constant name written by
     * putStatus, as valueOf requires.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_STATUS))
            status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentpl;
    }

    static void setCurrentPlaylist(Playlist pl) {
        currentpl = pl;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Expanding counts as loading here.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * SAVING and EXPANDING count as busy; a LOADING status does not.
     */
    static boolean isBusy(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper sends through this instance, so it has to exist before any intent
        // is handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save also runs through playlist_file, so while SAVING the loader is left alone;
        // otherwise a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING && playlist_file != null &&
                (playlist_file.isPending() || playlist_file.isRunning()))
            playlist_file.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one queued intent at a time in arrival order, and chooses its
     * work by action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day;
                // intents from createLoadIntent always carry 0.
                long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                if (filename != null && !"".equals(filename)) {
                    Playlist pl = loadPlaylist(filename, max_age_millisecs);
                    // A load that finished is still reported as cancelled if a cancel came in
                    // meanwhile, through the flag, the loader or an expander left from an earlier
                    // request.
                    if (!cancelled && (playlist_file == null || !playlist_file.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (pl != null) {
                            broadcastPlaylistLoaded(filename, pl);
                        } else {
                            // Reached for STALE, NOT_FOUND, ERROR_LOADING or a failed loader; the
                            // broadcast carries the status so receivers can tell these apart.
                            broadcastPlaylistNotLoaded(filename, pl);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // Null or empty filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from currentpl, so a load or setCurrentPlaylist must come
                // first.
                Playlist main_pl = currentpl;
                if (main_pl != null) {
                    String main_pl_id = main_pl.id;
                    Playlist pl;
                    // Resource ids of four string arrays, passed to expand in this order; each
                    // defaults to 0 when the extra is absent.
                    final int playlist_files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int playlist_titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int playlist_descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int playlist_track_types = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String playlist_save_filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saves only when asked and the filename is not empty; a null filename passes
                    // this test, and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean save_after_expanding = !"".equals(playlist_save_filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (!cancelled) {
                        Resources r = getResources();
                        if (r != null) {
                            expander = new Playlist.PlaylistExpander(main_pl.id, main_pl.title);
                            if (expander != null) {
                                String[] playlist_files_array = r.getStringArray(playlist_files);
                                String[] playlist_titles_array = r.getStringArray(playlist_titles);
                                String[] playlist_descriptions_array = r.getStringArray(playlist_descriptions);
                                String[] playlist_track_types_array = r.getStringArray(playlist_track_types);
                                // The expanded playlist keeps the source playlist's id, title and
                                // these metadata fields.
                                expander.description = main_pl.description;
                                expander.author = main_pl.author;
                                expander.category = main_pl.category;
                                expander.coverImage = main_pl.coverImage;
                                pl = expander.expand(playlist_files_array, playlist_titles_array, playlist_descriptions_array, playlist_track_types_array).build();
                            } else {
                                pl = null;
                            }
                        } else {
                            pl = null;
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, main_pl_id);
                        pl = null;
                        // Returns early so the outcome checks below cannot set a second status.
                        return;
                    }
                    // A cancel during expand is checked before pl, so a playlist already built is
                    // dropped and not broadcast.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, main_pl_id);
                    } else if (pl != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist. The broadcast carries it too,
                        // and it becomes currentpl.
                        AudioService.onPlaylistExpanded(pl);
                        broadcastPlaylistExpanded(pl);
                        // The save comes after the expanded broadcast, so listeners hear EXPANDED
                        // before SAVED or a save error.
                        if (save_after_expanding)
                            savePlaylist(pl, playlist_save_filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, main_pl_id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Writes currentpl; a null playlist or an empty filename leads to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentpl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker is busy; the cancel intent still goes to super and reaches onHandleIntent, which
     * ignores it.
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        if (i != null) {
            final String action = i.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlist_file != null)
                    playlist_file.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // stopSelf stops the service, so onDestroy runs next.
                stopSelf();
            }
        }
        return super.onStartCommand(i, flags, startId);
    }

    /**
     * Wraps pl in a new loader that replaces playlist_file and saves on the calling thread; the
     * status goes SAVING, then SAVED or ERROR_SAVING with the matching broadcast.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlist_file = new Playlist.PlaylistLoader(pl);
            if (playlist_file != null) {
                try {
                    playlist_file.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Sets the field and the persisted value together; status must not be null, since putStatus
     * calls name() on it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes before returning, so getStatus in another component sees the new
                // value once setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * A null filename or playlist id is left out; receivers read the cause from EXTRA_STATUS.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlist_id != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist pl) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Side effect: the loaded playlist becomes currentpl, so a later expand or save uses it.
        currentpl = pl;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename, Playlist pl) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra tells receivers why nothing loaded, such as STALE or NOT_FOUND.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist pl) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The expanded playlist replaces currentpl, so a later ACTION_SAVE writes it.
        currentpl = pl;
        intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

}

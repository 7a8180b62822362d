/*
 * Runs playlist work (load from a file, expand from string-array resources, save to a file) one
 * intent at a time on the IntentService worker thread. A successful load or expand replaces one
 * process-wide current playlist held in a static field, and results go out as local broadcasts.
 * Each step records a PlaylistStatus both in a volatile field and in private SharedPreferences, so
 * any component can poll progress through readStatus and the is... helpers without a reference to
 * the service. CANCEL is caught in onStartCommand on the main thread, because queued intents only
 * reach onHandleIntent after the running one ends.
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

public class Shoutcastradio_1581528830_d697e5e6b7_PlaylistManager extends IntentService {
    /**
     * Last status set by this instance, read by broadcastError and the not-loaded broadcast for
     * EXTRA_STATUS. It is volatile because onDestroy reads it on the main thread while the worker
     * thread writes it.
     */
    private volatile PlaylistStatus status;

    /**
     * Set only by onStartCommand on the main thread and read on the worker thread. It is never
     * reset, so once set, every later LOAD or EXPAND in the same instance reports cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Shared by all instances and by package code through getCurrentPlaylist and
     * setCurrentPlaylist. EXPAND builds on it and SAVE writes it.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcaster;

    /**
     * Held in a field so onStartCommand and onDestroy, which run on the main thread, can cancel an
     * expansion that is in progress.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Replaced by each load and each save, so cancellation always targets the most recent loader.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Returns null when the file is stale, missing or unreadable, or when the load is
     * cancelled or fails. In that last case the status stays LOADING. A checkAge of 0 or less
     * turns the age check off.
     */
    private Playlist loadPlaylist(String filename, long checkAge) {
        Playlist playlist = null;

        // The field is assigned before load starts, so a cancel arriving during the read marks
        // this loader.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before the read, so the time spent loading does not count toward the
                // file's age.
                long startTime = System.currentTimeMillis();

                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Age is measured from before the load. For example, startTime 100000
                    // and timestamp 40000 give an age of 60000 ms, which is fresh under a one-day
                    // limit. A negative age, meaning a timestamp in the future, counts as stale.
                    long fileAge = startTime - loader.timestamp;

                    if ((checkAge > 0) && ((fileAge < 0) || (fileAge > checkAge))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // For example, with a one-day checkAge of 86400000 ms and a file age of
                        // 90000000 ms, the file is STALE and null is returned. An age of 3600000
                        // ms reaches this branch instead.
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist here, before onHandleIntent checks
                        // for cancellation and before currentPlaylist is replaced.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Builds an explicit intent for this service. A LOAD intent that lacks the max-age extra gets
     * the one-day default in onHandleIntent, so intents built here and hand-built ones behave
     * differently.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528830_d697e5e6b7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        //default to ignoring checking the file age
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the persisted status, so it shows the last setStatus of any instance, even after the
     * service has stopped. It is UNKNOWN if nothing was ever written. A stored name that matches
     * no constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if ((preferences != null) && preferences.contains(PREF_KEY_STATUS)) {
            String statusName = preferences.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * Static fields initialize in text order, and getActionPrefix returns a literal, so calling it
     * here during class initialization is fine.
     */
    final public static String ACTION_LOAD = getActionPrefix() + "action.LOAD";

    final public static String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    final public static String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    final public static String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    final public static String EXTRA_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";

    final public static String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";

    final public static String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";

    final public static String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    final public static String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    //for checking file age to know if we should reload the file
    final public static String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";

    final public static String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    final public static String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";

    final public static String EXTRA_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";

    final public static String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";

    final public static String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    final public static String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    final public static String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    final public static String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    /**
     * setStatus writes through its own local constant with the same value. Both must stay equal or
     * readStatus will miss every write.
     */
    final private static String PREF_KEY_STATUS = "STATUS";

    final private static String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528830_d697e5e6b7.PlaylistManager";

    /**
     * The name passed to super names the worker thread. The UNKNOWN status is set in memory only,
     * and preferences keep their old value until the first setStatus.
     */
    public Shoutcastradio_1581528830_d697e5e6b7_PlaylistManager() {
        super("Shoutcastradio_1581528830_d697e5e6b7_PlaylistManager");

        this.status = PlaylistStatus.UNKNOWN;
    }

    public static String getActionPrefix() {
        return "com.tellera.radio.elsalvador.Shoutcastradio_1581528830_d697e5e6b7.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING with no write attempted.
     * Otherwise the status moves from SAVING to SAVED with a saved broadcast, or to ERROR_SAVING
     * with an error broadcast if save throws IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            boolean errorSaving;

            // The new loader replaces the field, so onDestroy sees it while the status is SAVING
            // and leaves it uncancelled.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    //noinspection ConstantConditions
                    if (1 == 0) { throw new IOException(); }
                    loader.save(this, filename);

                    errorSaving = false;

                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    errorSaving = true;
                }
            } else {
                return;
            }

            if (errorSaving) {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The in-memory value is updated first, so a broadcast sent right after carries the new
     * status.
     */
    private void setStatus(PlaylistStatus status) {
        final String PREF_KEY_STATUS = "STATUS";

        this.status = status;

        putStatus(PREF_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so readStatus in any component sees the value once this
     * returns.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS carries the current status, so callers set the specific error status before
     * calling. The filename and playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These predicates read the persisted status, so any component holding a ContextWrapper can
     * use them, not only this service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before any onHandleIntent runs, because every broadcast helper depends on it.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is writing a file (status SAVING) is left alone. Any other loader that is
        // pending or running is marked CANCELLED by setting its state directly.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // One day, 1000 × 3600 × 24 = 86400000 ms. It applies only when the intent has no
                // max-age extra.
                final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 3600 * 24;

                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                Playlist playlist = null;

                // An empty or null filename ends the request before any loader is created. The
                // error broadcast then carries no filename extra when the name was null.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                    return;
                }

                playlist = loadPlaylist(filename, maxAge);

                // Any of the three flags wins even when a playlist was read, so currentPlaylist is
                // not replaced and the loaded broadcast is not sent.
                if (cancelled ||
                        ((loader != null) && loader.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        Intent loadedItentionert = new Intent();
                        loadedItentionert.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedItentionert.addCategory(Intent.CATEGORY_DEFAULT);

                        // The static playlist is replaced only after a fresh, uncancelled load.
                        currentPlaylist = playlist;

                        loadedItentionert.putExtra(EXTRA_FILENAME, filename);
                        loadedItentionert.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        broadcaster.sendBroadcast(loadedItentionert);
                    }
                } else {
                    Intent itention = new Intent();
                    itention.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    itention.addCategory(Intent.CATEGORY_DEFAULT);

                    // The status here is STALE, NOT_FOUND or ERROR_LOADING, or LOADING if the
                    // load was cancelled or failed.
                    itention.putExtra(EXTRA_STATUS, status.name());
                    itention.putExtra(EXTRA_FILENAME, filename);

                    broadcaster.sendBroadcast(itention);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist currentPlaylist = getCurrentPlaylist();

                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                    return;
                }

                // Kept so the error broadcasts after expansion still name the playlist that was
                // being expanded.
                String originalPlaylistId = currentPlaylist.id;

                // Each resource id is 0 when its extra is missing.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filenameAfterExpanding = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the flag set and a filename that is not "". For example, "list.m3u"
                // with the flag set saves, while "" never does. A null filename passes this test,
                // and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filenameAfterExpanding) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);

                    return;
                } else if (currentPlaylist != null) {

                    Resources resources = getResources();

                    if (resources != null) {
                        // The expander starts from the current playlist's id and title, then
                        // copies its category, author, description and cover image before
                        // expanding with the four resource arrays.
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander playlistExpander = expander;
                            playlistExpander.category = currentPlaylist.category;
                            playlistExpander.author = currentPlaylist.author;
                            playlistExpander.description = currentPlaylist.description;
                            playlistExpander.coverImage = currentPlaylist.coverImage;
                            expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel that arrives during expand discards the built playlist, so
                // currentPlaylist stays unchanged.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylistId);

                    return;
                }

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is given the expanded playlist before the static field is
                    // replaced.
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (expandedPlaylist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        Shoutcastradio_1581528830_d697e5e6b7_PlaylistManager.currentPlaylist = expandedPlaylist;

                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                        broadcaster.sendBroadcast(expandedIntent);
                    }

                    // savePlaylist then overwrites the status EXPANDED with SAVING, and then with
                    // SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filenameAfterExpanding);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, originalPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again on its valid path. This earlier call makes the
                // status visible even when validation then fails.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = getCurrentPlaylist();

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = 0;

        // Runs on the main thread, so it can flag and cancel the work that onHandleIntent is
        // running on the worker thread.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // stopSelf runs before super.onStartCommand, which still queues this intent. The
            // CANCEL branch in onHandleIntent does nothing with it.
            stopSelf();
        }

        result = super.onStartCommand(intent, flags, startId);

        return result;
    }
}

/*
 * Runs playlist work on the single worker thread that IntentService provides, one intent at a time
 * in arrival order. LOAD reads a saved playlist from a file, EXPAND builds a fuller playlist from
 * the current one plus string-array resources, and SAVE writes the current playlist to a file.
 * CANCEL is caught earlier, in onStartCommand on the main thread, so it can flag and stop the
 * loader or expander the worker is using. Each status change is kept both in the field and in
 * shared preferences, so the static query methods can answer from any context. Outcomes go out as
 * local broadcasts, and the static current playlist is the input to EXPAND and SAVE and is
 * replaced by a successful LOAD or EXPAND.
 */
package com.tellera.radio.elsalvador;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581528832_a5c53d7917_PlaylistManager extends IntentService {
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * broadcastError copies its name into the STATUS extra, so it must be set before that call.
     */
    private volatile PlaylistStatus status;
    /**
     * Kept in a field rather than a local so onStartCommand and onDestroy can cancel the loader in
     * use; savePlaylist replaces it with a loader wrapping the playlist being saved.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Set only by a CANCEL intent and never cleared in this class, so for the rest of this
     * instance's life every LOAD ends as CANCELLED_LOADING and every EXPAND as
     * CANCELLED_EXPANDING, while SAVE ignores it.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives each service instance and is shared with callers of
     * setCurrentPlaylist and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1581528832_a5c53d7917_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Shoutcastradio_1581528832_a5c53d7917_PlaylistManager.class.getSimpleName());
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * A maximum age of zero makes loadPlaylist accept a playlist of any age; the one-day default
     * in onHandleIntent applies only when the extra is absent.
     */
    static Intent createLoadIntent(android.content.Context context, String filename) {
        Intent localIntent = new Intent("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_a5c53d7917.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1581528832_a5c53d7917_PlaylistManager.class);
        localIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
        localIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return localIntent;
    }

    /**
     * Returns the playlist only when the load finished without being cancelled or failing and
     * falls within the age limit; otherwise it returns null. A cancelled or failed load leaves the
     * status at LOADING, as the caller set it, while a stale, missing or unreadable file sets
     * STALE, NOT_FOUND or ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist localPlaylist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the load, so time spent reading does not count toward the age; with
                // a start of 10,000 and a loader timestamp of 4,000 the age is 6,000 ms, which
                // passes a limit of 0 or 8,000 but is STALE for 5,000.
                long startTimeMillisecs = System.currentTimeMillis();
                this.loader.load(this, filename);
                if (!this.loader.isCancelled()) {
                    if (!this.loader.hasFailed()) {
                        long ageMillisecs = startTimeMillisecs - loader.timestamp;
                        // a positive maximum age rejects playlists that are older or dated in the future
                        if ((maxAgeMillisecs <= 0L) || ((ageMillisecs >= 0L) && (ageMillisecs <= maxAgeMillisecs))) {
                            localPlaylist = loader.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            // The audio service is told here, before onHandleIntent sends the
                            // loaded broadcast.
                            AudioService.onPlaylistLoaded(localPlaylist);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    }
                }
            } catch (FileNotFoundException localFileNotFoundException) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return localPlaylist;
    }

    /**
     * Reads the persisted status rather than an instance field, so it works without a running
     * service; a missing key gives UNKNOWN, and a stored string that names no constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(android.content.ContextWrapper contextWrapper) {
        PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences localSharedPreferences = contextWrapper.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_a5c53d7917.PlaylistManager", Context.MODE_PRIVATE);
        if (null != localSharedPreferences) {
            if (localSharedPreferences.contains("STATUS")) {
                localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return localPlaylistStatus;
    }

    public static String PREFS_NAME() {
        return "com.tellera.radio.elsalvador.Shoutcastradio_1581528832_a5c53d7917.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Any failure, including a null playlist or a null or empty filename, ends as ERROR_SAVING
     * with an error broadcast carrying the filename; success ends as SAVED with a PLAYLIST_SAVED
     * broadcast, and the early return skips the error path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            // While the status is SAVING, onDestroy leaves this loader alone.
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException localIOException) {
                // Falls through to the shared error path after the if block.
                localIOException.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change after construction goes through here, keeping the in-memory value and
     * the persisted copy in step.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_a5c53d7917.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedpreferences = getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_a5c53d7917.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a static query made right after this returns
                // sees the new status.
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra carries the current status, so callers set the failure status first; that
     * value tells a cancellation apart from a loading, expanding or saving error.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_a5c53d7917.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status, so a value written by a service instance that has
     * since ended is still what they see.
     */
    static boolean isExpanding(android.content.ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(android.content.ContextWrapper contextWrapper) {
        PlaylistStatus localPlaylistStatus = getStatus(contextWrapper);
        return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(android.content.ContextWrapper contextWrapper) {
        PlaylistStatus localPlaylistStatus = getStatus(contextWrapper);
        return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager, so it must be set before any intent is
        // handled; onCreate runs before any work is queued.
        this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // On teardown a pending or running loader is flagged cancelled unless a save is in
        // progress, so the saving loader is not flagged; a running or pending expander is
        // cancelled as well.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isPending()) || (loader.isRunning()))) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
            if ((expander.isRunning()) || (expander.isPending())) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_a5c53d7917.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the filename is checked, so isLoadingOrExpanding
                // reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
                // defaults to one day
                long maxAgeMillisecs = intent.getLongExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename skips loading and ends as ERROR_LOADING.
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked from all three sources after the load, because a
                    // CANCEL arriving on the main thread during the load only sets flags; any one
                    // of them discards the result as CANCELLED_LOADING.
                    if ((!cancelled) && ((loader == null) || (!loader.isCancelled())) && ((expander == null) || (!expander.isCancelled()))) {
                        if (null != playlist) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_a5c53d7917.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            // Set before the broadcast, so a receiver calling getCurrentPlaylist
                            // gets this playlist.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
                            loadedIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                            return;
                        }
                        // Reached when loadPlaylist returned null; the STATUS extra then holds
                        // STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if the loader
                        // failed.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_a5c53d7917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        notLoadedIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_a5c53d7917.PlaylistManager.action.EXPAND".equals(action)) {
                // Needs a current playlist from an earlier LOAD or from setCurrentPlaylist;
                // without one the action ends as ERROR_EXPANDING, with neither filename nor id in
                // the error broadcast.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (null == playlist) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist.id;
                int stringsFileResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesFileResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0);
                Playlist expandedPlaylist = null;
                int descriptionsFileResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                String savedPlaylistFileName = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
                int trackTypesFileResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                // Saving needs the flag and a filename other than the empty string; a missing
                // filename with the flag set still reaches savePlaylist, which then reports
                // ERROR_SAVING.
                boolean shouldSavePlaylistAfterProcessing = !"".equals(savedPlaylistFileName)
                        && intent.getBooleanExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else {
                    if (null != playlist) {
                        Resources resources = getResources();
                        if (null != resources) {
                            // The expander is stored in the field before expanding, so a CANCEL
                            // during expand can reach it; it copies the id, title, description,
                            // cover image, author and category of the current playlist, and the
                            // four string arrays are passed to expand.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] arrayOfFiles = resources.getStringArray(stringsFileResId);
                                String[] arrayOfTitles = resources.getStringArray(titlesFileResId);
                                String[] arrayOfDescriptions = resources.getStringArray(descriptionsFileResId);
                                String[] arrayOfTrackTypes = resources.getStringArray(trackTypesFileResId);
                                expander.description = playlist.description;
                                expander.coverImage = playlist.coverImage;
                                expander.author = playlist.author;
                                expander.category = playlist.category;
                                expandedPlaylist = expander.expand(arrayOfFiles, arrayOfTitles, arrayOfDescriptions, arrayOfTrackTypes).build();
                            }
                        }
                    }
                }
                // An expander cancelled during expand has its result discarded; this check comes
                // before the result is used.
                if (null != expander) {
                    if (expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                }
                if (expandedPlaylist != null) {
                    // The audio service is told and the current playlist replaced before the
                    // PLAYLIST_EXPANDED broadcast, so receivers see the expanded playlist.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    Intent expandedIntent;
                    if (expandedPlaylist != null) {
                        expandedIntent = new Intent();
                        expandedIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_a5c53d7917.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = expandedPlaylist;
                        expandedIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                    }
                    // The optional save then overwrites EXPANDED with SAVING, then SAVED or
                    // ERROR_SAVING, and sends its own broadcast.
                    if (shouldSavePlaylistAfterProcessing) {
                        savePlaylist(expandedPlaylist, savedPlaylistFileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                // SAVE writes whatever playlist is current; if there is none, savePlaylist reports
                // ERROR_SAVING.
                if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_a5c53d7917.PlaylistManager.action.SAVE".equals(action)) {
                    setStatus(PlaylistStatus.SAVING);
                    Playlist playlist = currentPlaylist;
                    String filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
                    savePlaylist(playlist, filename);
                    return;
                }
                // CANCEL is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && ("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_a5c53d7917.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf without a start id stops the service, which leads to onDestroy.
            stopSelf();
        }
        // The CANCEL intent is still handed to super, so it is queued and later reaches
        // onHandleIntent, where it matches no action and does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}

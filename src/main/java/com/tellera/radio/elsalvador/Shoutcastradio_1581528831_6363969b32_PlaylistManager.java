/*
 * Runs playlist work on the IntentService's single worker thread: load, expand and save requests
 * arrive as intents, are handled one at a time in onHandleIntent, and report back as local
 * broadcasts carrying the filename, the playlist id or a status name. Every status change goes
 * through setStatus, which keeps it in a volatile field and also writes it to private
 * SharedPreferences, so static helpers such as readStatus and isLoadingOrExpanding can query it
 * from any context. The playlist from the last successful load or expand sits in a static field
 * that the expand and save actions read, so an expand needs a prior load or a call to
 * setLoadedPlaylist. A cancel intent is caught in onStartCommand before it is queued, so it can
 * flag and stop work that is already running.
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

public class Shoutcastradio_1581528831_6363969b32_PlaylistManager extends IntentService {
    /**
     * Returned by getPackagePrefix. The action and broadcast strings below begin with it, but the
     * EXTRA_ keys use a shorter prefix.
     */
    private static final String PACKAGE_PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6363969b32.PlaylistManager.";
    private static final String ACTION_LOAD = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6363969b32.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6363969b32.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6363969b32.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6363969b32.PlaylistManager.action.CANCEL";
    /**
     * All five broadcasts go through LocalBroadcastManager with CATEGORY_DEFAULT. Receivers tell
     * outcomes apart by the action and by the EXTRA_STATUS, EXTRA_FILENAME and EXTRA_PLAYLIST_ID
     * extras.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6363969b32.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6363969b32.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6363969b32.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6363969b32.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6363969b32.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * loadPlaylist checks staleness only when this value is positive, so zero or a negative value
     * turns the check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * These four array resource ids are read only by the expand action, and each defaults to 0
     * when the extra is absent.
     */
    public static final String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Ignored when EXTRA_FILENAME is the empty string. Otherwise, after a successful expand the
     * new playlist is saved to that filename.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * The status is stored under PREF_STATUS in this private file as the enum constant's name. If
     * a PlaylistStatus constant is renamed, an older stored value no longer matches, and
     * PlaylistStatus.valueOf in readStatus rejects it.
     */
    private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6363969b32.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Holds the same value as the persisted status for this instance. broadcastError and the
     * not-loaded broadcast read it to fill EXTRA_STATUS. It is volatile because onStartCommand and
     * onDestroy read it on the main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent in onStartCommand and never reset, so every later load or expand
     * on this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the current loader, used for both loading and saving. onStartCommand and onDestroy set
     * its state to CANCELLED from the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistTask;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives any one service instance. It is written by a successful load or
     * expand and by setLoadedPlaylist, and read by the expand and save actions.
     */
    private static Playlist loadedPlaylist;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Shoutcastradio_1581528831_6363969b32_PlaylistManager() {
        super("Shoutcastradio_1581528831_6363969b32_PlaylistManager");
    }

    /**
     * Creates an Intent that loads the specified playlist file.
     * 
     * @param context The context used to create the intent.
     * @param filename The playlist filename.
     * @return The Intent to load the playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528831_6363969b32_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        /*
         * A maximum age of zero disables the staleness check on the loaded file.
         */
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Loads filename on the worker thread. Returns the playlist only if the loader neither failed
     * nor was cancelled and the file passes the age check. Otherwise it returns null, and status
     * gives the reason (STALE, NOT_FOUND or ERROR_LOADING). If the loader is cancelled or fails
     * without throwing, status stays at the LOADING value that onHandleIntent set.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist playlist = null;
        PlaylistStatus error_status;

        try {
            playlistTask = new Playlist.PlaylistLoader();
            if (playlistTask != null) {
                // The current time is taken before load runs, so the time spent loading does not
                // count toward the playlist's age.
                long current_timestamp = System.currentTimeMillis();

                playlistTask.load(this, filename);
                if (!playlistTask.isCancelled() && !playlistTask.hasFailed()) {
                    // Example: a current time of 100,000,000 and a loader timestamp of 10,000,000
                    // give an age of 90,000,000. With a maximum of 86,400,000 the playlist is
                    // STALE and is not returned. A negative age is also treated as stale, but only
                    // when the maximum is positive.
                    long playlist_age_millisecs = current_timestamp - playlistTask.timestamp;
                    if (max_age_millisecs > 0 && (playlist_age_millisecs < 0 || playlist_age_millisecs > max_age_millisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, before onHandleIntent sends the
                        // PLAYLIST_LOADED broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            return playlist;
        } catch (FileNotFoundException fnf_error) {
            error_status = PlaylistStatus.NOT_FOUND;
        } catch (IOException io_error) {
            io_error.printStackTrace();
            error_status = PlaylistStatus.ERROR_LOADING;
        }
        // Reached only from the two catch blocks, because the try block returns on its own.
        setStatus(error_status);
        return playlist;
    }

    /**
     * Reads the persisted status, so it reflects the last setStatus call from any service
     * instance, including one already destroyed. Returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        String name = status.name();

        final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null && settings.contains(PREF_STATUS)) {
            name = settings.getString(PREF_STATUS, name);
            status = PlaylistStatus.valueOf(name);
        }

        return status;
    }

    public static String getPackagePrefix() {
        return PACKAGE_PREFIX;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist taggedPlaylist) {
        loadedPlaylist = taggedPlaylist;
    }

    /**
     * These checks read the persisted status rather than any running instance, so the answer is
     * whatever setStatus last wrote.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Wraps tagged_playlist in a loader and writes it to filename. On success it sets SAVED and
     * broadcasts PLAYLIST_SAVED. A null playlist, a null or empty filename, or an IOException sets
     * ERROR_SAVING and broadcasts BROADCAST_ERROR.
     */
    private void savePlaylist(Playlist tagged_playlist, String filename) {
        boolean error = false;

        if (tagged_playlist == null || filename == null || "".equals(filename)) {
            error = true;
        } else {
            // SAVING is set before the loader is created. While the status is SAVING, onDestroy
            // does not mark this loader as cancelled during the write.
            setStatus(PlaylistStatus.SAVING);
            playlistTask = new Playlist.PlaylistLoader(tagged_playlist);
            if (playlistTask == null) {
                return;
            } else {
                try {
                    playlistTask.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException io_error) {
                    io_error.printStackTrace();
                    error = true;
                }
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // filename may be null here, and broadcastError then leaves out EXTRA_FILENAME.
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Updates the field first, then persists the value with commit. Once this returns, readStatus
     * from another component sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void putStatus(String name, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                // commit writes synchronously. setStatus is called only from onHandleIntent paths,
                // which run on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS carries the current status name, so every caller sets the specific error status
     * before calling this. A null filename or id leaves that extra out.
     */
    private void broadcastError(String filename, String id) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, because every result path sends its broadcast
        // through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone so the file write can finish. A load or expansion that
        // is still pending or running is cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING) {
            if (playlistTask != null && (playlistTask.isPending() || playlistTask.isRunning())) {
                playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are handled in arrival order on one worker thread, so a LOAD queued before an
        // EXPAND sets loadedPlaylist before the expand reads it. A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
        
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before any validation. An empty or missing filename replaces
                // it with ERROR_LOADING right away.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86400000 when the extra is absent. createLoadIntent always puts 0,
                // which turns the age check off.
                final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, max_age_millisecs);
                
                // Do not proceed if playlist loading was cancelled
                if (this.cancelled || (playlistTask != null && playlistTask.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                    // This check runs after loadPlaylist returns, because the cancel flag and
                    // loader state are set from onStartCommand on another thread during loading. A
                    // cancelled load is reported as BROADCAST_ERROR with CANCELLED_LOADING, not as
                    // PLAYLIST_NOT_LOADED.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                if (playlist != null) {
                    if (playlist != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced only on success. A stale or failed load
                        // leaves the previous playlist in place for later expand and save actions.
                        loadedPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    // Covers stale, missing, unreadable and failed loads, and EXTRA_STATUS tells
                    // which one happened.
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
                return;
            }

            if (ACTION_EXPAND.equals(action)) {
                // The expander receives only the source's id and title, the four metadata fields
                // copied below, and the four string arrays named by the intent's resource ids.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist sourcePlaylist = loadedPlaylist;
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                
                // Kept so error broadcasts still carry the source id.
                String playlistId = sourcePlaylist.id;
                Playlist expandedPlaylist = null;

                final int files_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titles_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptions_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int track_types_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename still reads the flag. savePlaylist then reports ERROR_SAVING for
                // it.
                final boolean save_after_expanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                    return;
                } else if (sourcePlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                        if (playlistExpander != null) {
                            String[] local_audio_array = resources.getStringArray(files_id);
                            String[] local_titles_array = resources.getStringArray(titles_id);
                            String[] local_descriptions_array = resources.getStringArray(descriptions_id);
                            String[] local_track_types_array = resources.getStringArray(track_types_id);

                            playlistExpander.category = sourcePlaylist.category;
                            playlistExpander.author = sourcePlaylist.author;
                            playlistExpander.description = sourcePlaylist.description;
                            playlistExpander.coverImage = sourcePlaylist.coverImage;
                            expandedPlaylist = playlistExpander.expand(local_audio_array, local_titles_array, local_descriptions_array, local_track_types_array).build();
                        }
                    }
                }
                
                // The expander can be cancelled from the main thread during expand. That case is
                // reported as CANCELLED_EXPANDING even if a playlist was built.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is notified before the broadcast. loadedPlaylist is replaced,
                    // so a later SAVE writes the expanded playlist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = expandedPlaylist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // The save starts only after EXPANDED has been broadcast, so status moves on
                    // to SAVING and then to SAVED or ERROR_SAVING.
                    if (save_after_expanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
                return;
            }
            
            if (ACTION_SAVE.equals(action)) {
                // Writes whatever is in the static playlist field at this point, which comes from
                // the last successful load or expand, or from setLoadedPlaylist.
                setStatus(PlaylistStatus.SAVING);

                final Playlist taggedPlaylist = loadedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(taggedPlaylist, filename);
                return;
            }
            
            if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }
        
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                /*
                 * Set the cancellation flag. If an attempt is being made to load or
                 * expand a playlist then onHandleIntent must check the flag and
                 * take appropriate action.
                 */
                this.cancelled = true;
                
                // The flag, the current loader and the current expander are all marked, because
                // onHandleIntent checks each of them after a load or expand.
                if (playlistTask != null) {
                    playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf without a start id stops the service even if intents are still queued,
                // and this leads to onDestroy.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

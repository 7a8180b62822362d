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
 * Manages loading, saving and expanding playlists.
 * The playlist manager is an IntentService that is controlled through the
 * actions ACTION_LOAD, ACTION_EXPAND, ACTION_SAVE and ACTION_CANCEL.
 * Loading a playlist:
 * {@link PlaylistManager#createLoadIntent(Context, String)} can be used to 
 * create an Intent that can be used to start 
 * PlaylistManager with ACTION_LOAD. 
 * Saving the current playlist:
 * The ACTION_SAVE will cause the PlaylistManager to save the Playlist
 * previously passed to {@link PlaylistManager#setCurrentPlaylist(Playlist)}
 * to the file given in the extra FILENAME.
 * Expanding the current playlist:
 * The ACTION_EXPAND will expand the current playlist with the string arrays
 * given in the extra parameters FILES_RES_ID, TITLES_RES_ID,
 * DESCRIPTIONS_RES_ID and TRACK_TYPES_RES_ID.
 * Cancelling the current load, save or expand action:
 * ACTION_CANCEL cancels the current operation and stops this 
 * PlaylistManager.
 * Status information:
 * {@link PlaylistManager#readStatus(ContextWrapper)} can be used to retrieve the status of 
 * the PlaylistManager. The status is kept in the shared preferences, so it
 * is still available after the activity has finished.
 * @see Playlist
 * broadcasts:
 * {@link PlaylistManager#BROADCAST_PLAYLIST_LOADED}
 * {@link PlaylistManager#BROADCAST_PLAYLIST_NOT_LOADED}
 * {@link PlaylistManager#BROADCAST_PLAYLIST_SAVED}
 * {@link PlaylistManager#BROADCAST_PLAYLIST_EXPANDED}
 * {@link PlaylistManager#BROADCAST_ERROR}
 */
public class PlaylistManager extends IntentService {
	// Extras for starting the service with an intent.
    private static final String EXTRA_FILENAME = 
            "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador" +
            ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager" +
            ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager" +
            ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = 
            "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = 
            "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANSION = "com.tellera.radio.elsalvador" +
            ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    // Extras for broadcasts.
    private static final String EXTRA_STATUS = 
            "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
    
    private static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador" +
                ".PlaylistManager.extra.PLAYLIST_ID";

    // One day.
    private static final long MAX_PLAYLIST_AGE_MILLISECS = 86400000L;
    /**
     * Statuses are persisted in this preferences file. Changing the name makes readStatus return
     * UNKNOWN for statuses written under the old name.
     */
    private static final String PREFERENCES_FILE_NAME = 
            "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_bf4d2da2b3.PlaylistManager";
    private static final String PREFERENCE_LAST_STATUS = "STATUS";
    
    // Actions.
    private static final String ACTION_LOAD = 
            "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_bf4d2da2b3.PlaylistManager.action.LOAD";    
    private static final String ACTION_CANCEL = 
            "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_bf4d2da2b3.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = 
            "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_bf4d2da2b3.PlaylistManager.action.EXPAND";    
    private static final String ACTION_SAVE = 
            "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_bf4d2da2b3.PlaylistManager.action.SAVE";
    
    // Broadcast types.
    private static final String BROADCAST_PLAYLIST_LOADED = 
            "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_bf4d2da2b3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = 
            "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_bf4d2da2b3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = 
            "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_bf4d2da2b3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = 
            "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_bf4d2da2b3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = 
            "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_bf4d2da2b3.PlaylistManager.broadcast.ERROR";
    // Description of the currently loaded playlist.
    private static Playlist currentPlaylist;
    /**
     * These fields are written on the worker thread and read by onStartCommand and onDestroy on
     * the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander expansionTask;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true, so it lasts for the lifetime of this service instance.
     */
    private volatile boolean cancelRequested;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * IntentService uses this name for its worker thread.
     */
    public PlaylistManager() {
        super("Shoutcastradio_1581528835_bf4d2da2b3_PlaylistManager");
    }
    
    /**
     * Creates an intent that can be used to start the PlaylistManager with
     * the action ACTION_LOAD to load a playlist.
     * @param context The context will start the PlaylistManager.
     * @param fileName The file containing the playlist.
     * @return An Intent prepared to execute the ACTION_LOAD.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, 
                PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, fileName);
        // A maximum age of 0 switches the age check in loadPlaylist off, so any saved playlist is
        // accepted.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }
    
    // Loads the playlist from the given file unless it is older than the given age.
    private Playlist loadPlaylist(String fileName, long maxPlaylistAgeMilliSecs) {
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // Taken before loading, so the time spent reading the file does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, fileName);
                // A cancelled or failed load returns null without touching the status, so it stays
                // as the caller set it (LOADING from onHandleIntent).
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long timeDiff;
                    timeDiff = now - playlistFile.timestamp; 
                    // A maximum of 0 or less disables the check. Otherwise the age must lie
                    // between 0 and the maximum. With 86400000, a playlist written 2 hours ago
                    // (timeDiff 7200000) is FRESH. One written 25 hours ago, or one with a future
                    // timestamp, is STALE.
                    if (maxPlaylistAgeMilliSecs <= 0 ||
                            (timeDiff >= 0 && timeDiff <= maxPlaylistAgeMilliSecs)) {
                        Playlist playlist = playlistFile.createPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist here, before onHandleIntent checks
                        // for cancellation, so it is told even about a load that is then reported
                        // as cancelled.
                        AudioService.onPlaylistLoaded(playlist);
                        return playlist;
                    } else {
                        updateStatus(PlaylistStatus.STALE);  // Too old.
                    }
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Read the status of the PlaylistManager.
     * This status can also be used to query the state of the PlaylistManager,
     * e.g. if it is expanding a playlist.
     * @param context The context of the application that was previously uses
     *     to update the status. This is also the context that is then used
     *     by this method.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, 0);
        if (preferences != null) {
            if (preferences.contains(PREFERENCE_LAST_STATUS)) {
                // valueOf throws IllegalArgumentException for a name that is not a constant, so
                // renaming PlaylistStatus constants breaks statuses already stored.
                result = PlaylistStatus.valueOf(preferences.getString(
                        PREFERENCE_LAST_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Allows others to find out which actions this PlaylistManager will
     * broadcast after their completion.
     * @return
     *     The prefix that is followed by the action that was finished.     
     */
    public static String getActionPrefix() {
        // Must stay equal to the start of the ACTION_ and BROADCAST_ constants, which go on with
        // "action." or "broadcast.". The EXTRA_ keys use a different prefix.
        return "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_bf4d2da2b3.PlaylistManager.";
    }

    /**
     * Stores the playlist that is to be saved for a later save action.
     */
    static void setCurrentPlaylist(Playlist p) {
        // Static, so the playlist is shared by all callers and outlives this service instance.
        currentPlaylist = p;
    }

    // Used by the save and expand actions.
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;
        // A null playlist or a null or empty file name ends in ERROR_SAVING and an error broadcast
        // carrying that file name.
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename); 
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
            // The status is set before broadcasting because broadcastError copies the current
            // status into EXTRA_STATUS.
            updateStatus(success? PlaylistStatus.SAVED: 
                            PlaylistStatus.ERROR_SAVING);
        } else {
            updateStatus(PlaylistStatus.ERROR_SAVING);
        }
        if (success) {
            broadcastPlaylistSaved(filename);
        } else {
            broadcastError(filename, null);
        }
    }

    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // commit writes synchronously, so readStatus in another component sees the new status once
        // this returns.
        storeStatus(PREFERENCE_LAST_STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);            
    }

    private void storeStatus(String key, PlaylistStatus data) {
        SharedPreferences preferences = 
                this.getSharedPreferences(PREFERENCES_FILE_NAME, 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key,  data.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers update the status first; this reports whatever status holds at this moment.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);            
    }

    /**
     * Returns the currently loaded and/or expanded playlist. 
     * @see PlaylistManager#ACTION_LOAD
     * @see PlaylistManager#ACTION_EXPAND
     * @see PlaylistManager#ACTION_SAVE
     * @return The currently loaded or expanded playlist reference
     * or null if no playlist has been set, yet. 
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns whether the current playlist is being expanded or not.
     * @param context The context to use for the lookup.
     * @return true if a playlist is being expanded currently.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether the current playlist is being loaded or expanded.
     * @param context The context to use for the lookup.
     * @return true if a playlist is being loaded or exapnded. 
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || 
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether the current playlist is being saved or expanded.
     * @param context The context to use for the lookup.
     * @return true if a playlist is being saved or expanded.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || 
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Initializes the PlaylistManager.
     * Do not call directly. This is called by ANDROID.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast. onHandleIntent only runs after onCreate.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A running save is left to finish. Only loads and expansions are cancelled when the
        // service goes away.
        if (!(status == PlaylistStatus.SAVING) && playlistFile != null) {
            if (playlistFile.isLoading() || playlistFile.isSaving()) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; 
            }
        }
        if (expansionTask != null && 
                (expansionTask.isPending() || expansionTask.isRunning())) {
            expansionTask.cancel(); 
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time. A cancel arrives through onStartCommand
        // on the main thread while this is running.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means one day: 24 * 60 * 60 * 1000 = 86400000 ms.
                // createLoadIntent always passes 0, which turns the check off.
                long maxPlaylistAgeMilliSecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        PlaylistManager.MAX_PLAYLIST_AGE_MILLISECS);
                if (fileName == null || "".equals(fileName)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist newPlaylist = loadPlaylist(fileName, 
                            maxPlaylistAgeMilliSecs);
                    // Cancellation wins over a successful load, and the playlist is then not made
                    // current. A cancelled expansion left over from an earlier intent of this
                    // instance also counts.
                    if (cancelRequested || 
                            (playlistFile != null && playlistFile.isCancelled()) ||
                            (expansionTask != null && 
                                expansionTask.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (newPlaylist != null) {
                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(newPlaylist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);            
                        }
                    } else {
                        // EXTRA_STATUS tells why: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when
                        // the loader was cancelled or failed.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        localBroadcastManager.sendBroadcast(broadcastIntent);            
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static current playlist as it is at this moment.
                Playlist sourcePlaylist = currentPlaylist;
                Playlist playlist;
                if (sourcePlaylist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // Use IDs from the given playlist.
                    playlist = sourcePlaylist;
                    String playlistID = playlist.id;
                    // All four resource IDs are required. 0 is never a valid resource ID, and
                    // getStringArray throws Resources.NotFoundException for it.
                    int filesResID = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    int titlesResID = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResID = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResID = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(
                            EXTRA_FILENAME);
                    // A null file name passes this test; savePlaylist then reports ERROR_SAVING.
                    boolean doSavePlaylist = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANSION, false);
                    // Expand, using the resource IDs given as extras.
                    if (cancelRequested) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                        playlist = null;
                    } else if (playlist != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            expansionTask = new Playlist.PlaylistExpander(
                                            playlist.id,
                                            playlist.name);
                            if (expansionTask != null) {
                                String[] files = res.getStringArray(filesResID);
                                String[] titles = res.getStringArray(titlesResID);
                                String[] descriptions = res.getStringArray(descriptionsResID);
                                String[] trackTypes = res.getStringArray(trackTypesResID);
                                expansionTask.description = playlist.description;
                                expansionTask.author = playlist.author;
                                expansionTask.imageUrl = playlist.imageUrl;
                                expansionTask.category = playlist.category;
                                playlist = expansionTask.expand(files, titles, 
                                        descriptions, trackTypes).getPlaylist();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    
                    // Notify caller that expansion is finished.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported above.
                    } else if (expansionTask != null && expansionTask.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (playlist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist, which also becomes current.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);            
                        }
                        // Saving starts only after the EXPANDED broadcast. savePlaylist then sets
                        // SAVING and sends its own broadcast.
                        if (doSavePlaylist) {
                            savePlaylist(playlist, filename);
                        }                    
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set before savePlaylist so onDestroy already sees SAVING and leaves the save
                // alone.
                updateStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the static current playlist. With none set, the status becomes
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename); 
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }
    
    /**
     * React to request to stop this service.
     * The PlaylistManager responds to 
     * ACTION_CANCEL intents by cancelling the 
     * current load, save or expansion operation.
     * @param intent The intent used to start the service.
     * @param flags Flags
     * @param startId A unique start ID.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stop current operation and prevent future operations.
        if (intent != null) {
            final String action = intent.getAction();
            // Runs on the main thread before the intent is queued, so flags set here reach an
            // operation already running in onHandleIntent.
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expansionTask != null) {
                    expansionTask.cancel();
                }
                stopSelf();
            }
        }
        // A cancel intent is still passed on here, so it is queued and reaches onHandleIntent,
        // which does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}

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
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Each
 * status change is written to shared preferences, so other components can query it through the
 * static getters without a running instance.
 */
public class Shoutcastradio_1581528833_7a9a6e4437_PlaylistManager extends IntentService {

    /*========================================================================================
     * Action identifiers and Intent extra identifiers
     *========================================================================================*/
    
    /** actions */
    private static final String ACTION_PREFIX =
            "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_7a9a6e4437.PlaylistManager.";
    
    private static final String ACTION_LOAD_PLAYLIST = 
            ACTION_PREFIX + "action.LOAD";
    
    private static final String ACTION_EXPAND_PLAYLIST =  
            ACTION_PREFIX + "action.EXPAND";
    
    private static final String ACTION_SAVE_PLAYLIST =  
            ACTION_PREFIX + "action.SAVE";
    
    private static final String ACTION_CANCEL =  
            ACTION_PREFIX + "action.CANCEL";
    
    /** extra keys */
    static final String EXTRA_FILENAME =  
            "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
    
    static final String EXTRA_PLAYLIST_ID =
            "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
    
    static final String EXTRA_MAX_AGEMILLISECS = 
            "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    static final String EXTRA_FILES_RES_ID = 
            "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
    
    static final String EXTRA_TRACK_TYPES_RES_ID = 
            "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    static final String EXTRA_TITLES_RES_ID = 
            "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";

    static final String EXTRA_DESCRIPTIONS_RES_ID = 
            "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    
    static final String EXTRA_STATUS = 
            "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
    
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    /** message identifiers */
    static final String ACTION_BROADCAST = 
            ACTION_PREFIX + "broadcast";

    static final String ACTION_PLAYLIST_LOADED = 
            ACTION_BROADCAST + ".PLAYLIST_LOADED";

    static final String ACTION_PLAYLIST_NOT_LOADED = 
            ACTION_BROADCAST + ".PLAYLIST_NOT_LOADED";
    
    static final String ACTION_PLAYLIST_SAVED = 
            ACTION_BROADCAST + ".PLAYLIST_SAVED";

    static final String ACTION_ERROR = 
            ACTION_BROADCAST + ".ERROR";

    static final String ACTION_PLAYLIST_EXPANDED = 
            ACTION_BROADCAST + ".PLAYLIST_EXPANDED";

    /** expected preference name */
    private static final String PREF_NAME =
            "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_7a9a6e4437.PlaylistManager";
    
    /** expected preference keys */
    private static final String PREF_KEY_STATUS = "STATUS";
    
    /*========================================================================================
     * Static 'shared' variables
     *========================================================================================*/
    private static Playlist currentPlaylist;

    /*========================================================================================
     * Member variables
     *========================================================================================*/
    
    /** this instance's current status */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /** the current playlist loader */
    private volatile Playlist.PlaylistLoader plio;
    
    /** if true, all activity should (ideally) terminate ASAP */
    private volatile boolean cancelled;
    
    /** the current playlist expansion task */
    private volatile Playlist.PlaylistExpander expandTask;
    
    /** a cached LocalBroadcastManager */
    private LocalBroadcastManager broadcaster;
    
    /**
     * Create an intent to load a playlist
     * @param context
     *  the invoking context
     * @param playlistFileName
     *  the file name from which to load the playlist
     * @return
     *  an Intent that can be passed to {@link Context#startService(Intent)}
     */
    static Intent createLoadIntent(Context context, 
                                   String playlistFileName) {
        final Intent intent = new Intent(ACTION_LOAD_PLAYLIST,
                null, context, 
                Shoutcastradio_1581528833_7a9a6e4437_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        // A max age of 0 turns off the age check in loadPlaylist, so playlists loaded through this
        // intent are never rejected as stale. Intents without this extra get the one-day default.
        intent.putExtra(EXTRA_MAX_AGEMILLISECS, 0L);
        return intent;
    }
    
    /**
     * Creates the IntentService, naming its worker thread after this class.
     */
    public Shoutcastradio_1581528833_7a9a6e4437_PlaylistManager() {
        // The name passed to super only labels the worker thread.
        super("Shoutcastradio_1581528833_7a9a6e4437_PlaylistManager");
    }

    /**
     * Load the specified playlist from persistent storage
     * @param playlistFileName
     *  the file name to use when loading from persistent storage
     * @param maxAge
     *  the maximum allowed age of the playlist (according to the time 
     *  specified when the last Playlist was saved), in milliseconds. A 
     *  value of zero or less disables the age check
     * @return
     *  a Playlist instance, if successful, or {@code null} if the 
     *  playlist could not be loaded
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAge) {
        Playlist retval = null;
                
        // The loader is stored in the field before loading so that onStartCommand and onDestroy
        // can mark it cancelled while load() runs.
        plio = new Playlist.PlaylistLoader();
        if (plio != null) {
            try {
                // The time is taken before load(), so time spent reading the file does not count
                // toward the playlist's age.
                final long currTime = System.currentTimeMillis();
                plio.load(
                        this, playlistFileName);
                
                if (!plio.isCancelled() &&
                    !plio.hasFailed()) {
                    // calculate the current age of the playlist
                    long currentAge = currTime - plio.timestamp;
                    
                    // A negative age means the saved timestamp is in the future, and it is treated
                    // as stale. Example: with maxAge 86400000 (one day), a playlist saved 25 hours
                    // ago has an age of 90000000, which is greater than maxAge, so the result is
                    // STALE and null is returned.
                    if (maxAge > 0 && 
                        (currentAge < 0  || currentAge > maxAge)) {                    
                        retval = null;
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        retval = plio.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told about the playlist only when it loads fresh, never
                        // when it is stale.
                        AudioService.onPlaylistLoaded(retval);
                    }
                }
                else {
                    // A cancelled or failed load leaves the status as the caller set it;
                    // onHandleIntent decides what to report.
                    retval = null;
                }
            }
            catch (FileNotFoundException e) {
                // This catch must stay ahead of the IOException catch. FileNotFoundException is a
                // subclass, so the reverse order would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return retval;
    }
    
    /**
     * Retrieve this service's status as saved in persistent storage
     * @param ctx
     *  the Context through which to send the request
     * @return
     *  the last-saved service status, or {@link PlaylistStatus#UNKNOWN}
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus retval = PlaylistStatus.UNKNOWN;
        
        final SharedPreferences prefs = ctx.getSharedPreferences(
                PREF_NAME, ContextWrapper.MODE_PRIVATE);
        
        // The stored string must match a PlaylistStatus constant name, otherwise valueOf throws
        // IllegalArgumentException. A missing key yields UNKNOWN.
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            String status = prefs.getString(PREF_KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            retval = PlaylistStatus.valueOf(status);
        }
        return retval;
    }

    /**
     * These checks read the persisted status, so they reflect the last setStatus call of any
     * service instance.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING ||
               status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING ||
               status == PlaylistStatus.EXPANDING;
    }
    
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    
    /**
     * Manually set the current playlist to the indicated value
     * @param playlist
     *  the playlist which to use henceforth as the 'current playlist'
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // This is a static field, so the playlist outlives each service instance. The expand and
        // save actions read it.
        currentPlaylist = playlist;
    }
    
    /**
     * @return
     *  the current playlist, or {@code null} if none has been set
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Save the indicated playlist to persistent storage
     * @param playlist
     *  the Playlist to save
     * @param playlistFileName
     *  the file name used to identify the playlist within persistent 
     *  storage
     */
    private void savePlaylist(Playlist playlist, 
                              String playlistFileName) {
        Exception ex = null;
        
        // A null or empty file name skips the save and is reported as ERROR_SAVING.
        if (playlist != null &&
            playlistFileName != null &&
           !"".equals(playlistFileName)) {
            setStatus(PlaylistStatus.SAVING);
            
            plio = new Playlist.PlaylistLoader(playlist);
            if (plio != null) {
                try {
                    plio.save(
                            this, playlistFileName);
                    setStatus(PlaylistStatus.SAVED);
                    
                    // The saved broadcast is sent only after SAVED has been persisted.
                    sendPlaylistSavedBroadcast(playlistFileName);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    ex = e;
                }
            }
        }
        else {
            // This exception is never thrown; it only marks the failure for the report below.
            ex = new IllegalArgumentException(
                    "no playlist specified");
        }

        // report the failure, if any
        if (ex != null) {
            // setStatus must run before sendErrorBroadcast, because the broadcast reads
            // this.status for EXTRA_STATUS.
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(playlistFileName, null);
        }
    }
    
    /**
     * Send ACTION_PLAYLIST_SAVED broadcast through the local broadcast
     * manager
     * @param playlistFileName
     *  the save filename to embed within the broadcast
     */
    private void sendPlaylistSavedBroadcast(String playlistFileName) {
        Intent msg = new Intent();
        msg.setAction(ACTION_PLAYLIST_SAVED);
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        msg.putExtra(EXTRA_FILENAME, playlistFileName);
        broadcaster.sendBroadcast(msg);
    }    
    
    /**
     * Save {@code status} in persistent storage
     * @param key
     *  the key within the shared preference file that corresponds to 
     *  {@code status}
     * @param status
     *  the status to store
     */
    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREF_NAME, 
                ContextWrapper.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so getStatus sees the new value as soon as
                // setStatus returns.
                editor.commit();
            }
        }        
    }
    
    /**
     * Send ACTION_ERROR broadcast
     * @param fname
     *  the filename to include. if {@code null}, it is not embedded in 
     *  the intent
     * @param playlistId
     *  the playlist id to include. if {@code null}, it is not embedded 
     *  in the intent
     */
    private void sendErrorBroadcast(String fname, String playlistId) {            
        Intent msg = new Intent();
        msg.setAction(ACTION_ERROR);
        msg.addCategory(Intent.CATEGORY_DEFAULT);

        // This reads the field, so callers set the status before sending.
        msg.putExtra(EXTRA_STATUS, status.name());
        // embed any supplemental data
        if (fname != null) {
            msg.putExtra(EXTRA_FILENAME, fname);
        }
        if (playlistId != null) {
            msg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(msg);
    }
    
    /**
     * Assign the indicated status to the current service
     * @param status
     *  the status 
     */
    private void setStatus(PlaylistStatus status) {
        // The in-memory status and the persisted status are kept in step; every status change
        // should go through here.
        this.status = status;
        saveStatus(PREF_KEY_STATUS, status);
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // A save in progress is not cancelled on destroy; only pending or running loads are.
        if (status != PlaylistStatus.SAVING &&
           (plio != null &&
           (plio.isPending() ||
            plio.isRunning()))) {
            // cancel the load in progress
            plio.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        
        // do the same with the playlist expansion task, if present
        if (expandTask != null && 
           (expandTask.isPending() || 
            expandTask.isRunning())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Each intent is handled in turn on the worker thread. ACTION_CANCEL is acted on
            // earlier, in onStartCommand.
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // LOADING is persisted first so that isLoadingOrExpanding reports true for the
                // whole load.
                setStatus(PlaylistStatus.LOADING);
                
                final String playlistFileName = 
                        intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxPlaylistAgeSecs = 
                        intent.getLongExtra(EXTRA_MAX_AGEMILLISECS, 86400000L);
            
                if (playlistFileName == null || "".equals(playlistFileName)) {
                    // don't attempt to load playlist from unspecified file
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(playlistFileName, null);
                }
                else {                
                    // maxPlaylistAgeSecs holds milliseconds, which are compared with millisecond
                    // timestamps.
                    final Playlist playlist = loadPlaylist(
                            playlistFileName, maxPlaylistAgeSecs);
                    
                    // Cancellation takes priority over any result. The flag, the loader state or
                    // the expander can each record it.
                    if (cancelled ||
                       (plio != null && plio.isCancelled()) ||
                       (expandTask != null && expandTask.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(playlistFileName, null);
                    }
                    else if (playlist != null) {
                    	if (playlist != null) {
                    		// notify the Activity that the playlist has been loaded
                            Intent msg = new Intent();
                            msg.setAction(ACTION_PLAYLIST_LOADED);
                            msg.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // currentPlaylist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist see the new playlist.
                            currentPlaylist = playlist;
                            msg.putExtra(EXTRA_FILENAME, playlistFileName);
                            msg.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            // send broadcast
                            broadcaster.sendBroadcast(msg);
                        }
                    }
                    else {
                        // notify activity that the playlist could *not* be
                        //  loaded, due to either an error or the fact that
                        //  the loaded playlist was too old
                        Intent msg = new Intent();
                        msg.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        msg.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why loading failed: STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING if the loader failed without throwing.
                        msg.putExtra(EXTRA_STATUS, status.name());
                        msg.putExtra(EXTRA_FILENAME, playlistFileName);
                        broadcaster.sendBroadcast(msg);
                    }
                }
            }
            else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The playlist is read once, so a later setCurrentPlaylist cannot change the
                // source partway through expansion.
                final Playlist sourcePlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String playlistId = null;
                
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
                else {
                    playlistId = sourcePlaylist.id;
                
                    // All four resource ids are required. The default of 0 makes getStringArray
                    // throw Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty file name turns off saving; a null one does not, and savePlaylist
                    // then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    
                    
                    // check for cancellation
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, sourcePlaylist.id);
                        return;
                    }
                    else if (sourcePlaylist != null) {
                        final Resources resources = getResources();
                        
                        if (resources != null) {
                            
                            // The expander is stored in the field so that a cancel request from
                            // onStartCommand or onDestroy can reach it.
                            expandTask = new Playlist.PlaylistExpander(
                                    sourcePlaylist.id, sourcePlaylist.title);
                            
                            if (expandTask != null) {
                                String[] filenames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypeStrings = resources.getStringArray(trackTypesResId);
                                

                                // set playlist properties from previous playlist
                                final Playlist.PlaylistExpander expander = expandTask;
                                // The expanded playlist keeps the source playlist's description,
                                // author, category and cover image.
                                expander.description = sourcePlaylist.description;
                                expander.author = sourcePlaylist.author;
                                expander.category = sourcePlaylist.category;
                                expander.coverImage = sourcePlaylist.coverImage;
                                expandedPlaylist = expander
                                        .expand(filenames, titles, descriptions, trackTypeStrings)
                                        .build();
                            }
                        }
                    }
                    
                    // check for interruption
                    if (expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is notified before currentPlaylist is replaced.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        
                    	if (expandedPlaylist != null) {
		                    Intent msg = new Intent();
		                    msg.setAction(ACTION_PLAYLIST_EXPANDED);
		                    msg.addCategory(Intent.CATEGORY_DEFAULT);
		                    
		                    currentPlaylist = expandedPlaylist;
		                    msg.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
		
		                    // send broadcast
		                    broadcaster.sendBroadcast(msg);
                		}
                        
                        // When saving follows, the final status is SAVED or ERROR_SAVING, not
                        // EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                }
            }
            else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                
                // This saves whichever playlist is current when the intent is handled; if none is
                // set, the result is ERROR_SAVING.
                savePlaylist(currentPlaylist, 
                        intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    
    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        // The broadcaster is set here before any intent is handled; every send method relies on
        // it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // onStartCommand runs on the main thread, so this flag reaches a job already
                // running on the worker thread.
                cancelled = true;
                
                if (plio != null) {
                    // cancel the load in progress
                    plio.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expandTask != null) {
                    expandTask.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}

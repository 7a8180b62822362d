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
 * Runs load, expand and save requests one at a time on a single worker thread and reports each
 * outcome as a local broadcast. The status is also kept in shared preferences so other components
 * can read it while the service is not running.
 */
public class Shoutcastradio_1581528836_02801b0c88_PlaylistManager extends IntentService
{
    private static final String PREFS_NAME                  = "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_02801b0c88.PlaylistManager";
    private static final String INTENT_PREFIX               = "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_02801b0c88.PlaylistManager.";
    private static final String PREF_STATUS                 = "STATUS";

    private static final String ACTION_LOAD                 = "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_02801b0c88.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND               = "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_02801b0c88.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE                 = "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_02801b0c88.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL               = "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_02801b0c88.PlaylistManager.action.CANCEL";

    // Broadcast actions, appended to the intent prefix.
    private static final String BROADCAST_PLAYLIST_SAVED      = "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR               = "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED     = "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED   = "broadcast.PLAYLIST_EXPANDED";

    /**
     * Extra keys use a different prefix from the actions, so receivers must read them by these
     * exact strings.
     */
    private static final String EXTRA_FILENAME              = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS     = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS                = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID           = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID          = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID         = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID   = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID    = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING  = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


    /**
     * The state of this service as a whole. The volatile keyword ensures that all readers get a
     * consistent view of data written by any writer.
     * Note that the value of this variable cannot be reliably used to synchronize
     * concurrent activities because of timing dependencies.
     */
    private volatile PlaylistStatus             status = PlaylistStatus.UNKNOWN;
    /**
     * These volatile fields are written on the worker thread and read on the main thread by
     * onStartCommand() and onDestroy() to cancel work in progress.
     */
    private volatile Playlist.PlaylistExpander  expander;
    private volatile Playlist.PlaylistLoader    playlistFile;
    /**
     * Once CANCEL sets this, it stays set for the life of this instance, so later LOAD and EXPAND
     * intents handled by it report cancellation.
     */
    private volatile boolean                    cancelled;


    /** Broadcast manager for sending messages to registered listeners. */
    private LocalBroadcastManager broadcastManager;


    /**
     * Static, so the playlist outlives each service instance. EXPAND and SAVE read it, and each
     * successful load or expand replaces it.
     */
    private static Playlist currentPlaylist;


    public Shoutcastradio_1581528836_02801b0c88_PlaylistManager()
    {
        super("Shoutcastradio_1581528836_02801b0c88_PlaylistManager");    // Name the worker thread.
    }


    //
    //  Private interface
    //


    /**
     * Sets the status of the service as a whole and saves it to the shared preferences.
     * @param newStatus New status of the playlist manager.
     */
    private void setStatus(final PlaylistStatus newStatus)
    {
        // broadcastError() and the not-loaded broadcast send this field, so set the status before
        // broadcasting.
        status = newStatus;

        saveStatus(PREF_STATUS, newStatus);
    }
    
    
    private void broadcastPlaylistSaved(final String filename)
    {
        Intent intent;
        
        // Broadcast from this class:
        // - A success message to any listening components
        // - The filename that has been saved.
        intent = new Intent();
        intent.setAction(getIntentPrefix() + BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    
    
    /**
     * Sends the current status with the error, so callers must call setStatus() first. A null
     * filename or playlist ID is left out of the intent rather than sent as null.
     */
    private void broadcastError(final String filename,
                                final String playlistID)
    {
        Intent intent;
        
        // Broadcast from this class:
        // - An error message to any listening components
        // - The last remembered status
        // - The filename that had errors.
        intent = new Intent();
        intent.setAction(getIntentPrefix() + BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(intent);
    }
    
    
    /**
     * Saves the given status.
     * @param key Preference key to save the status under.
     * @param status Status to save.
     */
    private void saveStatus(final String key, final PlaylistStatus status)
    {
        final SharedPreferences    settings;
        final SharedPreferences.Editor editor;

        // Save preferences
        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null)
        {
            editor = settings.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit() writes synchronously, so readStatus() in another component sees the new
                // value as soon as this returns.
                editor.commit();
            }
        }
    }
    
    
    /**
     * Loads a playlist.
     * @param filename          Name of the playlist.
     * @param staleAgeMilliSecs Maximum allowed age, in milliseconds, of the playlist before it is
     *                          regarded as stale. Specify 0 or less for this value to make a stale
     *                          playlist acceptable.
     * @return Returns the Playlist loaded from filename.
     */
    private Playlist loadPlaylist(final String filename,
                                  final long   staleAgeMilliSecs)
    {
        // Returns null when the file is missing, unreadable, cancelled, failed or too old, and the
        // status says which. A cancel or failure reported by the loader leaves the status as the
        // caller set it.
        Playlist            playlist = null;

        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null)
        {
            try
            {
                final long startMillisecs;
                
                // Use current time as reference for calculating age of playlist file.
                startMillisecs = System.currentTimeMillis();
                playlistFile.load(this, filename);
                
                // Was loader cancelled or an error occurred during load?
                if (playlistFile.isCancelled() || playlistFile.hasFailed())
                {
                    // Nothing to do!
                }
                else
                {
                    long  deltaMillisecs;
                    
                    // Has the playlist file become too old?
                    deltaMillisecs = startMillisecs - playlistFile.timestamp;
                    // Example: with the one-day limit of 86400000 ms, a file saved 90000000 ms
                    // before the load started is STALE. A timestamp later than the start time
                    // gives a negative delta, which is also STALE unless the limit is 0 or less.
                    if (staleAgeMilliSecs <= 0L || (deltaMillisecs >= 0L && deltaMillisecs <= staleAgeMilliSecs))
                    {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        
                        // Add the playlist to our service provider singleton for use by other components
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        // We found a playlist, but it has become too old.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // A missing file is not sent as an error here. The caller reports it as not
                // loaded, with this status.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return (playlist);
    }
    
    
    //
    //  Public interface
    //
    
    
    static Intent createLoadIntent(final Context context, final String filename)
    {
        // The age limit is 0, so any saved playlist is accepted. Without the extra,
        // onHandleIntent() would apply a one-day limit.
        Intent intent;
        
        // Create an Intent to load a playlist in the background.
        intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528836_02801b0c88_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);       // A maximum age of 0 accepts a playlist of any age
        return (intent);
    }


    /**
     * @param wrapper Context wrapper to use for reading shared preferences.
     * @return Returns the last saved status (readable while service is not running)
     */
    static PlaylistStatus readStatus(final ContextWrapper wrapper)
    {
        // UNKNOWN is returned when no status has been saved yet.
        PlaylistStatus      status = PlaylistStatus.UNKNOWN;
        final SharedPreferences  settings;

        // Restore preferences
        settings = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((settings != null) && settings.contains(PREF_STATUS))
        {
            // The stored name must still match a PlaylistStatus constant, because valueOf throws
            // for a name that was renamed or removed.
            status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return (status);
    }
    
    
    /**
     * @return Returns a unique value for the intent that needs to be included in any intents.
     */
    public static String getIntentPrefix()
    {
        // Every broadcast action is this prefix followed by one of the BROADCAST_ names, so
        // receivers must filter on the joined string.
        return (INTENT_PREFIX);
    }


    /**
     * @param playlist Sets the current playlist to playlist.
     */
    static void setCurrentPlaylist(final Playlist playlist)
    {
        currentPlaylist = playlist;
    }
    
    
    static Playlist getCurrentPlaylist()
    {
        return (currentPlaylist);
    }
    
    
    /**
     * @return Returns true if the(this) service is expanding, or false if not.
     * Note: If this method is called immediately after calling startService(),
     * then it may return false even though a subsequent call to onHandleIntent() will place it into
     * the expanding state. Because onHandleIntent() will be running on it's own thread this will
     * be possible.
     * @param wrapper Context wrapper to use for reading shared preferences.
     */
    static boolean isExpanding(final ContextWrapper wrapper)
    {
        return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
    }
    

    /**
     * @return Returns true if the(this) service is loading or expanding, or false if not.
     * Note: If this method is called immediately after calling startService(),
     * then it may return false even though a subsequent call to onHandleIntent() will place it into
     * the loading state. Because onHandleIntent() will be running on it's own thread this will
     * be possible.
     * @param wrapper Context wrapper to use for reading shared preferences.
     */
    static boolean isLoading(final ContextWrapper wrapper)
    {
        final PlaylistStatus  status;
        
        status = readStatus(wrapper);
        // EXPANDING counts as loading here and also as saving in isSaving().
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }
    

    /**
     * @return Returns true if the(this) service is saving or expanding, or false if not.
     * Note: If this method is called immediately after calling startService(),
     * then it may return false even though a subsequent call to onHandleIntent() will place it into
     * the saving state. Because onHandleIntent() will be running on it's own thread this will
     * be possible.
     * @param wrapper Context wrapper to use for reading shared preferences.
     */
    static boolean isSaving(final ContextWrapper wrapper)
    {
        final PlaylistStatus  status;
        
        status = readStatus(wrapper);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }
    
    
    //
    //  IntentService or Service lifecycle implementation
    //
    
    
    @Override
    public void onCreate()
    {
        // Call the parent implementation.
        super.onCreate();
        
        // Get a broadcast manager to tell listeners about loaded, expanded and saved playlists.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    
    /**
     * A load in progress is cancelled, but a save is left to finish. The expander is cancelled
     * whatever the status.
     */
    @Override
    public void onDestroy()
    {
        // Cancel activity if we are toast!
        // To ensure we do not wreck filesystem for a partially saved playlist, do not cancel the
        // playlist file while saving.
        if ((status != PlaylistStatus.SAVING) &&
            (playlistFile != null) && (playlistFile.isRunning() || playlistFile.isPending()))
        {
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }
        
        // Call parent implementation.
        super.onDestroy();
    }


    /**
     * Intents run one at a time on the worker thread, in the order they were started. CANCEL also
     * arrives here and is ignored.
     */
    @Override
    protected void onHandleIntent(final Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action))
            {
                final String filename;
                final long   staleAgeMilliSecs;
                
                // LOAD
                setStatus(PlaylistStatus.LOADING);
                filename          = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent, because
                // createLoadIntent() always sets 0.
                staleAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);    // Default is one day
                
                if ((filename != null) && !"".equals(filename))
                {
                    // Load the named playlist
                    final Playlist playlist = loadPlaylist(filename, staleAgeMilliSecs);
                    
                    // Did we get cancelled?
                    if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((expander != null) && expander.isCancelled()))
                    {
                        // A cancel wins over a result: a playlist that did load is dropped and
                        // only the error is sent.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    
                    if (playlist != null)
                    {
                        // Everything went to plan!
                        // We successfully loaded a playlist.
                        // Tell any registered listeners about it...
                        if (playlist != null)
                        {
                            final Intent broadcastIntent;
                            
                            // Broadcast from this class an message saying a playlist has been loaded.
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(getIntentPrefix() + BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers calling getCurrentPlaylist()
                            // already get this playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        Intent   broadcastIntent;
                        
                        // Broadcast from this class a failure so any listening components can put up a
                        // notification:
                        // - The status left by the load attempt.
                        // - The filename that was not loaded.
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(getIntentPrefix() + BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This is the status left by loadPlaylist(), such as NOT_FOUND or STALE,
                        // so receivers can tell why the load failed.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else
                {
                    // A null or empty filename is reported as ERROR_LOADING. broadcastError()
                    // leaves a null filename out of the intent.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                final Playlist         playlist;
                Playlist               pExpanded;
                final boolean          saveAfterExpanding;
                String[]         trackList;
                String[]         trackTitleList;
                String[]         trackDescriptionList;
                String[]         trackTypeList;
                String           filename;
                final String           playlistID;
                
                // EXPAND
                setStatus(PlaylistStatus.EXPANDING);
                
                // Expand works on whichever playlist the last load or expand left in
                // currentPlaylist.
                playlist = currentPlaylist;
                if (playlist != null)
                {
                    playlistID = playlist.id;
                    
                    // Expand accepts parameters in the form of resource ID's of string arrays
                    // holding the track files, titles, descriptions and types.
                    final int trackListID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // All four IDs must be supplied. A missing extra reads as 0, which is not a
                    // valid resource ID, so getStringArray() throws Resources.NotFoundException
                    // for it.
                    final int trackTitleListID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int trackDescriptionListID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypeListID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename   = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so the save is still attempted and
                    // savePlaylist() reports ERROR_SAVING for it.
                    saveAfterExpanding = (!"".equals(filename) &&
                                           intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    
                    // A CANCEL that arrived before this intent ran stops the expand before any
                    // resources are read.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        pExpanded = null;
                        return;
                    }
                    else
                    {
                        final Resources resources = getResources();
                        
                        if (resources != null)
                        {
                            // Kept in a field so onStartCommand() and onDestroy() can cancel it
                            // while expand() runs.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null)
                            {
                                trackList            = resources.getStringArray(trackListID);
                                trackTitleList       = resources.getStringArray(trackTitleListID);
                                trackDescriptionList = resources.getStringArray(trackDescriptionListID);
                                trackTypeList        = resources.getStringArray(trackTypeListID);
                                
                                // Carry the playlist's details over to the expanded playlist.
                                expander.author      = playlist.author;
                                expander.category    = playlist.category;
                                expander.description = playlist.description;
                                expander.coverImage  = playlist.coverImage;
                                pExpanded = expander.expand(trackList, trackTitleList, trackDescriptionList, trackTypeList).build();
                            }
                            else
                            {
                                pExpanded = null;
                            }
                        }
                        else
                        {
                            pExpanded = null;
                        }
                    }
                    
                    // Did we get cancelled?
                    if ((expander != null) && expander.isCancelled())
                    {
                        // Checked after expand() returns, so a cancel during expansion discards
                        // the result even if one was built.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                        return;
                    }
                    
                    if (pExpanded != null)
                    {
                        Intent broadcastIntent;
                        
                        setStatus(PlaylistStatus.EXPANDED);

                        // Hand the audio service the expanded playlist.
                        AudioService.onPlaylistExpanded(pExpanded);
                        
                        // Broadcast from this class:
                        // - A success message to any listening components
                        //      - The playlistID
                        if (pExpanded != null)
                        {
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(getIntentPrefix() + BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers see the expanded
                            // playlist. It was already passed to onPlaylistExpanded() above.
                            currentPlaylist = pExpanded;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pExpanded.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        
                        // Has the user indicated the playlist should be saved after expanding?
                        if (saveAfterExpanding)
                        {
                            // Yes!
                            savePlaylist(pExpanded, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                final Playlist         playlist;
                final String           filename;
                
                // SAVE
                setStatus(PlaylistStatus.SAVING);
                
                // Saves whatever currentPlaylist holds at this moment. If it is null,
                // savePlaylist() reports ERROR_SAVING.
                playlist = currentPlaylist;
                filename = intent.getStringExtra(EXTRA_FILENAME);
                
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // CANCEL is handled in onStartCommand()
            }
        }
    }
    
    /**
     * Saves a playlist.
     * @param playlist  Playlist object to save.
     * @param filename  Name of the playlist.
     */
    private void savePlaylist(final Playlist playlist,
                              final String   filename)
    {
        // A null playlist or a null or empty filename goes straight to ERROR_SAVING and an error
        // broadcast.
        if ((playlist != null) && (filename != null) && !"".equals(filename))
        {
            // SAVING must be set before the file is created so onDestroy() does not cancel it
            // halfway through writing.
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null)
            {
                return;
            }
            try
            {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException e)
            {
                // An IOException falls through to the ERROR_SAVING path below.
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }


    /**
     * CANCEL is acted on here, on the main thread, because onHandleIntent() runs intents one at a
     * time. Handled there, it would wait behind the load or expand it is meant to stop. The intent
     * is still passed to the parent, so it is queued as well.
     */
    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId)
    {
        // Is this intent telling us to cancel?
        if (intent != null)
        {
            // Our own implementation of CANCEL
            final String action = intent.getAction();
            
            if (ACTION_CANCEL.equals(action))
            {
                // Indicate that we want to cancel activities asap.
                cancelled = true;
                
                // Cancel activities...
                if (playlistFile != null)
                {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                
                stopSelf();
            }
        }
        
        // Call parent implementation
        return (super.onStartCommand(intent, flags, startId));
    }
}

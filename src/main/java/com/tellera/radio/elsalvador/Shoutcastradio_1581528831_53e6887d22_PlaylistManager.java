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
 * An {@link IntentService} subclass that loads, expands and saves playlists on a
 * background thread and reports the results through local broadcasts.
 */
public class Shoutcastradio_1581528831_53e6887d22_PlaylistManager extends IntentService {
	// Actions indicating a command to load, expand, save or cancel
	public static final String LOAD_ACTION = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_53e6887d22.PlaylistManager.action.LOAD",
				EXPAND_ACTION = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_53e6887d22.PlaylistManager.action.EXPAND",
				SAVE_ACTION = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_53e6887d22.PlaylistManager.action.SAVE",
				CANCEL_ACTION = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_53e6887d22.PlaylistManager.action.CANCEL";
	
	// Actions indicating an event has occurred
	public static final String PLAYLIST_LOADED_ACTION = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_53e6887d22.PlaylistManager.broadcast.PLAYLIST_LOADED",
				PLAYLIST_EXPANDED_ACTION = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_53e6887d22.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
				PLAYLIST_SAVED_ACTION = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_53e6887d22.PlaylistManager.broadcast.PLAYLIST_SAVED",
				PLAYLIST_NOT_LOADED_ACTION = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_53e6887d22.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
				PLAYLIST_ERROR_ACTION = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_53e6887d22.PlaylistManager.broadcast.ERROR";
	
	// Parameter keys
	public static final String FILENAME_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME",
				MAX_AGE_MILLISECS_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS",
				SAVE_AFTER_EXPANDING_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				FILES_RES_ID_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID",
				TITLES_RES_ID_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID",
				DESCRIPTIONS_RES_ID_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				TRACK_TYPES_RES_ID_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				PLAYLIST_ID_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID",
				STATUS_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
	
	// How old playlist can get before it's considered stale
	private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 60L * 60L * 24L * 1000L;
	/**
	 * Returned by getKeyPrefix; the trailing dot separates the prefix from any setting name
	 * appended to it.
	 */
	private static final String KEY_PREFIX_PLAYLIST_SERVICE = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_53e6887d22.PlaylistManager.";
	
	// Name of the shared preferences file that holds the status
	private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_53e6887d22.PlaylistManager";
	
	/**
	 * Key under which updateStatus stores the status name; isExpanding, isLoadingOrExpanding and
	 * isSavingOrExpanding read it back from the preferences file, not from mStatus.
	 */
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * replaces and uses these fields on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader mPlaylistLoader;
	private volatile Playlist.PlaylistExpander mPlaylistExpander;
	/**
	 * Set by CANCEL_ACTION and never cleared, so every later load or expand handled by this
	 * instance reports cancelled.
	 */
	private volatile boolean mCancelled;
	private LocalBroadcastManager mLocalBroadcastManager;
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives a single service instance; the loaded and expanded broadcasts replace
	 * it just before sending.
	 */
	private static Playlist mLoadedPlaylist;

	/**
	 * Creates an IntentService.
	 */
	public Shoutcastradio_1581528831_53e6887d22_PlaylistManager() {
		// Names the worker thread that runs onHandleIntent; intents are handled one at a time in
		// arrival order.
		super("Shoutcastradio_1581528831_53e6887d22_PlaylistManager");
	}

    @Override
    public void onCreate() {
    	super.onCreate();
		// Obtained here so it exists before the first onHandleIntent and before any broadcast.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * Cancels running tasks, but leaves a running loader alone while a playlist is being saved.
     */
    @Override
    public void onDestroy() {
    	// Don't pull the rug out from under us while saving
    	if ((mStatus != PlaylistStatus.SAVING) &&
    			(mPlaylistLoader != null) &&
    			(mPlaylistLoader.isPending() || mPlaylistLoader.isRunning()))
            	mPlaylistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	
    	// The expander is cancelled even while SAVING; only the loader is spared.
    	if ((mPlaylistExpander != null) &&
    			(mPlaylistExpander.isPending() || mPlaylistExpander.isRunning()))
    		mPlaylistExpander.cancel();
    	
        super.onDestroy();
    }

    /**
     * Intent used to load a locally-stored playlist from a file.
     * @param context Context in which this request originated
     * @param filename Name of the file used to store this playlist
     * @return Intent instance containing necessary information needed
     * to schedule loading of the playlist in a background thread.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(LOAD_ACTION, null, context, Shoutcastradio_1581528831_53e6887d22_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, filename);
        // A max age of 0 turns off the freshness check in loadPlaylist, so a saved playlist of any
        // age is accepted.
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0l);
        
        return intent;
    }

    /**
     * Loads an already-saved playlist from local storage into memory. Invoked from onHandleIntent
     * if the service was launched with LOAD_ACTION.
     */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist loadedPlaylist = null;
		
		// Attempt to load the playlist from a previously-saved file.
		mPlaylistLoader = new Playlist.PlaylistLoader();
		if (mPlaylistLoader != null) {
			try {
				// Taken before the file is opened, so the age is measured from when the load
				// began.
				long currentTimeMillis = System.currentTimeMillis();
				
				mPlaylistLoader.load(this, filename);
				
				// Nothing to read if the loader was cancelled or failed
				if (mPlaylistLoader.isCancelled() ||
						mPlaylistLoader.hasFailed()) return null;
					
				// Stale if the age is negative or greater than maxAgeMillis
				long ageMillis = currentTimeMillis - mPlaylistLoader.timestamp;
				// Only a positive limit is checked. With the 24-hour default, a file saved
				// 90,000,000 ms ago is STALE, and a timestamp ahead of the clock gives a negative
				// age and is STALE too.
				if ((maxAgeMillis > 0) &&
						((ageMillis < 0) ||
							(ageMillis > maxAgeMillis))) {
					updateStatus(PlaylistStatus.STALE);
					return null;
				} else {
					loadedPlaylist = mPlaylistLoader.getPlaylist(this);
					updateStatus(PlaylistStatus.FRESH);
					
					// AudioService hears of the playlist before onHandleIntent broadcasts
					// PLAYLIST_LOADED_ACTION.
					AudioService.onPlaylistLoaded(loadedPlaylist);
				}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is an IOException, so this catch must stay first; a
				// missing file becomes NOT_FOUND rather than ERROR_LOADING.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Reads the playlist status from persistent storage.
	 * @return The value of the most recent status stored in SharedPreferences
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) &&
        		prefs.contains(PREF_STATUS)) {
        	// valueOf throws IllegalArgumentException for a name with no matching constant, so
        	// renaming a PlaylistStatus constant breaks reading a status stored earlier.
        	status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
	}
	/**
	 * @return Prefix for preference keys used to store settings for this service
	 */
	public static String getKeyPrefix() {
		return KEY_PREFIX_PLAYLIST_SERVICE;
	}

	/**
	 * @param playlist the loaded Playlist to set
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		mLoadedPlaylist = playlist;
	}

    /**
     * Handles load, expand and save requests on the background thread.
     */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
            final String action = intent.getAction();
            String filename;
            if (LOAD_ACTION.equals(action)) {
            	updateStatus(PlaylistStatus.LOADING);
            	
            	filename = intent.getStringExtra(FILENAME_EXTRA);
            	// Without the extra, playlists older than 60·60·24·1000 = 86,400,000 ms (24 h) are
            	// stale; createLoadIntent always sets 0 instead.
            	long maxPlaylistAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
            	// Null and empty names fail before any file access; a null name leaves
            	// FILENAME_EXTRA out of the error broadcast.
            	if ((filename == null) || ("".equals(filename))) {
	            	updateStatus(PlaylistStatus.ERROR_LOADING);
	            	broadcastError(filename, null);
	            	return;
            	}
            	
            	Playlist loadedPlaylist = loadPlaylist(filename, maxPlaylistAgeMillis);
            	
            	// Loading counts as cancelled if the service or one of its tasks was cancelled
            	if (mCancelled || 
            			(mPlaylistLoader != null) && mPlaylistLoader.isCancelled() ||
            			(mPlaylistExpander != null) && mPlaylistExpander.isCancelled()) {
                	// Cancellation wins over a result: even a successfully read playlist is
                	// dropped and not broadcast.
                	updateStatus(PlaylistStatus.CANCELLED_LOADING);
                	broadcastError(filename, null);
            	} else if (loadedPlaylist != null) {
            		broadcastPlaylistLoadedEvent(filename, loadedPlaylist);
            	} else {
                	// Reached for STALE, NOT_FOUND, ERROR_LOADING and other null results;
                	// STATUS_EXTRA tells the receiver which.
                	broadcastPlaylistNotLoadedError(filename);
            	}
            } else if (EXPAND_ACTION.equals(action)) {
            	// A missing loaded playlist is an error
            	updateStatus(PlaylistStatus.EXPANDING);
            	
            	// Read once into a local so the rest of this branch works on the same playlist
            	// even if mLoadedPlaylist is replaced.
            	Playlist playlist = mLoadedPlaylist;
            	if (playlist == null) {
	            	updateStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null);
	            	return;
            	}
            	String playlistId = playlist.id;
            	
            	// Resource ids of the string arrays used to expand the playlist
				int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
				int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
				int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
				int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);

				filename = intent.getStringExtra(FILENAME_EXTRA);

            	// If the filename is not empty AND save after expanding is true, then
            	// save the now-expanded playlist under that filename.
            	boolean saveAfterExpanding = (!"".equals(filename)) &&
            			intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
            		
            	Playlist resultPlaylist = null;
            	if (mCancelled) {
            		updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, playlist.id);
            		return;
            	} else {
            		Resources resources = getResources();
            		if (resources != null) {
            			mPlaylistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
            			if (mPlaylistExpander != null) {
            				// All four ids must name string arrays; the default 0 is not a valid
            				// resource id, and getStringArray throws Resources.NotFoundException
            				// for it.
            				String[] files = resources.getStringArray(filesResId);
            				String[] titles = resources.getStringArray(titlesResId);
            				String[] descriptions = resources.getStringArray(descriptionsResId);
            				String[] trackTypes = resources.getStringArray(trackTypesResId);
            				// Description, author, category and cover image are copied so the
            				// expanded playlist keeps the loaded one's settings.
            				Playlist.PlaylistExpander expander = mPlaylistExpander;
            				expander.description = playlist.description;
            				expander.author = playlist.author;
            				expander.category = playlist.category;
            				expander.coverImage = playlist.coverImage;
            				resultPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
            			}
            		}
            	}
				
            	// Expanding was cancelled while it was running
            	if ((mPlaylistExpander != null) && mPlaylistExpander.isCancelled()) {
        	    	// Checked after expanding, so a cancel from onStartCommand during the expand
        	    	// discards even a non-null result.
        	    	updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
        	    	
                	broadcastError(null, playlistId);
                	return;
            	}
            	
            	// Was expanding successful?
            	if (resultPlaylist != null) {
            		updateStatus(PlaylistStatus.EXPANDED);
            		
            		AudioService.onPlaylistExpanded(resultPlaylist);
            		// This broadcast also replaces mLoadedPlaylist with the expanded playlist, so
            		// a later SAVE_ACTION stores the expanded version.
            		broadcastPlaylistExpandedEvent(resultPlaylist);

            		// Runs after the expanded broadcast, so receivers get PLAYLIST_EXPANDED_ACTION
            		// before PLAYLIST_SAVED_ACTION.
            		if (saveAfterExpanding) savePlaylist(resultPlaylist, filename);
            	} else {
                	updateStatus(PlaylistStatus.ERROR_EXPANDING);
            		
                	broadcastError(null, playlistId);
            	}
	        } else if (SAVE_ACTION.equals(action)) {
	        	updateStatus(PlaylistStatus.SAVING);
	        	
	        	filename = intent.getStringExtra(FILENAME_EXTRA);
            	// Saves whatever playlist was last loaded, expanded or set; with none, the result
            	// is ERROR_SAVING.
            	savePlaylist(mLoadedPlaylist, filename);
            } else if (CANCEL_ACTION.equals(action)) {
            	// NOTE: Do nothing in this branch as onStartCommand takes care of this action
            }
        }
	}

	/**
	 * Gets the loaded playlist if it exists
	 * @return The currently-loaded playlist or null such a playlist isn't yet loaded
	 */
	static Playlist getLoadedPlaylist() {
		return mLoadedPlaylist;
	}

	/**
	 * Saves this playlist to local storage.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
    	// A null playlist or a null or empty filename skips to ERROR_SAVING plus an error
    	// broadcast.
    	if ((playlist != null) &&
    			(filename != null) &&
    			(!"".equals(filename))) {
    		
	        updateStatus(PlaylistStatus.SAVING);
	        
	    	mPlaylistLoader = new Playlist.PlaylistLoader(playlist);
	    	if (mPlaylistLoader == null) return;

	    	try {
				mPlaylistLoader.save(this, filename);

	    		updateStatus(PlaylistStatus.SAVED);
	    		broadcastPlaylistSaved(filename);
	    		// Returning skips the error reporting below; an IOException falls through to it.
	    		return;
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}

		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sets the current status and stores it in SharedPreferences.
	 * @param status the new status
	 */
	private void updateStatus(PlaylistStatus status) {
    	// The field serves onDestroy; the stored copy serves the static status checks in other
    	// components.
    	mStatus = status;
    	saveStatus(PREF_STATUS, status);
	}

	private void broadcastPlaylistLoadedEvent(String filename, Playlist playlist) {
		if (playlist == null) return;
		
    	Intent localIntent = new Intent();
        localIntent.setAction(PLAYLIST_LOADED_ACTION);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        // Set before sending so a receiver calling getLoadedPlaylist already sees this playlist.
        mLoadedPlaylist = playlist;

        localIntent.putExtra(FILENAME_EXTRA, filename);
        localIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
        mLocalBroadcastManager.sendBroadcast(localIntent);	
	}

	private void broadcastPlaylistNotLoadedError(String filename) {
    	Intent localIntent = new Intent();
        localIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(STATUS_EXTRA, mStatus.name());
        localIntent.putExtra(FILENAME_EXTRA, filename);

		mLocalBroadcastManager.sendBroadcast(localIntent);
	}
	
	private void broadcastPlaylistSaved(String filename) {
    	Intent localIntent = new Intent();
        localIntent.setAction(PLAYLIST_SAVED_ACTION);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(FILENAME_EXTRA, filename);
        mLocalBroadcastManager.sendBroadcast(localIntent);			
	}

	private void broadcastPlaylistExpandedEvent(Playlist resultPlaylist) {
		if (resultPlaylist == null) return;
		
    	Intent localIntent = new Intent();
        localIntent.setAction(PLAYLIST_EXPANDED_ACTION);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        mLoadedPlaylist = resultPlaylist;

        localIntent.putExtra(PLAYLIST_ID_EXTRA, resultPlaylist.id);
        mLocalBroadcastManager.sendBroadcast(localIntent);		
	}
	
	private void broadcastError(String filename, String playlistId) {
    	Intent localIntent = new Intent();
        localIntent.setAction(PLAYLIST_ERROR_ACTION);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries mStatus at send time, so every caller must call updateStatus before
        // broadcastError.
        localIntent.putExtra(STATUS_EXTRA, mStatus.name());
        if (filename != null) localIntent.putExtra(FILENAME_EXTRA, filename);
        if (playlistId != null) localIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);

        mLocalBroadcastManager.sendBroadcast(localIntent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
		    	editor.putString(key, status.name());
		    	// commit writes synchronously, so the new status is stored before the broadcast
		    	// that follows it.
		    	editor.commit();
			}
		}
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * @return true if a playlist is being loaded or expanded
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		
		return (status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		
		return (status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING);
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while
        // onHandleIntent is still busy with earlier work.
        final String action = ((intent == null) ? null : intent.getAction());
        if (CANCEL_ACTION.equals(action)) {
    		mCancelled = true;            			
        	if (mPlaylistLoader != null)
            	mPlaylistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        	if (mPlaylistExpander != null)
        		mPlaylistExpander.cancel();

            // Stop this service
            stopSelf();
        }
        
        // CANCEL_ACTION is still queued and reaches onHandleIntent, whose branch for it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}

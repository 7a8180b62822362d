package com.tellera.radio.elsalvador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.tellera.radio.elsalvador.Playlist.PlaylistExpander;
import com.tellera.radio.elsalvador.Playlist.PlaylistLoader;
import com.tellera.radio.elsalvador.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * onHandleIntent() runs on the IntentService's worker thread, while onStartCommand()
 * and onDestroy() are called by the system on the main thread. The fields shared
 * between them are volatile.
 * */
public class Shoutcastradio_1581528832_9ccfbacf81_PlaylistManager extends IntentService {
	/*
	 * Constants
	 * */
	private static final String PACKAGE_NAME = "com.tellera.radio.elsalvador";
	/**
	 * Actions and broadcasts share this prefix, and actionPrefix() exposes it, so receivers must
	 * match these exact strings.
	 */
	private static final String APP_ACTION_PREFIX = PACKAGE_NAME + ".Shoutcastradio_1581528832_9ccfbacf81.PlaylistManager.";
	/**
	 * Extra keys use a different prefix from actions; senders and receivers must use these
	 * constants rather than literal strings.
	 */
	private static final String EXTRA_PREFIX = PACKAGE_NAME + ".PlaylistManager.";
	/**
	 * saveStatus() and readStatus() must use the same file name; with any other name readStatus()
	 * finds nothing and returns UNKNOWN.
	 */
	private static final String PREFS_NAME = PACKAGE_NAME + ".Shoutcastradio_1581528832_9ccfbacf81.PlaylistManager";
	// Intent actions
	private static final String ACTION_LOAD = APP_ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = APP_ACTION_PREFIX + "action.EXPAND"; 
	private static final String ACTION_SAVE = APP_ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = APP_ACTION_PREFIX + "action.CANCEL"; 
	// Intents broadcast after sequences ending successfully
	private static final String BROADCAST_PLAYLIST_SAVED = APP_ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_LOADED = APP_ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = APP_ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = APP_ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	// Intent broadcast for errors
	private static final String BROADCAST_ERROR = APP_ACTION_PREFIX + "broadcast.ERROR";
	// Extras included with Intents or broadcasts
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID  = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID  = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID  = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	// Preference keys
	private static final String PREF_STATUS = "STATUS";
	/*
	 * Internal variables
	 * */
	private static Playlist currentPlaylist;
	/**
	 * setStatus() keeps this field and the stored preference in step; broadcastError() reads this
	 * field.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // Last status set by this service
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * Only onStartCommand() sets this, and this class never clears it, so it lasts for the life of
	 * this service instance.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	
	/*
	 * Constructor and (System) Interface methods
	 * */
	public Shoutcastradio_1581528832_9ccfbacf81_PlaylistManager() {
		super("Shoutcastradio_1581528832_9ccfbacf81_PlaylistManager");
	}	
 
    @Override
	public void onCreate() {
    	super.onCreate();

    	// Get the LocalBroadcastManager
    	broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Cancel a load or an expansion that is still running, unless the playlist is being saved
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.state = LoaderState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}
	
	/*
	 * Helper methods to create meaningful Intents
	 * */
	static Intent createLoadIntent(Context callingContext, String sourceUrl) {
		// The explicit component limits delivery to this service. A max age of 0 makes
		// loadPlaylist() skip the staleness check and always read.
		Intent intent = new Intent(ACTION_LOAD, null, callingContext, Shoutcastradio_1581528832_9ccfbacf81_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, sourceUrl);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 disables the age check
		return intent;
	}

	public static String actionPrefix() {
		return APP_ACTION_PREFIX;
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored. valueOf() throws IllegalArgumentException if the
	 * stored text is not a constant name, for example after renaming a constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS))
			result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return result;
	}

	/**
	 * Static, so it outlives any one service instance while the process lives. It is written on
	 * the worker thread and is not volatile.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}
	
	/**
	 * These read the persisted status, so they need no running service; they report the last
	 * status written, not whether work is in progress.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		// Read the stored status only once
		PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return(readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
    /* 
     * onStartCommand() may be called while onHandleIntent() is still working on a previous
     * intent, so a cancel request is handled here rather than in the queue
     * */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A cancel arrives here at once even while onHandleIntent() is busy. stopSelf() without a
    	// start ID ends the service even when other intents are still queued.
    	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
    		cancelled = true;
    		// Stop any load or expansion in progress
    		if (loader != null)
    			loader.state = LoaderState.CANCELLED;
    		if (expander != null)
    			expander.cancel();
    		stopSelf();
    	}
    	// The cancel intent is still queued; onHandleIntent() ignores it.
    	return super.onStartCommand(intent, flags, startId);
    }
    /*
	 * Running code
	 * */
	@Override
	protected void onHandleIntent(Intent intent) {
		Intent broadcast;
		String sourceUrl, playlistName;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set before any work so that isLoadingOrExpanding() sees LOADING straight away.
				setStatus(PlaylistStatus.LOADING);
				// Get the source URL, passed in the Intent, for the playlist to be loaded
				sourceUrl = intent.getStringExtra(EXTRA_FILENAME);
				// Get the maximum age allowed for this playlist, or set a default of 1 day (or 24 x 60 x 60 x 1000 milliseconds)
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
				// Check the URL
				if (sourceUrl == null || ("").equals(sourceUrl)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(sourceUrl, null);
				} else { 
					// Call the synchronous loadPlaylist() method locally
					Playlist loadedData = loadPlaylist(sourceUrl, maxAgeMilliSecs);
					// Broadcast this thread's status if cancelled or error ...
					if (cancelled || (loader != null && loader.isCancelled())
							      || (expander != null && expander.isCancelled()) ) {
						// User has requested to stop the PlaylistLoader AND/OR the PlaylistExpander 
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						// Try to broadcast this status to the UI
						broadcastError(sourceUrl, null);
					} else {
						// Null covers stale, not found, I/O error, and a failed or cancelled open;
						// EXTRA_STATUS says which one.
						if (loadedData != null) {
							// Broadcast news that a playlist has been loaded successfully
							if (loadedData != null) {
								broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before sending so receivers calling getCurrentPlaylist() get
								// the new playlist.
								setCurrentPlaylist(loadedData);
								broadcast.putExtra(EXTRA_FILENAME, sourceUrl);
								broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedData.id);
								broadcastManager.sendBroadcast(broadcast);
							}							
						} else {
							// Broadcast this thread's status
							broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// After a failed open without an exception, this is still LOADING.
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, sourceUrl);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Set the status of this Thread to expanding
				setStatus(PlaylistStatus.EXPANDING);
				// Back-up reference to the current playlist
				Playlist previousPlaylist = getCurrentPlaylist();
				// The reference was captured above because the static playlist can be replaced
				// during the expansion.
				if (previousPlaylist == null) {
					// Nothing to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String previousPlaylistId = previousPlaylist.id;
					// Other metadata arriving in the intent
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0); // 0 is an invalid resource ID
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					playlistName = intent.getStringExtra(EXTRA_FILENAME); 
					// A missing filename passes this check, but savePlaylist() then rejects null
					// and broadcasts ERROR_SAVING.
					boolean saveAfterExpanding = (!("").equals(playlistName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					// Get the metadata for all the existing tracks that require expansion 
					String[] existingFiles, existingTitles, existingDescriptions, existingTrackTypes;
					// Expand synchronously on this worker thread
					Playlist expandedData = null;
					// A cancel received before this point skips the expansion entirely.
					if (cancelled) {
						// Cancelled before expanding
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					    broadcastError(null, previousPlaylist.id);
					    return;
					} else if (previousPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Create the expander for the current playlist
							expander = new PlaylistExpander(previousPlaylist.id, previousPlaylist.title);
							if (expander != null) {
								existingFiles = resources.getStringArray(filesResId);
								existingTitles = resources.getStringArray(titlesResId);
								existingDescriptions = resources.getStringArray(descriptionsResId);
								existingTrackTypes = resources.getStringArray(trackTypesResId);
								// Copy the metadata from the current playlist
								expander.description = previousPlaylist.description;
								expander.author = previousPlaylist.author;
								expander.category = previousPlaylist.category;
								expander.coverImage = previousPlaylist.coverImage;
								// Do the expanding
								expandedData = expander.expand(existingFiles, existingTitles, existingDescriptions, existingTrackTypes).build();
							}
						}
					}
					// Check the status of the playlist expander
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, previousPlaylistId);
					} else if (expandedData != null) {
						// The collection has been fully expanded
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is given the expanded playlist before the static reference
						// is replaced below.
						AudioService.onPlaylistExpanded(expandedData);
						// @broadcast Broadcast news that the new playlist is fully expanded
						if (expandedData != null) {
							broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedData);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedData.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// Check if the expanded playlist is to be saved under the given filename
						if (saveAfterExpanding) {
							// Runs after the EXPANDED broadcast; the status then moves through
							// SAVING to SAVED or ERROR_SAVING.
							savePlaylist(expandedData, playlistName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, previousPlaylistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				playlistName = intent.getStringExtra(EXTRA_FILENAME);
				// A null current playlist gives ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), playlistName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in the onStartCommand() method
			}
		}
	}
	
	/*
	 * The following instance method is synchronous and should be called by
	 * at most one thread. Calling hierarchy: from onHandleIntent() at run-time
	 * */
	private Playlist loadPlaylist(String sourceUrl, long maxAgeMilliSecs) {
		// Returns null when the load is cancelled, failed, stale, not found or hits an I/O error;
		// the status records which.
		Playlist result = null;
		// Proceed to load the playlist only if the loader has been initialized
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				// Check that it is necessary to load the playlist ...
				long now = System.currentTimeMillis();
				loader.load(this, sourceUrl);
				if (loader.isCancelled() || loader.hasFailed())
					// cancelled or error
					return result;
				long diffMillis = now - loader.timestamp;
				// With a max age of 86,400,000 and a timestamp 90,000,000 ms old, the playlist is
				// stale. A timestamp in the future (negative difference) is also stale. A max age
				// of 0 or less disables the check.
				if (maxAgeMilliSecs > 0 && (diffMillis < 0 || diffMillis > maxAgeMilliSecs)) {
					// Playlist is STALE
					setStatus(PlaylistStatus.STALE);
				} else { 
					// If the playlist is not stale, proceed with loading the playlist
					result = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// Hand the collection to the AudioService
					AudioService.onPlaylistLoaded(result); 
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/*
	 * The following instance method is synchronous and should be called by
	 * at most one thread. Calling hierarchy: from within onHandleIntent(), at run-time
	 * */ 
	private void savePlaylist(Playlist data, String playlistName) {
		// A null playlist, or a null or empty name, falls through to ERROR_SAVING.
		if (data != null && playlistName != null && !("").equals(playlistName)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistLoader(data);
			if (loader == null) return;

			try {
				// Save the playlist to the file (synchronously in the same Thread)
				loader.save(this, playlistName);
				// Set the status of this thread to succesful and broadcast news
				setStatus(PlaylistStatus.SAVED);
				// @broadcast this thread's status
				broadcastPlaylistSaved(playlistName);
				// The return skips the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If this point is reached, the playlist could not be saved
		setStatus(PlaylistStatus.ERROR_SAVING);
		// @broadcast this thread's status
		broadcastError(playlistName, null);
	}

	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(PREF_STATUS, newStatus);
	}
	
	/*
	 * Broadcast methods
	 * */
	private void broadcastPlaylistSaved(String playlistName) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, playlistName);
		broadcastManager.sendBroadcast(broadcast); 
	}
	
	/**
	 * The status comes from the field, so setStatus() must be called before this.
	 */
	private void broadcastError(String playlistName, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (playlistName != null) // Could be the case for not found, error or unable to expand
			broadcast.putExtra(EXTRA_FILENAME, playlistName);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcast); 
	}
	
	/* 
	 * Persist the status so that other components can read it with readStatus()
	 * */ 
	private void saveStatus(String pref, PlaylistStatus newValue) {
		String value;
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				value = newValue.name();
				editor.putString(pref, value);
				// commit() blocks until written; this is acceptable because setStatus() is only
				// called on the worker thread.
				editor.commit();
			}
		}
	}
}

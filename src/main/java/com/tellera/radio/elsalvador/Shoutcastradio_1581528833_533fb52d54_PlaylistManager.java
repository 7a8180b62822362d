package com.tellera.radio.elsalvador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PlaylistManager is an {@link android.app.IntentService} subclass for handling load, expand
 * and save requests in a background worker thread.
 * 
 * Intent actions are prefixed with the string returned by {@link #getActionPrefix()}.
 * Results are sent to clients as local broadcasts.
 */
public class Shoutcastradio_1581528833_533fb52d54_PlaylistManager extends IntentService {
	
	/*
	 * Parameters
	 */
	
	/**
	 * An extra used for passing a filename string representing the name of the file to be 
	 * loaded or saved in the PlaylistManager service. 
	 */
	private static final String EXTRA_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
	
	/**
	 * An extra used for passing a string representing the playlist ID in the PlaylistManager 
	 * service.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * An extra used for passing the resource identifier of the string array of files used to populate
	 * an expanded Playlist in the PlaylistManager service.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * An extra used for passing the resource identifier of the string array of track types used to populate
	 * an expanded Playlist in the PlaylistManager service.
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * An extra used for passing the resource identifier of the string array of titles used to populate
	 * an expanded Playlist in the PlaylistManager service.
	 */
	private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * An extra used for passing the resource identifier of the string array of descriptions used to populate
	 * an expanded Playlist in the PlaylistManager service.
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	/**
	 *  An extra used for passing the maximum age allowed for a file loaded
	 *  in the PlaylistManager service. 
	 *  If the file was saved longer ago than this time from the current time,
	 *  it is not used to create a new Playlist. A value of zero or less disables the check.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * An extra used for passing a boolean flag signaling to PlaylistManager service to
	 * perform a save after having completed an expand.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * An extra used for passing the name of the current status 
	 * to the client through the broadcaster in the PlaylistManager service.
	 */
	public static final String EXTRA_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";

	/*
	 * Actions
	 */
	
	/**
	 * An action for loading a Playlist from file.
	 * The intent carries a filename that represents the name of the file from which to read.
	 */
	public static final String ACTION_LOAD = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_533fb52d54.PlaylistManager.action.LOAD";
	
	/**
	 * An action for expanding the current Playlist.
	 * The files, titles, descriptions and track types are passed
	 * as resource identifiers of string arrays.
	 */
	public static final String ACTION_EXPAND = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_533fb52d54.PlaylistManager.action.EXPAND";
	
	/**
	 * An action to save the current Playlist to file.
	 * The intent carries a filename that represents the name
	 * of the file in which to write.
	 */
	public static final String ACTION_SAVE = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_533fb52d54.PlaylistManager.action.SAVE";
	
	/**
	 * An action that can be used a signal to cancel any action currently being performed by PlaylistManager.
	 */
	public static final String ACTION_CANCEL = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_533fb52d54.PlaylistManager.action.CANCEL";

	
	/*
	 * Broadcasts
	 */
	/**
	 * A broadcast action sent to the client of PlaylistManager to 
	 * signal that a Playlist has been successfully expanded.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_533fb52d54.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * A broadcast action sent to the client of PlaylistManager to 
	 * signal that a Playlist has been successfully loaded.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_533fb52d54.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	/**
	 * A broadcast action sent to the client of PlaylistManager to 
	 * signal that a Playlist could not be loaded.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_533fb52d54.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	/**
	 * A broadcast action sent to the client of PlaylistManager to 
	 * signal that an expanded Playlist has been successfully saved.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_533fb52d54.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	
	/**
	 * A broadcast action sent to the client of PlaylistManager to 
	 * signal that an error has occurred.
	 */
	public static final String BROADCAST_ERROR = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_533fb52d54.PlaylistManager.broadcast.ERROR";
	
	
	/*
	 * Preferences
	 */
	private static final String PREF_LAST_PLAYLIST_STATUS = "STATUS";

	/** 
	 * Keeps track of the {@link PlaylistStatus} of the PlaylistManager service. 
	 * Every change is also stored in the shared preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/** 
	 * Keeps track of the current Playlist being manipulated. This field is static 
	 * so that the Playlist stays available after the service instance is destroyed.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Reference to a {@link Playlist.PlaylistLoader} instance.
	 */
	private volatile Playlist.PlaylistLoader storage;
	
	/**
	 * Reference to a {@link Playlist.PlaylistExpander} instance.
	 */
	private volatile Playlist.PlaylistExpander builder;
	
	/**
	 * Reference to a {@link android.support.v4.content.LocalBroadcastManager} instance.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	/**
	 * A flag indicating whether a cancellation was requested.
	 */
	private volatile boolean cancelled;	

	/**
	 * Creates the service with the name of its worker thread.
	 */
	public Shoutcastradio_1581528833_533fb52d54_PlaylistManager() {
		// Names the worker thread that IntentService uses to run onHandleIntent() one intent at a
		// time.
		super("Shoutcastradio_1581528833_533fb52d54_PlaylistManager");
	}
	
	/**
	 * Creates a new load intent with a given filename and the 
	 * maximum age parameter set to zero.
	 * 
	 * @param context the application context used to create the intent.	 
	 * @param filename the name of the file to load.
	 * @return the created intent.
	 */
	static Intent newLoadIntent(Context context, String filename) {
		// Explicit intent aimed at this service. A max age of 0 overrides the one-day default
		// applied in onHandleIntent(), so files of any age are accepted.
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, 
        		Shoutcastradio_1581528833_533fb52d54_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // a value of 0 disables the age check
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}
	
	/**
     * Load a serialized Playlist instance from an input file.
     * 
     * @param filename the name of the file from which to read.
     * @param maxAgeMillisecs the maximum tolerable age of the file (how long ago can be saved)
     * @return the loaded Playlist, or null if loading failed.
     */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		
		// A new loader is made on every call and kept in the field, so onStartCommand() and
		// onDestroy() can cancel the load in progress.
		storage = new Playlist.PlaylistLoader();
		
		// storage should not be null, but checking anyway
		if (storage != null) {  
			// Status is set only on the STALE, FRESH, NOT_FOUND and ERROR_LOADING paths. A
			// cancelled or failed load returns null and leaves the status unchanged, normally
			// LOADING.
			try { 
				// get the current time
				long now = System.currentTimeMillis();
				// simple load and replace
				storage.load(this, filename);
				// if loading was not successful
				if (storage.isCancelled() || storage.hasFailed()) {
					loadedPlaylist = null;
					// give up and do nothing
				}
				// check the constraint on file age
				else {
					// compute the age of the file in milliseconds (the "saved" reference domain
					// is the system time expressed in milliseconds from 00:00:00 UTC Coordinated
					// Universal Time (UTC), January 1, 1970).
					long ageMillisecs = now - storage.timestamp;
					// if the loaded file is too old or potentially corrupted
					if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
						// give up and do nothing
						loadedPlaylist = null;
						// Example: with maxAgeMillisecs 86,400,000 (one day), a file saved
						// 90,000,000 ms ago is STALE. A negative age, meaning the saved time is
						// after now, is also STALE.
						setStatus(PlaylistStatus.STALE);			
					}
					// the load was successful and the loaded file is recent
					else {
						// AudioService receives this playlist before onHandleIntent() checks for
						// cancellation, so it gets it even when the load is later reported as
						// CANCELLED_LOADING.
						loadedPlaylist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);	
						
						// set this Playlist in the AudioService
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
				}
			} 
			catch (FileNotFoundException exception) {
				loadedPlaylist = null;
				// A missing file is reported as NOT_FOUND, apart from other I/O errors. This works
				// because FileNotFoundException is caught before IOException.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException exception) {
				loadedPlaylist = null;
				exception.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		else {
			loadedPlaylist = null;
		}
		return loadedPlaylist;
	}
	
	/**
	 * Reads the last stored status from the shared preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returned when nothing has been stored yet.
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		String preferenceStatus;
		// retrieve the shared preferences
		SharedPreferences preferences = context.getSharedPreferences(
				"com.tellera.radio.elsalvador.Shoutcastradio_1581528833_533fb52d54.PlaylistManager", Context.MODE_PRIVATE);
		// read preferences
		if (preferences != null && preferences.contains(PREF_LAST_PLAYLIST_STATUS)) {
			preferenceStatus = preferences.getString(PREF_LAST_PLAYLIST_STATUS, 
					PlaylistStatus.UNKNOWN.name());
			// putStatus() always stores name(), so this matches a constant. Any other stored
			// string would make valueOf() throw IllegalArgumentException.
			playlistStatus = PlaylistStatus.valueOf(preferenceStatus);
		}
		return playlistStatus;
	}

	/**
	 * The ACTION_ and BROADCAST_ constants start with this string. The EXTRA_ keys do not.
	 */
	public static String getActionPrefix() {
		return "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_533fb52d54.PlaylistManager.";
	}

	/**
	 * Sets the current Playlist
	 * 
	 * @param playlist the new value.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// The field is static, so the value stays available across service instances.
		currentPlaylist = playlist; 
	}
	
    /**
     * Saves the given Playlist to file.
     * 
     * @param playlist the instance to save.
     * @param filename the name of the file in which to write.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	// A null playlist, or a null or empty filename, skips the save and falls through to
    	// ERROR_SAVING and an error broadcast.
    	if (playlist != null && filename != null && !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
    		
    		// create a PlaylistLoader holding the Playlist to save
    		storage = new Playlist.PlaylistLoader(playlist);
    		if (storage != null) {
				try { 
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// Sent only after save() returns without throwing.
					broadcastPlaylistSaved(filename);
					return;
				} 
		        catch (IOException e) {
		        	e.printStackTrace();
				}
			}
		}
		// Reached both for invalid arguments and for an IOException from save().
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
    }
	
	/**
	 * Sets the current PlaylistStatus of the service and stores it.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		// The status is kept in memory for broadcasts and also persisted. The static is* helpers
		// read the persisted copy, so they need no service instance.
		status = playlistStatus;
		// store status 
    	putStatus(PREF_LAST_PLAYLIST_STATUS, status);
	}
	
	/**
	 * Broadcasts a PLAYLIST_SAVED intent to PlaylistManager's client.
	 * 
	 * @param filename the name of the Playlist file.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Must use the same preferences file name as readStatus(), or the status written here would
	 * never be read back.
	 */
	private void putStatus(String key, PlaylistStatus status) {
		// retrieve the shared preferences
		SharedPreferences preferences = getSharedPreferences(
				"com.tellera.radio.elsalvador.Shoutcastradio_1581528833_533fb52d54.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// commit() writes synchronously, so readStatus() sees the new value as soon as
				// setStatus() returns.
				editor.putString(key, status.name());
				// commit the edits
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcasts an ERROR intent with the current status to PlaylistManager's client.
	 * 
	 * @param filename the name of the Playlist file, or null.
	 * @param playlistId the ID of the Playlist, or null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends whatever status is current, so callers set the error status before calling this
		// method.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);		
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);	
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Retrieves the single instance of the playlist currently in memory.
	 * 
	 * @return the playlist instance.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * This and the next two helpers read the persisted status, so a value left by an earlier
	 * service instance still counts.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.EXPANDING);
	}	
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
	}	
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
	}	
	
	/**
	 * Called when PlaylistManager is created, before onHandleIntent().
	 */
	@Override
	public void onCreate() {
		// ALWAYS call super...
		super.onCreate();
		// get an instance of of LocalBroadcastManager
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);	
	}
	
	/**
	 * Called before the IntentService dies.
	 */
	@Override
	public void onDestroy() {
	    // Cancel the Loader's work if needed, unless a save is in progress
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending()))
			storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		
		// Cancel the Expander's work if needed
		if (builder != null && (builder.isRunning() || builder.isPending()))
			builder.cancel();
	    // Cancellation is signalled before the superclass tears down. A loader running while the
	    // status is SAVING is not cancelled, so that save is allowed to finish.
	    super.onDestroy();
	}
	
	/**
	 * Responds to client requests in the worker thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// return immediately if the Intent is null
		if (intent == null) {
			// A restarted IntentService can deliver a null intent.
			return;
		}
		// extract action
		final String action = intent.getAction();
		// execute load action
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored before the filename is checked, so a bad request briefly shows
			// LOADING and then ERROR_LOADING.
			setStatus(PlaylistStatus.LOADING);
			// If the max-age extra is absent, the window below defaults to 60*60*24*1000 =
			// 86,400,000 ms, which is one day.
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// default the time window to one day
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 60*60*24*1000);
			// start with as null playlist
			Playlist newPlaylist = null;

			// filename must exist
			if (filename != null && !"".equals(filename)) {
				// load the Playlist from file
				newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
			}
			else {
				// A null or empty filename ends the request with an error broadcast and no load
				// attempt.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// if service was cancelled while we were in loading
			if (cancelled || storage != null && storage.isCancelled() 
					|| builder != null && builder.isCancelled()) {
				// Checked after loading because onStartCommand() can set these flags on another
				// thread while the load runs.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			} 
			
			// if loading failed
			if (newPlaylist == null) {
				// send a not loaded broadcast intent
				Intent errorIntent = new Intent();
				// The status sent here is whatever the load left: STALE, NOT_FOUND, ERROR_LOADING,
				// or LOADING for a cancelled or failed load.
				errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// put the status message 
		    	errorIntent.putExtra(EXTRA_STATUS, status.name());
		    	// put the Playlist filename as extra
		    	errorIntent.putExtra(EXTRA_FILENAME, filename);
				// broadcast the error intent
		    	broadcaster.sendBroadcast(errorIntent);
		    	return;
			}
			// currentPlaylist is replaced only by a successfully loaded playlist.
			if (newPlaylist != null) {
				Intent intentLoaded = new Intent();
				intentLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
				intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
				// make the loaded Playlist the current one 
				currentPlaylist = newPlaylist;
		    	// put the Playlist filename as extra
		    	intentLoaded.putExtra(EXTRA_FILENAME, filename);
		    	intentLoaded.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
				// broadcast the intent
		    	broadcaster.sendBroadcast(intentLoaded);
			}
		}
		// execute expand action
		else if (ACTION_EXPAND.equals(action)) {
			// EXPANDING is stored even when no playlist exists to expand.
			setStatus(PlaylistStatus.EXPANDING);

			// if there is no Playlist loaded, return
			if (currentPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			// start with as null playlist
			Playlist newPlaylist = null;
			// the Playlist ID is referenced
			final String playlistID = currentPlaylist.id;
			// get the parameters of the action
			final int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			// A missing extra yields 0, which is not a valid resource ID, and getStringArray()
			// then throws Resources.NotFoundException.
			final int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes the empty-string test. The save then stops in savePlaylist()
			// with ERROR_SAVING.
			final boolean saveAfterExpanding = 
					(!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
			
			// The cancelled flag is never cleared in this class, so it stays set for the rest of
			// this instance's life.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, currentPlaylist.id);
				newPlaylist = null;
				return;
			}
			// the Playlist to be expanded must exist
			else if (currentPlaylist != null){
				// fetch references to resources through resource identifiers
				final Resources resources = getResources();
			    // no Playlist is built if no Resources can be found
				if (resources != null) { 
					// keep a reference to the expander to be able to cancel it
					builder = new Playlist.PlaylistExpander(
							currentPlaylist.id, currentPlaylist.title);
					// no Playlist is built if no expander can be created
					if (builder != null) {
						// create arrays based on the resource identifiers received as parameters
						String[] files = resources.getStringArray(filesArrayResId);
						String[] titles = resources.getStringArray(titlesArrayResId);
						String[] descriptions = resources.getStringArray(descriptionsArrayResId);
						String[] trackTypes = resources.getStringArray(trackTypesArrayResId);
						// copy the meta information of the current Playlist
						builder.description = currentPlaylist.description;
						// The expanded playlist keeps the same id and title as before (passed to
						// the expander constructor) plus these metadata fields.
						builder.category = currentPlaylist.category;
						builder.author = currentPlaylist.author; 
						builder.coverImage = currentPlaylist.coverImage; 
						newPlaylist = builder.expand(files, titles, descriptions, trackTypes).
								build();
					}
				}
			}
	 		
			// if expanding was cancelled in the meantime
			if (builder != null && builder.isCancelled()) {
				// A cancelled expansion is reported as cancelled, not as an error, and nothing is
				// saved.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistID);
				return;
			}
					
			// if no Playlist is retrieved in case of an error
			if (newPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistID);
			}
			else { 
				// At this point currentPlaylist still holds the pre-expansion playlist, while
				// AudioService is notified with the expanded one.
				setStatus(PlaylistStatus.EXPANDED);
				
				// notify the AudioService with the Playlist that was expanded
				AudioService.onPlaylistExpanded(newPlaylist);
				
				if (newPlaylist != null) {
					Intent intentLoaded = new Intent();
					intentLoaded.setAction(BROADCAST_PLAYLIST_EXPANDED);
					intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
					// make the Playlist the current one 
					currentPlaylist = newPlaylist;
			    	// put the Playlist ID as extra
			    	intentLoaded.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					// broadcast the intent
			    	broadcaster.sendBroadcast(intentLoaded);
				}
				
				// The save runs only after the expanded broadcast. The status then moves on to
				// SAVING, then SAVED or ERROR_SAVING.
				if (saveAfterExpanding) {
					// save the newly built Playlist
					savePlaylist(newPlaylist, filename);
				}
			}
		}	
		// execute save action
		else if (ACTION_SAVE.equals(action)) {
			// savePlaylist() also sets SAVING for valid arguments and otherwise replaces it with
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			// save the current Playlist
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		// execute cancel action
		else if (ACTION_CANCEL.equals(action)) {
			// do nothing: handled by onStartCommand()
		}
	}
	
	/**
	 * Called by the system every time a client explicitly starts the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread, while onHandleIntent() runs on the worker thread. Cancel
		// is handled here so it can reach work already in progress.
		if (intent != null) {
			final String action = intent.getAction();
						
			// set cancelled flag
			if (ACTION_CANCEL.equals(action)) {
				// The flags are volatile so the worker thread sees them.
				cancelled = true;

				// cancel any current loading operation
				if (storage != null) {
					storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				// cancel any current building operation
				if (builder != null) {
					builder.cancel();
				}
				// stop the service
				stopSelf();
			}
		}		
		// The superclass still queues the intent, including CANCEL, which onHandleIntent()
		// ignores.
		return super.onStartCommand(intent, flags, startId);
	}


}

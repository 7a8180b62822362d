/*
 * IntentService that loads, expands and saves playlists one intent at a time on its worker thread,
 * choosing the work by intent action and reporting each outcome as a local broadcast. Progress is
 * kept as a PlaylistStatus both in an instance field and in SharedPreferences, so the static
 * status checks need only a context, not this service. The last loaded or expanded playlist sits
 * in a static field: EXPAND takes it as input, SAVE writes it out, and broadcasts carry only its
 * id. CANCEL is handled early in onStartCommand so it can stop work already running.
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

public class Shoutcastradio_1581528834_f897d940a1_PlaylistManager extends IntentService {
    
	/**
	 * All action and broadcast names start with this prefix followed by "PlaylistManager.", which
	 * getActionPrefix returns to receivers.
	 */
	private static final String ACTION_PREFIX =
			"com.sampledev.radio.elsalvador.Shoutcastradio_1581528834_f897d940a1.";
	private static final String SAVE_PLAYLIST_BROADCAST_ACTION = ACTION_PREFIX +
			"PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String LOAD_PLAYLIST_BROADCAST_ACTION = ACTION_PREFIX +
            "PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String LOAD_PLAYLIST_NOT_LOADED_BROADCAST_ACTION = ACTION_PREFIX +
            "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String EXPAND_PLAYLIST_BROADCAST_ACTION = ACTION_PREFIX +
            "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_MANAGER_ERROR_BROADCAST_ACTION = ACTION_PREFIX +
			"PlaylistManager.broadcast.ERROR";
	
	/**
	 * Preferences file that holds the persisted status as an enum name under STATUS_KEY.
	 */
	private static final String SHARED_PREFERENCES_NAME =
			"com.sampledev.radio.elsalvador.Shoutcastradio_1581528834_f897d940a1.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	
	private static final String ACTION_LOAD =
			ACTION_PREFIX + "PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE =
            ACTION_PREFIX + "PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND =
			ACTION_PREFIX + "PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL =
            ACTION_PREFIX + "PlaylistManager.action.CANCEL";
	
	private static final String PLAYLIST_EXTRA = "com.sampledev.radio.elsalvador.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = PLAYLIST_EXTRA + "FILENAME";
    private static final String EXTRA_STATUS = PLAYLIST_EXTRA + "STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PLAYLIST_EXTRA + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = PLAYLIST_EXTRA + "PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = PLAYLIST_EXTRA + "MAX_AGE_MILLISECS";
    /**
     * Used when a load intent has no max-age extra; 24*60*60*1000 = 86,400,000 fits in an int, so
     * the product does not overflow before widening.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24*60*60*1000; // 1 day in milliseconds
    private static final String EXTRA_FILES_RES_ID = PLAYLIST_EXTRA + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = PLAYLIST_EXTRA + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PLAYLIST_EXTRA + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = PLAYLIST_EXTRA + "TRACK_TYPES_RES_ID";
    
    // Last loaded or expanded playlist, kept in memory only
    private static Playlist lastPlaylist;
    
	/**
	 * Set in onCreate; every broadcast method depends on it, so they only work after onCreate has
	 * run.
	 */
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Volatile because the worker thread assigns these in onHandleIntent while onStartCommand and
	 * onDestroy read and cancel them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Starts as UNKNOWN for each instance; the persisted copy read by readStatus can still hold a
	 * value from an earlier run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
	private volatile boolean cancelled;
	
    public Shoutcastradio_1581528834_f897d940a1_PlaylistManager() {
        super("Shoutcastradio_1581528834_f897d940a1_PlaylistManager");
    }

    /**
     * Writes the field first and then the preference; broadcastError and
     * broadcastPlaylistNotLoaded read the field, so status must be set before they are called.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	saveStatus(STATUS_KEY, status);
    }

    static Playlist getLastPlaylist() {
    	return lastPlaylist;
    }
    
    static void setLastPlaylist(Playlist playlist) {
    	lastPlaylist = playlist;
    }
    
    @Override
	public void onCreate() {
    	// init the broadcast manager
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
    
	/**
	 * A loader that is still pending or running is cancelled unless the status is SAVING, so a
	 * save in progress is not marked cancelled; a pending or running expander is always cancelled.
	 */
	@Override
	public void onDestroy() {
		if(status != PlaylistStatus.SAVING &&
    			loader != null &&
    			(loader.isPending() || loader.isRunning())) {
    		// Cancellation is signalled by setting the loader's state; loadPlaylist then sees
    		// isCancelled and builds no playlist.
    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
    	if(expander != null &&
    			(expander.isPending() || expander.isRunning())) {
    		expander.cancel();
    	}
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread for each start before the intent is queued, so CANCEL takes effect
	 * while earlier work is still running. The cancel intent is still passed on and queued, but
	 * onHandleIntent has no branch for it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				// The flag stays set for this service instance, so any later LOAD or EXPAND
				// handled by the same instance reports cancellation.
				cancelled = true;
				if(loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				// stopSelf() without a start id stops the service even if other intents are
				// queued.
				stopSelf();				
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * These checks read the persisted status rather than the instance field, so they work from any
	 * context.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * An expand that saves afterwards moves through EXPANDING, EXPANDED and then SAVING, so this
	 * returns false in the short gap at EXPANDED.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * commit() writes synchronously, so a readStatus that follows sees the new value; the enum
	 * name is stored so readStatus can map it back with valueOf.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet; valueOf would throw on a string that is
	 * not a constant name, but saveStatus only ever stores name().
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if(preferences != null && preferences.contains(STATUS_KEY)) {
			status = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(SAVE_PLAYLIST_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}		
	
	/**
	 * Stores the playlist in lastPlaylist before broadcasting, so receivers that get the id can
	 * fetch it with getLastPlaylist. A null playlist sends nothing.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if(playlist != null) {
        	Intent localIntent = new Intent();
        	localIntent.setAction(LOAD_PLAYLIST_BROADCAST_ACTION);
        	localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        	lastPlaylist = playlist;
        	localIntent.putExtra(EXTRA_FILENAME, filename);
	    	localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	    	broadcastManager.sendBroadcast(localIntent);
        }
    }
	
	/**
	 * Carries the current status so receivers can tell STALE, NOT_FOUND, ERROR_LOADING or a
	 * still-LOADING outcome apart.
	 */
	private void broadcastPlaylistNotLoaded(String filename) {
    	Intent localIntent = new Intent();
    	localIntent.setAction(LOAD_PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
    	localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	localIntent.putExtra(EXTRA_STATUS, status.name());
    	localIntent.putExtra(EXTRA_FILENAME, filename);
    	broadcastManager.sendBroadcast(localIntent);
    }
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
    	if(playlist != null) {
        	Intent localIntent = new Intent();
        	localIntent.setAction(EXPAND_PLAYLIST_BROADCAST_ACTION);
        	localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        	lastPlaylist = playlist;
        	localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        	broadcastManager.sendBroadcast(localIntent);
    	}
    }
    
	/**
	 * The status is always included; filename and id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
    	Intent localIntent = new Intent();
    	localIntent.setAction(PLAYLIST_MANAGER_ERROR_BROADCAST_ACTION);
    	localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	localIntent.putExtra(EXTRA_STATUS, status.name());
    	if(filename != null) {
        	localIntent.putExtra(EXTRA_FILENAME, filename);    		
    	}
    	if(playlistId != null) {
    		localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	}
    	broadcastManager.sendBroadcast(localIntent);
    }
	
	/**
	 * Returns the playlist only when the loader neither was cancelled nor failed and the data is
	 * fresh; otherwise it returns null. If the loader fails without throwing, no status is set
	 * here and the caller still sees LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	Playlist playlist = null;
    	loader = new Playlist.PlaylistLoader();
    	if(loader != null) {
    		try {
    			// The time is read before load, so the time spent loading is not counted in the
    			// playlist's age.
    			long currentTime = System.currentTimeMillis();
	    		loader.load(this, filename);
	    		// Only build a playlist if loading was neither cancelled nor failed
	    		// and the data is not older than the allowed age.
	    		if(!loader.isCancelled() && !loader.hasFailed()) {
	    			long playlistAge = currentTime - loader.timestamp;
	    			// A max age of 0 or less turns off the check. With 86,400,000 and a timestamp
	    			// 90,000,000 ms in the past, the age exceeds the limit and the data is STALE;
	    			// a timestamp in the future gives a negative age, which also counts as stale.
	    			if(maxAgeMillisecs > 0 &&
	    					(playlistAge < 0
                            || playlistAge > maxAgeMillisecs)) {
	    				// The playlist data is stale.
	    				setStatus(PlaylistStatus.STALE);
	    				return playlist;
	    			}
	    			playlist = loader.getPlaylist(this);
	    			setStatus(PlaylistStatus.FRESH);
	    			// AudioService is told before the caller broadcasts, and even when the caller
	    			// later reports cancellation.
	    			AudioService.onPlaylistLoaded(playlist);
	    		}
    		} catch (FileNotFoundException e) {
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (IOException ioe) {
    			ioe.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
		return playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename skips the save and ends in ERROR_SAVING, as does
	 * an IOException; only a successful save returns early with SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field matters to onDestroy, which leaves it alone while the
			// status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
    	}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Runs on the IntentService worker thread, handling one queued intent at a time; intents with
	 * other actions are ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// Persisted first, so isLoadingOrExpanding is true for the whole load.
            	setStatus(PlaylistStatus.LOADING);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            	if(filename != null && !"".equals(filename)) {
            		Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            		// Checked after loading, so cancellation overrides whatever status
            		// loadPlaylist set and the loaded playlist is dropped without becoming
            		// lastPlaylist. A cancelled expander left over from an earlier EXPAND in this
            		// instance also counts.
            		if(cancelled
    						|| (loader != null && loader.isCancelled())
    						|| (expander != null && expander.isCancelled())) {
    					// The operation was cancelled.
    					setStatus(PlaylistStatus.CANCELLED_LOADING);
    					broadcastError(filename, null);
    	            	return;
    				}
            		if(playlist != null) {
            			broadcastPlaylistLoaded(playlist, filename);
    				}
          			else {
    					broadcastPlaylistNotLoaded(filename);
    				}
    			}
            	else {
            		// Reached when the filename extra is missing or empty.
            		setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
            	}
            }
            else if(ACTION_EXPAND.equals(action)) {
            	// Expansion starts from lastPlaylist, which an earlier load or setLastPlaylist
            	// must have set; otherwise the result is ERROR_EXPANDING with no id.
            	Playlist playlist = null;
            	setStatus(PlaylistStatus.EXPANDING);
            	Playlist originalPlaylist = lastPlaylist;
            	if(originalPlaylist != null) {
                	String playlistId = originalPlaylist.id;
	            	boolean saveAfterExpanding = false;
	            	// The sender must supply all four array ids; getStringArray with id 0 throws
	            	// Resources.NotFoundException, which is not caught here.
	            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	            	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

	            	String filename = intent.getStringExtra(EXTRA_FILENAME);
	            	// A missing filename gives null, and "".equals(null) is false, so saving can
	            	// still be requested; savePlaylist then reports ERROR_SAVING.
	            	if(!"".equals(filename)
	            			&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
	    				saveAfterExpanding = true;
	    			}
		        	// The flag is checked only before expanding; a cancel that arrives during
		        	// expand is caught by the expander check below.
		        	if(cancelled) {
		        		playlist = null;
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;
		        	}
		        	else if(originalPlaylist != null) {
		        		Resources resources = getResources();
		        		if(resources != null) {
			                // The expander gets the original id and title, then the original
			                // author, cover, description and category.
			                expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
			                if(expander != null){
			                	String[] files = resources.getStringArray(filesResId);
				                String[] titles = resources.getStringArray(titlesResId);
				                String[] descriptions = resources.getStringArray(descriptionsResId);
				                String[] trackTypes = resources.getStringArray(trackTypesResId);
				                expander.author = originalPlaylist.author;
				                expander.coverImage = originalPlaylist.coverImage;
				                expander.description = originalPlaylist.description;
				                expander.category = originalPlaylist.category;
			                    playlist = expander.expand(
			                                files, titles, descriptions, trackTypes).build();
			                }
		        		}
		        	}
			        // Cancellation during expand discards the result even if one was built.
			        if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;
					}
		            if(playlist != null) {
						// EXPANDED is set before AudioService and receivers are told; an optional
						// save then moves the status on to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
		            	// AudioService receives the expanded playlist, and the broadcast carries its
		            	// id.
		            	AudioService.onPlaylistExpanded(playlist);
		            	broadcastPlaylistExpanded(playlist);
		            	if(saveAfterExpanding) {
		            		savePlaylist(playlist, filename);
		            	}
            		}
            		else {
	            		// Reached when no playlist was built, for example when getResources
	            		// returned null.
	            		setStatus(PlaylistStatus.ERROR_EXPANDING);
	            		broadcastError(null, playlistId);
            		}
            	}
            	else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
            }
            else if(ACTION_SAVE.equals(action)) {
            	// savePlaylist sets SAVING again; if nothing has been loaded or expanded,
            	// lastPlaylist is null and the save ends in ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	Playlist playlist = lastPlaylist;
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(playlist, filename);
            }
        }
	}
	
	static Intent createLoadIntent(Context context, String filename) {
        Intent localIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528834_f897d940a1_PlaylistManager.class);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        // With 0 the maxAgeMillisecs > 0 test fails, so the age is never compared.
        localIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // Always load the file
        return localIntent;
    }
	
	/**
	 * Receivers can use this to match every action and broadcast name this service uses.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX + "PlaylistManager.";
	}
}

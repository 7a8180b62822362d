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
 * PlaylistManager loads, expands and saves Playlist objects
 * on behalf of other components and broadcasts the results
 * back to them.
 * 
 * The last loaded or expanded playlist can be retrieved
 * with a call to the static
 * <code>getCurrentPlaylist</code> method.
 * 
 * Components which use the services of the PlaylistManager can
 * discover whether the service is busy or idle by using the
 * static <code>isLoading</code>, <code>isExpanding</code>
 * and <code>isSaving</code> methods, which read the status
 * persisted in the shared preferences.
 */
public class Shoutcastradio_App_PlaylistManager extends IntentService {
	
	// All actions start with the PlaylistManager's ACTION_PREFIX.
	static final String ACTION_PREFIX = "com.example.radio.elsalvador.Shoutcastradio_1581528832_2300acd1bc.PlaylistManager.";

	// All extras start with the EXTRA_PREFIX.
	static final String EXTRA_PREFIX = "com.example.radio.elsalvador.PlaylistManager.";

	// The ID of the current playlist.
    static final String EXTRA_PLAYLIST_ID =
    		EXTRA_PREFIX + "extra.PLAYLIST_ID";
	/**
	 * Static, so the playlist outlives the service instance and is shared by every caller in the
	 * process. This service replaces it only after a successful load or expansion.
	 */
	private static Playlist currentPlaylist; 
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	// The status is persisted in the shared preferences so that
	// it can be queried with the static methods
	// isExpanding(), isLoading() and isSaving().
	final static String PREFS_NAME = "com.example.radio.elsalvador.Shoutcastradio_1581528832_2300acd1bc.PlaylistManager";
	final static String STATUS = "STATUS";
	
	/**
	 * Volatile because it is written on the IntentService worker thread and read by onDestroy on
	 * the main thread. It mirrors the value persisted under STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Returns UNKNOWN when nothing has been stored yet. A stored name that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus retval = PlaylistStatus.UNKNOWN;
		SharedPreferences persistentPrefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(persistentPrefs!=null) {
			if(persistentPrefs.contains(STATUS)) {
				retval = PlaylistStatus.valueOf(persistentPrefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return retval;
	}
	
	/**
	 * Every status change is persisted at once, so the static queries in other components see it
	 * while this service is still working.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		saveStatus(STATUS, status);
	}
	
	private void saveStatus(String key, PlaylistStatus s) {
		SharedPreferences persistentPrefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(persistentPrefs==null) {
			return;
		}
		SharedPreferences.Editor persistentPrefsEditor = persistentPrefs.edit();
		if(persistentPrefsEditor==null) {
			return;
		}
		persistentPrefsEditor.putString(key, s.name());
		// commit() writes synchronously, so the new status is stored before the next step or
		// broadcast.
		persistentPrefsEditor.commit();
	}
	
	private LocalBroadcastManager broadcastManager;

	// The running loader and expander are kept so that
	// they can be cancelled.
	private volatile boolean cancelled;
	
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * The name is given to the IntentService worker thread that runs onHandleIntent.
	 */
	public Shoutcastradio_App_PlaylistManager() {
		super("Shoutcastradio_1581528832_2300acd1bc_PlaylistManager");
	}

    /**
     * Creates an intent which starts this service to load the given
     * playlist file. If the service is already performing a task
     * this action will be queued.
     * 
     * @see IntentService
     */
	static Intent createLoadIntent(Context actionWrapper,
			String filename) {
        // The explicit target class means only this service receives the intent.
        Intent loadIntent = new Intent(ACTION_LOAD, null, actionWrapper, Shoutcastradio_App_PlaylistManager.class);
        
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the age check
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);

        return loadIntent;
	}
	
	static final String ACTION_LOAD =
			ACTION_PREFIX + "action.LOAD";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs
			) 
	{		
		Playlist retval = null;

		loader = new Playlist.PlaylistLoader();
		if(loader!=null) {
			try {
				// The time is taken before loading, so the age is measured from when the request
				// started, not from when loading ended.
				long nowAsMilliseconds = System.currentTimeMillis();
				loader.load(this, filename);
				// We may have been cancelled - in which case we do not
				// trigger further actions.
				if(loader.isCancelled() || loader.hasFailed()) {
					return retval;
				}
				// The age of the playlist is only checked
				// if a max age is given.
				// If it is too old, we don't get the Playlist.
				boolean isExpired = false;
				// Example: with a max age of 86,400,000 ms, a playlist saved 25 hours ago has an
				// age of 90,000,000 ms and is STALE. A negative age, from a timestamp in the
				// future, is also treated as expired.
				long playlistAge = nowAsMilliseconds - loader.timestamp;	
				if(maxAgeInMillisecs>0) {
					if(	playlistAge<0 ||
						playlistAge>maxAgeInMillisecs )
					{
						isExpired=true;
					}
				}
				// A stale playlist is not returned, so onHandleIntent broadcasts
				// PLAYLIST_NOT_LOADED with status STALE.
				if (isExpired) {
					setStatus(PlaylistStatus.STALE);
				}
				else {
					retval = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// Hand the loaded playlist to the AudioService.
					AudioService.onPlaylistLoaded(retval);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException and must be caught first, so
				// a missing file gets its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return retval;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return getStatus(cw)==PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as busy here and in isSaving too.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus s = getStatus(cw);
		return (s==PlaylistStatus.LOADING || s==PlaylistStatus.EXPANDING );
	}
	
	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus s = getStatus(cw);
		return (s==PlaylistStatus.SAVING || s==PlaylistStatus.EXPANDING );		
	}
	
	/**
	 * A null playlist or a null or empty filename skips saving and falls through to ERROR_SAVING
	 * plus an error broadcast. Only a successful save returns early, so success never broadcasts
	 * an error.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if(p==null) {
			// There is no playlist to save.
		}
		else if(filename==null || "".equals(filename)) {
			// There is no file to save to.
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(p);
			if(loader==null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);	
		broadcastError(filename, null);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		// Construct and broadcast an intent naming the file the playlist was saved to.
        Intent browserIntent = new Intent();
        
        browserIntent.setAction(ACTION_PLAYLIST_SAVED); 
        browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
        browserIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(browserIntent);
	}
	
	final static String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	private void broadcastError(String filename, String playlistId) {
		// Construct and broadcast an intent containing the current status.
        Intent browserIntent = new Intent();
        
        browserIntent.setAction(ACTION_ERROR); 
        browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read from the field, so callers must call setStatus before broadcastError.
        browserIntent.putExtra(EXTRA_STATUS, this.status.name());
        if(filename!=null) {
        	browserIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId!=null) {
        	browserIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(browserIntent);
	}

	final static String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	final static String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	final static String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	final static String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Stop a running load or expansion; a running save
		// is left to finish.
		if(	status!=PlaylistStatus.SAVING && 
			loader!=null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if(expander!=null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent in) {
        if (in != null) {
            final String action = in.getAction();
            if (ACTION_LOAD.equals(action)) {
        		// LOADING is persisted before the extras are checked, so the service reads as busy
        		// for the whole request.
        		setStatus(PlaylistStatus.LOADING);
        		
            	String filename = in.getStringExtra(EXTRA_FILENAME);
            	// The default applies only when the extra is absent: 24*3600*1000 = 86,400,000 ms,
            	// which fits in an int before widening to long.
            	long maxAgeInMillisecs = in.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
            			// Default 24hrs
            			24*3600*1000);
        		if(	filename==null || 
        			"".equals(filename)) {
        			setStatus(PlaylistStatus.ERROR_LOADING);
        			broadcastError(filename, null);
        		}
        		else {
        			// Returns null when the playlist is stale, missing, unreadable or cancelled.
        			// The status set inside loadPlaylist is what the broadcast below reports.
        			final Playlist p = loadPlaylist(filename, maxAgeInMillisecs);

        			// We may have been cancelled - in which case we do not
    				// trigger further actions.
       				if(	cancelled || 
       					(loader!=null && loader.isCancelled()) ||
       					(expander!=null && expander.isCancelled())) {
       					// Cancellation is checked first, so a cancelled request never broadcasts
       					// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, even if a playlist was read.
       					setStatus(PlaylistStatus.CANCELLED_LOADING);
       	       			broadcastError(filename, null);
       				}
       				else if(p==null) {
       					// Construct and broadcast an intent containing a playlist that has failed to load.
       					Intent browserIntent = new Intent();
  
       					browserIntent.setAction(ACTION_PLAYLIST_NOT_LOADED); 
       					browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
       					browserIntent.putExtra(EXTRA_STATUS, status.name());
       					browserIntent.putExtra(EXTRA_FILENAME, filename);

       					broadcastManager.sendBroadcast(browserIntent);
       				}
       				else {
       					if( p!=null ) {
       						// Construct and broadcast an intent containing a loaded Playlist.      
       						Intent browserIntent = new Intent();
        
       						browserIntent.setAction(ACTION_PLAYLIST_LOADED); 
       						browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
       						// The current playlist changes only on a successful load; a failed
       						// load leaves the previous one in place.
       						currentPlaylist = p;
       						browserIntent.putExtra(EXTRA_FILENAME, filename);
       						browserIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);

       						broadcastManager.sendBroadcast(browserIntent);

       					}
       				}
        		}
        	}
        	else if (ACTION_EXPAND.equals(action)) {
        		setStatus(PlaylistStatus.EXPANDING);
        		Playlist retval = null;

        		// Expansion works on the static current playlist, so a load must have succeeded
        		// earlier. Otherwise ERROR_EXPANDING is broadcast without an id.
        		Playlist p = currentPlaylist;
        		String playlistId = null;
        		final boolean goodPlaylist = (p!=null);
        		if(goodPlaylist) {
        			playlistId = p.id;
        		}
            	
            	// A missing id defaults to 0, which names no resource, so getStringArray throws
            	// Resources.NotFoundException. All four extras must be supplied.
            	int filesResourceId = in.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	int titlesResourceId = in.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	int descriptionsResourceId = in.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	int trackTypesResourceId = in.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        		
            	String filename = in.getStringExtra(EXTRA_FILENAME);
            	// A missing filename passes this test and reaches savePlaylist, which then reports
            	// ERROR_SAVING. An empty filename disables saving.
            	boolean saveContainingPlaylist = !("".equals(filename));
            	saveContainingPlaylist = saveContainingPlaylist && in.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            	
       			if(goodPlaylist) {
       				if(cancelled) {
           				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
           				broadcastError(null /* no filename */, playlistId);
           				return;
       				}
       				else if(p!=null) {
       					Resources r = getResources();
       					if(r!=null) {
    	    				expander = new Playlist.PlaylistExpander(p.id, p.title);
    	    				if(expander!=null) {
    	    					String [] fileNames = r.getStringArray(filesResourceId);
    	    					String [] fileTitles = r.getStringArray(titlesResourceId);
    	    					String [] fileDescriptions = r.getStringArray(descriptionsResourceId);
    	    					String [] fileTrackTypes = r.getStringArray(trackTypesResourceId);
    	    					// The expander is seeded with the current playlist's category,
    	    					// tracks, description and author before expand is called.
    	    					expander.category = p.category;
    	    					expander.tracks = p.tracks;
    	    					expander.description = p.description;
    	    					expander.author = p.author;
    	    					retval = expander.expand(fileNames, fileTitles, fileDescriptions, fileTrackTypes)
    	       							.build();
       						}
       					}
       				}
       				if(expander!=null && expander.isCancelled()) {
           				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
           				broadcastError(null /* no filename */, playlistId);
       				}
       				else if(retval==null) {
    			        setStatus(PlaylistStatus.ERROR_EXPANDING);
               			broadcastError(null /* no filename */, playlistId);
       				}
       				else {	       				
        				setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(retval);
	        			if(retval!=null) {
	           				// Construct and broadcast an intent containing an expanded Playlist.
	           				Intent browserIntent = new Intent();
	            
	           				browserIntent.setAction(ACTION_PLAYLIST_EXPANDED); 
	           				browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
	           				// The current playlist is replaced before saving, so a later
	           				// ACTION_SAVE writes the expanded version.
	           				currentPlaylist = retval;
	           				browserIntent.putExtra(EXTRA_PLAYLIST_ID, retval.id);

	           				broadcastManager.sendBroadcast(browserIntent);
	        			}
	        			// Saving runs only after EXPANDED is set and the expansion broadcast is
	        			// sent. savePlaylist then overwrites the status with SAVING, then SAVED or
	        			// ERROR_SAVING.
	        			if(saveContainingPlaylist) {
	        				savePlaylist(retval, filename);
	        			}
       				}
        		}
       			else {
       				// There is no current playlist to expand.
       				setStatus(PlaylistStatus.ERROR_EXPANDING);
       				broadcastError(null /* no filename */, null);
       			}
        	}
        	else if (ACTION_SAVE.equals(action)) {
        		// SAVING is set even when savePlaylist then rejects a null playlist or filename
        		// and switches to ERROR_SAVING.
        		setStatus(PlaylistStatus.SAVING);
        		
        		savePlaylist(
            			currentPlaylist, 
            			in.getStringExtra(EXTRA_FILENAME)
            	);
            } else if (ACTION_CANCEL.equals(action)) {
    			// Cancelling is handled in onStartCommand.
            }
        }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here because onStartCommand runs on the main thread as soon as the
		// intent arrives. onHandleIntent would only see it after the running task finishes.
		if(intent!=null) {
			String action = intent.getAction();
			if (action!=null && ACTION_CANCEL.equals(action)) {
				// The flag stays set for this service instance, so a load or expansion checked
				// after it also reports as cancelled.
				cancelled=true;
				if(loader!=null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander!=null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which again cancels any load or expansion still
				// running.
				this.stopSelf();
			}
		}
		// The cancel intent is still passed to super, so it is queued and reaches onHandleIntent,
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
    private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    // Resource IDs of the string arrays used to expand a playlist.
    private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private final static String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
}

/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread. It
 * keeps a status both in a field and in private SharedPreferences, so other components can query
 * it through the static getStatus, isLoading, isExpanding and isSavingOrExpanding helpers. A load
 * reads a named playlist through Playlist.PlaylistLoader and may reject it as stale; an accepted
 * playlist is stored in the static lastPlaylist and the outcome is broadcast locally. An expand
 * builds a new playlist from lastPlaylist plus four string-array resources, replaces lastPlaylist
 * and can chain into a save. Cancel intents are caught in onStartCommand, which flags the running
 * loader or expander and stops the service.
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

public class Shoutcastradio_1581528835_28e73550cc_PlaylistManager extends IntentService {
	/**
	 * Holds the last status under PREFS_STATUS, so the value outlives the service instance that
	 * wrote it.
	 */
	private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_28e73550cc.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";
	private static final String ACTION_PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_28e73550cc.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String EXTRA_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";	
	private static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String EXTRA_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * These actions are sent through LocalBroadcastManager, so only receivers registered in this
	 * app's process get them.
	 */
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";


	
	/**
	 * Static so it survives across service instances. A fresh load, a successful expand or
	 * setPlaylist sets it, and ACTION_EXPAND and ACTION_SAVE read it as their input.
	 */
	private static Playlist lastPlaylist = null;
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread. Nothing here resets it, so once set it also affects later intents handled by the
	 * same instance.
	 */
	private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * broadcastError and the not-loaded broadcast report this field, so setStatus must run before
	 * them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Shoutcastradio_1581528835_28e73550cc_PlaylistManager() {
        super("Shoutcastradio_1581528835_28e73550cc_PlaylistManager");
    }
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so any successfully read
	 * playlist is accepted. Without this extra, onHandleIntent would default to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528835_28e73550cc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
	}
	
	/**
	 * Returns the playlist only when the load succeeded and the playlist is fresh; otherwise it
	 * returns null. Status is left as STALE, NOT_FOUND or ERROR_LOADING, or unchanged when the
	 * loader reports cancel or failure without throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist returnPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The age is measured from before the load, so the time spent reading the file
				// does not count toward it.
				long startTimeMillisecs = System.currentTimeMillis();			
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Playlist has been successfully retrieved
					long ageSinceLoadMillisecs = startTimeMillisecs - loader.timestamp;
					// Example: start 10000, loader.timestamp 4000 gives age 6000; with max 5000
					// that is STALE and null is returned. A negative age, meaning a timestamp
					// later than the start, is also stale whenever max is above 0.
					if (maxAgeMillisecs > 0 && !(ageSinceLoadMillisecs >= 0 && ageSinceLoadMillisecs <= maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {						
						returnPlaylist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the fresh playlist before onHandleIntent
						// broadcasts it.
						AudioService.onPlaylistLoaded(returnPlaylist);
					}
				}
			}
			catch (FileNotFoundException e) {
				// A missing file is recorded as NOT_FOUND rather than as an error; onHandleIntent
				// then sends PLAYLIST_NOT_LOADED carrying this status.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}			
		}
		return returnPlaylist;
	}
	
	/**
	 * Reads the persisted status, so callers need no reference to a running service. Returns
	 * UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;				
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(PREFS_STATUS)) {
			// valueOf needs the stored string to be a PlaylistStatus constant name, which is what
			// putStatus writes.
			returnStatus = PlaylistStatus.valueOf(sharedPreferences.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));			
		}
		return returnStatus;
	}	

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setPlaylist(Playlist pPlaylist) {
		lastPlaylist = pPlaylist;
	}
	
	/**
	 * Rejects a null playlist or a null or empty filename up front with ERROR_SAVING and an error
	 * broadcast. Otherwise it wraps the playlist in a new loader, which also replaces the loader
	 * field seen by cancel and onDestroy.
	 */
	private void savePlaylist(Playlist playlist, String filename) {		
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);			
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {					
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);								
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Each status change goes through here so the field and the stored preference stay in step.
	 */
	private void setStatus(PlaylistStatus newStatus) {		
		status = newStatus;
		putStatus(PREFS_STATUS, newStatus);
	}
	
    private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);		
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void putStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = null;
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, newStatus.name());
				// commit writes synchronously, so a getStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Carries the current status so receivers can tell which stage failed. The filename and
	 * playlistId extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	static Playlist getPlaylist() {
		return lastPlaylist;
	}
	

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING also counts as loading.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return  status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;		
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
    }
	
	@Override
	public void onDestroy() {
		// A pending or running loader is cancelled unless status is SAVING, so a save in progress
		// is left to finish. The expander is cancelled whenever it is still pending or running.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	
	@Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();            
            // Status moves to LOADING before the filename is checked, so a missing or empty name
            // goes straight to ERROR_LOADING.
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is 24 hours; this default applies only when the extra is absent, and
                // createLoadIntent always sends 0.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
        			broadcastError(filename, null);
                	return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);                
                // Cancellation wins over the result. If the flag is set, or the loader or an
                // expander left from an earlier expand is cancelled, the outcome is
                // CANCELLED_LOADING even when a playlist came back.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            		setStatus(PlaylistStatus.CANCELLED_LOADING);
            		broadcastError(filename, null);
                } else {
		            if (playlist != null) {		            	
		            	if (playlist != null) {		            		
		                    Intent broadcastIntent = new Intent();
		                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		                    
		                    // lastPlaylist is updated before sending, so a receiver calling
		                    // getPlaylist gets this playlist.
		                    lastPlaylist = playlist;
		                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);		                    
		                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);		                    
		                    broadcastManager.sendBroadcast(broadcastIntent);
		            	}
	                } else {
		                // A null result without cancel leaves status as NOT_FOUND, STALE or
		                // ERROR_LOADING, or still LOADING when the loader reported failure.
		                Intent broadcastIntent = new Intent();		                
		                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		                broadcastIntent.putExtra(EXTRA_FILENAME, filename);		                
		                broadcastManager.sendBroadcast(broadcastIntent);	                	
	                }
                }
            } else if (ACTION_EXPAND.equals(action)) {
            	// Expands lastPlaylist. When it is null, the intent ends with ERROR_EXPANDING and
            	// an error broadcast that carries no ids.
            	setStatus(PlaylistStatus.EXPANDING);
            	Playlist returnPlaylist = null;
            	Playlist playlist = lastPlaylist;
            	if (playlist != null) {
        	    	String playlistId = playlist.id;
            		// Each extra is the resource id of a string array, and the four arrays are
            		// passed to expand in this order.
            		int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            		int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            		int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            		int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        	    	String filename = intent.getStringExtra(EXTRA_FILENAME);
        	    	boolean saveAfterExpanding = false;
        	    	// The save flag is read only when the filename is not the empty string. With a
        	    	// null filename savePlaylist then ends in ERROR_SAVING.
        	    	if (!"".equals(filename)) {
        	    		saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        	    	}
                	// A cancel that arrived before this point skips building entirely.
                	if (cancelled) {
                		returnPlaylist = null;
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, playlist.id);
                		return;
                	} else if (playlist != null) {
	                	Resources resources = getResources();
	                	if (resources != null) {
	                		// The expander starts from the source playlist's id and title, and
	                		// author, description, category and coverImage are copied so the built
	                		// playlist keeps them.
	                		expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		                	if (expander != null) {
		                		String[] filesArray = resources.getStringArray(filesResId);
		                		String[] titlesArray = resources.getStringArray(titlesResId);
		                		String[] descriptionsArray = resources.getStringArray(descriptionsResId);
		                		String[] trackTypesArray = resources.getStringArray(trackTypesResId);
		                		expander.author = playlist.author;
		                		expander.description = playlist.description;
		                		expander.category = playlist.category;
		                		expander.coverImage = playlist.coverImage;		                		
		                		Playlist.PlaylistExpander expanderR = expander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray);
		                		returnPlaylist = expanderR.build();
		                	}	                		                	                		
	                	}
                	}
	                
                	// A cancel that arrived while expand ran discards any built playlist.
                	if (expander != null && expander.isCancelled()) {	                	
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, playlistId);	                		
                	} else if (returnPlaylist != null) {
                		setStatus(PlaylistStatus.EXPANDED);
                		// AudioService hears about the expanded playlist before the broadcast and
                		// before any save.
                		AudioService.onPlaylistExpanded(returnPlaylist);
	                	
	                    if (returnPlaylist != null) {	                    	
		                    Intent broadcastIntent = new Intent();
		                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		                    
		                    lastPlaylist = returnPlaylist;
		                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, returnPlaylist.id);		                    
		                    broadcastManager.sendBroadcast(broadcastIntent);		                    
	                    }
	                	
	                	// The save runs after the EXPANDED broadcast, so status moves EXPANDED,
	                	// SAVING, then SAVED or ERROR_SAVING.
	                	if (saveAfterExpanding) {
	                		savePlaylist(returnPlaylist, filename);
	                	}
                	} else {
                		setStatus(PlaylistStatus.ERROR_EXPANDING);
                		broadcastError(null, playlistId);
                	}
            	} else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
            } else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
        		final String filename = intent.getStringExtra(EXTRA_FILENAME);
        		// Saves whatever lastPlaylist holds now. If it is null, savePlaylist reports
        		// ERROR_SAVING.
        		savePlaylist(lastPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancellation is handled in onStartCommand.
            }
        }
    }

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, unlike onHandleIntent, which waits for
		// earlier queued work, so a cancel can reach a job already in progress.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping leads to onDestroy, which cancels any loader or expander that is still
				// pending or running.
				stopSelf();
			}
		}
		// Every intent, CANCEL included, is still queued; the CANCEL branch of onHandleIntent does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}

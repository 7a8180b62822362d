/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a saved playlist and checks its
 * age, EXPAND builds a new playlist from four string-array resources, SAVE writes the current
 * playlist, and CANCEL stops running work. Each step records a PlaylistStatus in a field and in
 * private SharedPreferences through setStatus. The static readStatus helpers read that preference,
 * so other components can poll progress without a service instance. The current playlist lives in
 * the static loadedPlaylist, which LOAD and EXPAND replace on success and SAVE writes out.
 * Outcomes go out as local broadcasts whose extras carry the file name, the playlist id or the
 * status name.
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

public class Shoutcastradio_1581528830_302eeaae0d_PlaylistManager extends IntentService {

	/**
	 * Actions and broadcasts share this prefix, which getActionPrefix exposes to receivers; extra
	 * keys are built on a separate string.
	 */
	final static public String ACTION_PREFIX =                     "com.tellera.radio.elsalvador.Shoutcastradio_1581528830_302eeaae0d.PlaylistManager.";
	final static public String ACTION_LOAD =                       ACTION_PREFIX + "action.LOAD";
	final static public String ACTION_EXPAND =                     ACTION_PREFIX + "action.EXPAND";
	final static public String ACTION_SAVE =                       ACTION_PREFIX + "action.SAVE";
	final static public String ACTION_CANCEL =                     ACTION_PREFIX + "action.CANCEL";
	final static public String BROADCAST_PLAYLIST_LOADED =         ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	final static public String BROADCAST_PLAYLIST_NOT_LOADED =     ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	final static public String BROADCAST_PLAYLIST_EXPANDED =       ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	final static public String BROADCAST_PLAYLIST_SAVED =          ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	final static public String BROADCAST_ERROR =                   ACTION_PREFIX + "broadcast.ERROR";
	final static public String EXTRA_FILENAME =                    "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
	final static public String EXTRA_FILES_RES_ID =                "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
	final static public String EXTRA_TITLES_RES_ID =               "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
	final static public String EXTRA_DESCRIPTIONS_RES_ID =         "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	final static public String EXTRA_TRACK_TYPES_RES_ID =          "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	final static public String EXTRA_MAX_PLAYLIST_AGE_MILLISECS =  "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	final static public String EXTRA_SAVE_AFTER_EXPANDING =        "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	final static public String EXTRA_PLAYLIST_ID =                 "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
	final static public String EXTRA_STATUS =                      "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
	
	final static private String PLAYLIST_MANAGER_PREFS_ID = "com.tellera.radio.elsalvador.Shoutcastradio_1581528830_302eeaae0d.PlaylistManager";
	final static private String PREF_STATUS = "STATUS";
	
	///////////////////////////////////////////////////////////////////////////
	// static state

	static private Playlist loadedPlaylist = null;
	
	///////////////////////////////////////////////////////////////////////////
	// state

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Loader for the current LOAD or SAVE; onStartCommand and onDestroy reach it from the main
	 * thread to mark it CANCELLED.
	 */
	private volatile Playlist.PlaylistLoader store;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never reset, so every LOAD or EXPAND this instance handles
     * afterwards is reported as cancelled.
     */
    private volatile boolean cancelled;
    
    ///////////////////////////////////////////////////////////////////////////
    // accessor methods
    
    static Intent createLoadIntent(Context context, String filePath) {
    	// The 0 age passes the maxPlaylistAgeInMillis <= 0 test in loadPlaylist, so a playlist
    	// with any timestamp comes back FRESH.
    	Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528830_302eeaae0d_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filePath);
    	intent.putExtra(EXTRA_MAX_PLAYLIST_AGE_MILLISECS, 0L); // any age is OK for loading
    	return intent;
    }
    
    static public String getActionPrefix() {
    	return ACTION_PREFIX;
	}
    
    static Playlist getLoadedPlaylist() {
    	return loadedPlaylist;
    }
	
	/**
	 * Returns UNKNOWN when the key is absent; a stored string that is not a PlaylistStatus name
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		SharedPreferences prefs;
		PlaylistStatus status;
		
		status = PlaylistStatus.UNKNOWN;
		prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS_ID, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status;

		status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status;

		status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Lets code outside the service install the playlist that a later EXPAND or SAVE works on.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
    }

	///////////////////////////////////////////////////////////////////////////
	// service lifecycle methods
	
   public Shoutcastradio_1581528830_302eeaae0d_PlaylistManager() {
        super(Shoutcastradio_1581528830_302eeaae0d_PlaylistManager.class.getSimpleName());
    }

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is left alone; any other pending or running loader, and any
		// expander, is cancelled so work still on the worker thread sees the cancel.
		if (status != PlaylistStatus.SAVING) {
			if (this.store != null && (this.store.isPending() || this.store.isRunning())) {
				this.store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action;

		// Runs on the worker thread one intent at a time in arrival order, so a SAVE queued after
		// an EXPAND writes the playlist that expansion left in loadedPlaylist.
		if (intent != null) {
			action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileNameToLoad = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86400000 ms is one day; an older playlist is reported STALE.
				long maxPlaylistAgeInMillis = intent.getLongExtra(EXTRA_MAX_PLAYLIST_AGE_MILLISECS,
						86400000L);
				if (fileNameToLoad != null && !"".equals(fileNameToLoad)) {
					Playlist playlist = loadPlaylist(fileNameToLoad, maxPlaylistAgeInMillis);
					// Cancellation is checked after loading and discards even a loaded playlist,
					// although loadPlaylist may already have set FRESH and notified AudioService.
					if (cancelled ||
							(this.store != null && this.store.isCancelled()) ||
							(this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileNameToLoad, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers calling getLoadedPlaylist
							// see the new playlist.
							loadedPlaylist = playlist;
							broadcast.putExtra(EXTRA_FILENAME, fileNameToLoad);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						// EXTRA_STATUS tells why: e.g. STALE, NOT_FOUND, ERROR_LOADING, or still
						// LOADING when the loader reports failure without throwing.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, this.status.name());
						broadcast.putExtra(EXTRA_FILENAME, fileNameToLoad);
						broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileNameToLoad, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlistToExpand = loadedPlaylist; // local ref so a later change of loadedPlaylist doesn't affect this expansion
				if (playlistToExpand != null) {
					Playlist expandedPlaylist = null;
					String playlistId = playlistToExpand.id; // for error reporting
					// Missing IDs default to 0, and getStringArray(0) throws
					// Resources.NotFoundException, so callers must send all four.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filePathToSave = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this test; with the save extra true, savePlaylist
					// then reports ERROR_SAVING after the EXPANDED broadcast.
					boolean savePlaylistAfterExpanding = !"".equals(filePathToSave) &&
														  intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Only catches a CANCEL handled before expansion starts; nothing is built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					} else if (playlistToExpand != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
							if (expander != null) {
								String filesArray[] = resources.getStringArray(filesResId);
								String titlesArray[] = resources.getStringArray(titlesResId);
								String descriptionsArray[] = resources.getStringArray(descriptionsResId);
								String trackTypesArray[] = resources.getStringArray(trackTypeResId);
								// The constructor takes only id and title, so the rest of the
								// metadata is copied onto the expander before expand and build.
								expander.description = playlistToExpand.description;
								expander.author = playlistToExpand.author;
								expander.category = playlistToExpand.category;
								expander.coverImage = playlistToExpand.coverImage;
								expandedPlaylist = expander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
							}
						}
					}
					// Checked after building so a cancel arriving during expand or build
					// overrides the result.
					if ((this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = expandedPlaylist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// Saving follows the EXPANDED broadcast, so receivers see EXPANDED first
						// and then SAVED or an error.
						if (savePlaylistAfterExpanding) {
							savePlaylist(expandedPlaylist, filePathToSave);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Nothing loaded yet: the error broadcast carries neither file name nor
					// playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// With no playlist loaded, savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before queuing, which is how CANCEL
		// reaches work already running; super still queues the CANCEL intent, which onHandleIntent
		// ignores.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (store != null) {
				store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	///////////////////////////////////////////////////////////////////////////
    // private methods

	private Playlist loadPlaylist(String playlistFilePath, long maxPlaylistAgeInMillis) {
		Playlist playlist = null;
		// Kept in the field so a CANCEL can reach the loader while load runs.
		this.store = new Playlist.PlaylistLoader();
		if (this.store != null) {
			try {
				final long loadStartTimeMillis = System.currentTimeMillis();
				this.store.load(this, playlistFilePath);
				// A loader that was cancelled or failed without throwing leaves status at LOADING
				// and null is returned.
				if (!this.store.isCancelled() && !this.store.hasFailed()) {
					// Example: start 1,000,000 and stored timestamp 900,000 give age 100,000,
					// within one day, so FRESH; a timestamp after the start gives a negative age
					// and STALE unless the limit is 0 or less.
					long playlistAge = loadStartTimeMillis - this.store.timestamp;
					if (maxPlaylistAgeInMillis <= 0 || (playlistAge >= 0 && playlistAge <= maxPlaylistAgeInMillis)) {
						playlist = this.store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is an IOException, so it is caught first to yield
				// NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlistToSave, String filePathToSave) {
		// The error broadcast carries the path as passed; a null path is left out by
		// broadcastError.
		if (playlistToSave == null || filePathToSave == null || "".equals(filePathToSave)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filePathToSave, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			store = new Playlist.PlaylistLoader(playlistToSave);
			if (store != null) {
				try {
					store.save(this, filePathToSave);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filePathToSave);
				} catch (IOException e) {
					setStatus(PlaylistStatus.ERROR_SAVING);
					// The rethrow is caught at once only to print the trace; finally sends the
					// error broadcast afterwards.
					try {
						throw(e);
					} catch (IOException ioe) {
						ioe.printStackTrace();
					} finally {
						broadcastError(filePathToSave, null);
					}
				}
			}
		}
	}
	
	/**
	 * Must run before broadcastError, which reads this.status for EXTRA_STATUS.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}
	
	private void saveStatus(String prefId, PlaylistStatus status) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		prefs = this.getSharedPreferences(PLAYLIST_MANAGER_PREFS_ID, Context.MODE_PRIVATE);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString(prefId, status.name());
				// commit writes synchronously, so readStatus after a broadcast already sees the
				// new value.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastError(String fileName, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, this.status.name());
		if (fileName != null) {
			broadcast.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
}

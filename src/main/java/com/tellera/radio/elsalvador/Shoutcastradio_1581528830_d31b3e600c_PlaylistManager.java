/*
 * Runs playlist work on an IntentService worker thread. A LOAD intent reads a stored playlist and
 * keeps it only if it is young enough. EXPAND builds a fuller playlist from four string-array
 * resources, starting from the playlist held in the static loadedPlaylist. SAVE writes that
 * playlist to a file. Each step records its progress through setStatus, which keeps the volatile
 * field and a SharedPreferences entry in step, so the static getStatus, isLoading, isExpanding and
 * isSaving can answer from any Context. Results go out as local broadcasts whose actions share
 * ACTION_PREFIX. EXPAND and SAVE need a playlist already set by LOAD or setLoadedPlaylist.
 */
package com.tellera.radio.elsalvador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581528830_d31b3e600c_PlaylistManager extends IntentService {
	
    /**
     * Set in onCreate, which runs before any onHandleIntent, so the broadcast helpers can rely on
     * it; LocalBroadcastManager delivers only within this app's process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent writes them on the worker thread; the cancel path reads playlistLoader and
	 * playlistExpander to stop work that is already under way.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelRequested;
	/**
	 * Static, so it outlives a single service instance: LOAD and EXPAND replace it, EXPAND and
	 * SAVE read it, and other classes reach it through getLoadedPlaylist and setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Prefix for both the request actions and the broadcast actions below; getActionPrefix hands
	 * it out so receivers can match the broadcast names built from it.
	 */
	private static final String ACTION_PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528830_d31b3e600c.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.tellera.radio.elsalvador.PlaylistManager.";
	private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528830_d31b3e600c.PlaylistManager";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";	
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    
	/**
	 * Single SharedPreferences key under PREFS_NAME; saveStatus stores the enum's name() there and
	 * getStatus turns it back into the enum with valueOf.
	 */
	private static final String STATUS_KEY = "STATUS";
	
	public Shoutcastradio_1581528830_d31b3e600c_PlaylistManager() {
		super("Shoutcastradio_1581528830_d31b3e600c_PlaylistManager");		
	}
	
	/**
	 * Builds a LOAD request with a max age of 0, which loadPlaylist treats as no age limit; a LOAD
	 * intent without this extra falls back to one day in onHandleIntent.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx, Shoutcastradio_1581528830_d31b3e600c_PlaylistManager.class);	
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
    
	/**
	 * Returns the playlist only when the loader finished without being cancelled or failing and
	 * the playlist's age fits. Otherwise it returns null with the status set to STALE, NOT_FOUND
	 * or ERROR_LOADING, or still LOADING when the loader was cancelled or failed without throwing.
	 * Example: with a max age of 86,400,000 ms and a timestamp 172,800,000 ms before startTime,
	 * the age is 172,800,000, so the status is STALE and the result is null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				long startTime = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					// Age is measured from when the load started; a timestamp later than startTime
					// gives a negative age, which is rejected as stale unless the max age is
					// non-positive.
					long playlistAge = startTime - playlistLoader.timestamp;
					// a non-positive max age accepts the stored playlist regardless of its age
					if (maxAgeMillisecs <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillisecs)) {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the fresh playlist here, before
						// onHandleIntent checks whether the load was cancelled.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the persisted status rather than the field, so it answers without a running service
	 * instance; returns UNKNOWN when the key has never been written.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
	    PlaylistStatus result = PlaylistStatus.UNKNOWN;
	    SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    if (prefs != null && prefs.contains(STATUS_KEY)) {
	    	result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
	    }
	    return result;
	}
	
	/**
	 * EXPANDING counts as loading here and as saving in isSaving, because an EXPAND request can
	 * end with a save when EXTRA_SAVE_AFTER_EXPANDING is set.
	 */
	static boolean isLoading(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		return getStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper ctx) {
		PlaylistStatus currStatus = getStatus(ctx); 
		return currStatus == PlaylistStatus.SAVING || currStatus == PlaylistStatus.EXPANDING;
	}
	
	public static String getActionPrefix() {
	    return ACTION_PREFIX;
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
	    loadedPlaylist = playlist;
	}
	
	/**
	 * A missing playlist or a null or empty filename fails at once with ERROR_SAVING and an error
	 * broadcast. Otherwise the status moves from SAVING to SAVED and PLAYLIST_SAVED is sent, or it
	 * becomes ERROR_SAVING on an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader != null) {
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);					
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * Writes the field first and then persists it; broadcastError reads the field, so callers must
	 * set the new status before broadcasting.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, this.status);
	}
	
	/**
	 * EXTRA_STATUS carries the current status name, which is what separates, for example,
	 * CANCELLED_LOADING from ERROR_LOADING for a receiver; the filename and playlist id are added
	 * only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR);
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
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * commit() writes synchronously, so a getStatus call made after setStatus returns already sees
	 * the new value.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, value.name());
				prefsEditor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelRequested = true;
			if (playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; a loader that is running or pending is marked
		// cancelled only outside SAVING, while an expander that is running or pending is cancelled
		// whatever the status.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing max-age extra means one day (DateUtils.DAY_IN_MILLIS);
				// createLoadIntent sets 0, which means no limit.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Any cancel signal (the flag, a cancelled loader or a cancelled expander) turns
				// the outcome into CANCELLED_LOADING plus an error broadcast, even when a playlist
				// came back.
				if (!cancelRequested && (playlistLoader == null || !playlistLoader.isCancelled()) &&
						(playlistExpander == null || !playlistExpander.isCancelled())) {
					if (playlist != null) {
						if (playlist != null) {
							Intent replyIntent = new Intent();
							replyIntent.setAction(PLAYLIST_LOADED);
							replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = playlist;
							replyIntent.putExtra(EXTRA_FILENAME, filename);
							replyIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(replyIntent);
						}
					} else {
						// A null playlist is reported with the status loadPlaylist left behind,
						// such as STALE, NOT_FOUND or ERROR_LOADING.
						Intent replyIntent = new Intent();
						replyIntent.setAction(PLAYLIST_NOT_LOADED);
						replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
						replyIntent.putExtra(EXTRA_STATUS, status.name());
						replyIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(replyIntent);
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				boolean saveAfterExpanding = false;
				// EXPAND works on whatever LOAD or setLoadedPlaylist stored last; when there is
				// none it ends in ERROR_EXPANDING and an error broadcast with no id.
				Playlist unexpandedPlaylist = loadedPlaylist;
				Playlist expandedPlaylist = null; 
				if (unexpandedPlaylist != null) {
					String unexpandedPlaylistId = unexpandedPlaylist.id;
					// Each resource id defaults to 0 when its extra is missing; the four arrays
					// read from these ids are passed together to expand.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename also passes this test, so a save can still be requested;
					// savePlaylist then rejects it with ERROR_SAVING after PLAYLIST_EXPANDED has
					// already been sent.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.id);
						return;
					} else if (unexpandedPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId); 
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The expander is built with only the id and title, so the rest of
								// the metadata is copied across before expand runs.
								playlistExpander.description = unexpandedPlaylist.description;
								playlistExpander.author = unexpandedPlaylist.author;
								playlistExpander.coverImage = unexpandedPlaylist.coverImage;
								playlistExpander.category = unexpandedPlaylist.category;
								expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build(); 
							}
						}
					}
					// This is checked after building, so a cancel during expand discards the
					// expanded playlist.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
						return;
					}
					// On success the status becomes EXPANDED, AudioService is told, loadedPlaylist
					// is replaced and PLAYLIST_EXPANDED is sent; a save that follows then
					// overwrites the status with SAVED or ERROR_SAVING.
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent replyIntent = new Intent();
							replyIntent.setAction(PLAYLIST_EXPANDED);
							replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = expandedPlaylist;
							replyIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(replyIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again itself; the filename comes from the intent and
				// the playlist from loadedPlaylist.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(loadedPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
}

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
 * <ul>
 * <li>Loads and optionally expands a Playlist.</li>
 * <li>Can save a Playlist to file.</li>
 * </ul>
 */
public class Shoutcastradio_1581528834_317b19da5b_PlaylistManager extends IntentService {

	/**
	 * All action and broadcast names share this prefix, while the extras use a different, shorter
	 * prefix, so receivers must match the exact constants.
	 */
	private static final String ACTION_PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_317b19da5b.PlaylistManager.";

	/** <i>Intent action</i>: Load a playlist. */
	protected static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	/** <i>Intent action</i>: Expand the current playlist. */
	protected static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	/** <i>Intent action</i>: Save the current playlist to file. */
	protected static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	/** <i>Intent action</i>: Cancel the Intent currently being processed. */
	protected static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	/** <i>Intent broadcast action</i>: One of the actions set out above has failed. */
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	/** <i>Intent broadcast action</i>: A playlist has just been saved. */
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	/** <i>Intent broadcast action</i>: A playlist has just been loaded. */
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	/** <i>Intent broadcast action</i>: A playlist has not been loaded. */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	/** <i>Intent broadcast action</i>: A playlist has just been expanded. */
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	/** <i>Intent extra data</i>: The path name of a playlist file. */
	protected static final String EXTRA_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
	/** <i>Intent extra data</i>: The maximum age (in milliseconds) for a playlist that is to be loaded. */
	protected static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** <i>Intent extra data</i>: The resource id of an array of playlist entry file names. */
	protected static final String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
	/** <i>Intent extra data</i>: The resource id of an array of playlist entry titles. */
	protected static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
	/** <i>Intent extra data</i>: The resource id of an array of playlist entry descriptions. */
	protected static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/** <i>Intent extra data</i>: The resource id of an array of playlist entry track types. */
	protected static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/** <i>Intent extra data</i>: The id of a playlist. */
	protected static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
	/** <i>Intent extra data</i>: The current manager status. */
	protected static final String EXTRA_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
	/** <i>Intent extra data</i>: Whether the playlist should be saved to file after expanding. */
	protected static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * The status is kept in preferences so the static getters can read it from any ContextWrapper
	 * without a service instance.
	 */
	private static final String STATUS_PREFS = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_317b19da5b.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	
	/**
	 * Static, so the loaded playlist outlives a single service instance and is shared with callers
	 * of getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	
	public Shoutcastradio_1581528834_317b19da5b_PlaylistManager() {
		super(Shoutcastradio_1581528834_317b19da5b_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * Returns the status of the playlist load-expand-save cycle.
	 *
	 * @return the status of the playlist
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// Returns UNKNOWN when no status has been stored yet. putStatus stores name(), which
		// valueOf maps back, but an unrecognised string would make valueOf throw.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String value;
		SharedPreferences statusPrefs = null;
		
		statusPrefs = contextWrapper.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
		if (statusPrefs != null && statusPrefs.contains(KEY_STATUS)) {
			value = statusPrefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(value);
		}
		return status;
	}
	
	/**
	 * Gets the prefix for Intent actions.
	 *
	 * @return the prefix for Intent actions
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Returns the current playlist instance.
	 *
	 * @return the current playlist instance
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Creates an Intent for loading a playlist.
	 *
	 * @param context
	 *            the Context
	 * @param filename
	 *            the path of the playlist to load
	 * @return the fully-defined Intent
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
				ACTION_LOAD, 
				null, 
				context, 
				Shoutcastradio_1581528834_317b19da5b_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 disables the age check in loadPlaylist, and since this extra is always set, the
		// 24-hour default in onHandleIntent does not apply.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;		
	}
	
	/**
	 * Returns whether or not the current playlist is being expanded.
	 *
	 * @param contextWrapper
	 *            the Context
	 * @return <code>true</code> if the current playlist is being expanded, otherwise <code>false</code>
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns whether or not a playlist (of any state) is being loaded.
	 *
	 * @param contextWrapper
	 *            the Context
	 * @return <code>true</code> if a playlist is being loaded, otherwise <code>false</code>
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns whether or not a playlist is currently being saved to file or expanded.
	 *
	 * @param contextWrapper
	 *            the Context
	 * @return <code>true</code> if the playlist is busy, otherwise <code>false</code>
	 */
	static boolean isBusy(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		// EXPANDING is reported by isBusy, isLoading and isExpanding alike, so these can be true
		// at the same time.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Loads a playlist file and parses it. If a positive maximum age is given and the file is older than that (or
	 * dated in the future), then a null Playlist is returned together with a <code>STALE</code> status.
	 *
	 * @param filename
	 *            the path of the playlist file to load
	 * @param expressReloadMilliSecs
	 *            the maximum age of the file in milliseconds, or 0 for no limit
	 * @return the loaded Playlist instance, or null
	 */
	private Playlist loadPlaylist(String filename, long expressReloadMilliSecs) {
		Playlist playlist = null;
		long now;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			
			try {
				// Taken before open, so time spent opening does not count towards the age.
				// Example: with a limit of 86,400,000 and a timestamp 90,000,000 ms before now,
				// the file is STALE. A timestamp after now gives a negative age and is also STALE.
				now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled or failed open returns null and leaves the status as the caller set
				// it.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					if (expressReloadMilliSecs > 0) {
						if (age < 0 || age > expressReloadMilliSecs) {
							setStatus(PlaylistStatus.STALE);
							// A stale file is not read and AudioService is not notified.
							return playlist;
						}
					}
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				// Caught before its superclass IOException so that a missing file gets NOT_FOUND
				// instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// commit() writes synchronously, so the stored status matches the field once this returns.
		putStatus(KEY_STATUS, status);
	}
	
	/**
	 * Sets the current playlist instance.
	 *
	 * @param playlist
	 *            the current playlist instance
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves the current playlist to file.
	 *
	 * @param playlist
	 *            the playlist to save
	 * @param filename
	 *            the path of the file to save it to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		// No playlist, or a null or empty filename, gives ERROR_SAVING. The broadcast includes the
		// filename only when it is non-null.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Broadcasts that the current playlist has been saved.
	 *
	 * @param filename
	 *            the path of the file the playlist was saved to
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Stores the playlist manager status.
	 *
	 * @param key
	 *            the KEY_STATUS
	 * @param value
	 *            the current PlaylistStatus
	 */
	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences statusPrefs = null;
		
		statusPrefs = getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
		if (statusPrefs != null) {
			SharedPreferences.Editor statusPrefsEditor = statusPrefs.edit();
			if (statusPrefsEditor != null) {
				statusPrefsEditor.putString(key, value.name());
				statusPrefsEditor.commit();
			}
		}
	}
	
	/**
	 * Broadcasts an error that occurred while performing one of the management actions.
	 *
	 * @param filename
	 *            the path of the source or destination playlist file
	 * @param pid
	 *            the id of the (unloaded or unexpanded) Playlist
	 */
	private void broadcastError(String filename, String pid) {
		Intent intent = new Intent();
		
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This carries the status at send time, so every caller sets the failure status before
		// calling broadcastError.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (pid != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, pid);
		}
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast relies on this field, and onHandleIntent runs only after onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is left alone while the status is SAVING. Under any other status a running read
		// or write is marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action, path;
		String[] files, titles, descs, tracktypes;
		int filesResId, titlesResId, descsResId, trackTypesResId;
		Playlist playlist;
		Playlist old;
		long maxAgeMillisecs;
		boolean saveAfterExpanding;
		Resources res;
		
		if (intent == null) {
			return;
		}
		action = intent.getAction();

		// ACTION_LOAD

		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			path = intent.getStringExtra(EXTRA_FILENAME);
			// The value is in milliseconds, as the extra name says. The 24-hour default
			// (86,400,000 ms) applies only when the extra is absent.
			maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
			if (path == null || "".equals(path)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(path, null);
			} else {
				playlist = loadPlaylist(path, maxAgeMillisecs);
				// Checked before the null result because a cancelled load also returns null, and
				// here it is reported as CANCELLED_LOADING instead of NOT_LOADED.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(path, null);
				} else if (playlist == null) {
					// EXTRA_STATUS gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or still
					// LOADING when the loader failed without throwing.
					Intent broadcastIntent = new Intent();
					
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, path);
					broadcastManager.sendBroadcast(broadcastIntent);
				} else {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before sending, so receivers that call getCurrentPlaylist see the
						// new playlist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, path);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			}
		}

		// ACTION_EXPAND

		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			old = currentPlaylist;
			if (old == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else {
				// All four array ids must be supplied. 0 is not a valid resource id, and
				// getStringArray throws Resources.NotFoundException for it.
				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				path = intent.getStringExtra(EXTRA_FILENAME);
				// An empty path turns saving off. A null path does not, and savePlaylist then
				// reports ERROR_SAVING.
				saveAfterExpanding = !"".equals(path) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				playlist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, old.id);
					return;
				} else if (old != null) {
					res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(old.id, old.title);
						if (expander == null) {
						} else {
							files = res.getStringArray(filesResId);
							titles = res.getStringArray(titlesResId);
							descs = res.getStringArray(descsResId);
							tracktypes = res.getStringArray(trackTypesResId);
							// The expanded playlist keeps these settings from the playlist being
							// expanded.
							expander.description = old.description;
							expander.author = old.author;
							expander.category = old.category;
							expander.coverImage = old.coverImage;
							playlist = expander.expand(files, titles, descs, tracktypes).build();
						}
					}
				}
				// Cancellation is checked before the null result so that it reports
				// CANCELLED_EXPANDING.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, old.id);
				} else {
					if (playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, old.id);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist, and currentPlaylist is
						// replaced only afterwards.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Runs after the EXPANDED broadcast, so the status then moves on to SAVING
						// and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, path);
						}
					}
				}
			}
		}

		// ACTION_SAVE

		else if (ACTION_SAVE.equals(action)) {
			// savePlaylist may overwrite this with ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			playlist = currentPlaylist;
			path = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, path);
		}

		// ACTION_CANCEL

		else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand.
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// onStartCommand runs on the main thread, so a cancel reaches work in progress instead
			// of waiting in the intent queue behind it.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() stops the service even with intents still queued.
				stopSelf();
			}
		}
		// The cancel intent is still queued, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}

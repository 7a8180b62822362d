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

public class Shoutcastradio_1581528834_2ef82ab558_PlaylistManager extends IntentService {

	/**
	 * Prefix of the actions and broadcasts of the PlaylistManager.
	 */
	private static final String PPE = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_2ef82ab558.PlaylistManager."; //$NON-NLS-1$
	/**
	 * Prefix of the intent extras passed to and from the PlaylistManager.
	 */
	private static final String EXTRA_PREFIX = "com.tellera.radio.elsalvador.PlaylistManager."; //$NON-NLS-1$
	/**
	 * Name of the shared preferences that hold the status.
	 */
	private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_2ef82ab558.PlaylistManager"; //$NON-NLS-1$
	private static final String ACTION_PLAYLIST_LOADED = PPE + "broadcast.PLAYLIST_LOADED"; //$NON-NLS-1$
	private static final String ACTION_PLAYLIST_NOT_LOADED = PPE + "broadcast.PLAYLIST_NOT_LOADED"; //$NON-NLS-1$
	private static final String ACTION_PLAYLIST_EXPANDED = PPE + "broadcast.PLAYLIST_EXPANDED"; //$NON-NLS-1$
	private static final String ACTION_PLAYLIST_SAVED = PPE + "broadcast.PLAYLIST_SAVED"; //$NON-NLS-1$
	private static final String ACTION_ERROR = PPE + "broadcast.ERROR"; //$NON-NLS-1$
	private static final String PREF_STATUS = "STATUS"; //$NON-NLS-1$
	protected static final String ACTION_LOAD = PPE + "action.LOAD"; //$NON-NLS-1$
	protected static final String ACTION_EXPAND = PPE + "action.EXPAND"; //$NON-NLS-1$
	protected static final String ACTION_SAVE = PPE + "action.SAVE"; //$NON-NLS-1$
	static final String ACTION_CANCEL = PPE + "action.CANCEL"; //$NON-NLS-1$
	protected static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME"; //$NON-NLS-1$
	protected static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS"; //$NON-NLS-1$
	protected static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID"; //$NON-NLS-1$
	protected static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID"; //$NON-NLS-1$
	protected static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
	protected static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID"; //$NON-NLS-1$
	protected static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS"; //$NON-NLS-1$
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID"; //$NON-NLS-1$
	protected static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING"; //$NON-NLS-1$
	/**
	 * The default maximum number of milliseconds a cached copy of a playlist
	 * can be older than before it is treated as stale. Currently this is
	 * 24 hours' worth.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = /* milliseconds */ 1000L * /* seconds */ 60L * /* minutes */ 60L * /* hours */ 24L;

	/**
	 * The current playlist, if any, that is in memory.
	 */
	static private Playlist currentPlaylist;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Used for cancelling an ongoing load or save operation.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Used for cancelling an ongoing expand operation.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set when ACTION_CANCEL has been received.
	 */
	private volatile boolean cancelled;
	/**
	 * Broadcast manager used for notifying the Activity of status changes.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Creates an intent that loads a playlist, then returns it.
	 * @param context The current context, required to create the intent.
	 * @param filename The filename of the Playlist file to load.
	 * @return An intent to load the playlist. Use in conjunction with startService()
	 * to perform the load.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// The explicit component means only this service receives the intent.
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528834_2ef82ab558_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Zero means no age limit. The 24-hour default applies only when this extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Loads the specified playlist.
	 * @param filename The name of the Playlist file to load.
	 * @param maxAgeMillisecs The maximum age of the playlist in milliseconds. If
	 * the playlist being loaded is older than this, it is not loaded. Zero or
	 * less means no limit.
	 * @return The playlist that was loaded, or null if it was not loaded.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before the read, so the time spent reading does not count
				// toward the playlist's age.
				long currentMillisecs = System.currentTimeMillis();
				loader.load(this, filename);
				// Returns without a new status, so the status stays LOADING as set by
				// onHandleIntent.
				if (loader.isCancelled() || loader.hasFailed()) {
					return null;
				}
				// If playlist is too old, return null.
				long playlistAge = currentMillisecs - loader.timestamp;
				// Example: with a limit of 86,400,000 ms (24 h), a playlist stamped 25 h ago has
				// an age of 90,000,000 and is STALE. A timestamp in the future gives a negative
				// age and is also STALE. A limit of zero or less skips both tests.
				if (maxAgeMillisecs > 0 &&
						(playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
					playlist = null;
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the last status written by the PlaylistManager.
	 * @param context The context used to open the shared preferences.
	 * @return The stored status, or UNKNOWN if none is stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			// valueOf throws if the stored text is not a constant of PlaylistStatus. writeStatus
			// stores name(), so values written here round-trip.
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return PPE;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves the given playlist.
	 */
	private void savePlaylist(Playlist playlist, String dest) {

		// A missing playlist or an empty destination fails before anything is written. A null dest
		// is left out of the error broadcast.
		if (playlist == null ||
				dest == null || "".equals(dest)) { //$NON-NLS-1$
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(dest, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, dest);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(dest);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(dest, null);
		}
	}

	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// The status is kept in shared preferences so the static isExpanding, isLoadingOrExpanding
		// and isSavingOrExpanding can read it without a service instance.
		writeStatus(PREF_STATUS, newStatus);
	}

	/**
	 * Sends the Intent to the Activity that a playlist has been saved.
	 */
	private void broadcastPlaylistSaved(String dest) {
	
		Intent playlistSavedIntent = new Intent();
		playlistSavedIntent.setAction(ACTION_PLAYLIST_SAVED);
		playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistSavedIntent.putExtra(EXTRA_FILENAME, dest);
		broadcastManager.sendBroadcast(playlistSavedIntent);
	}

	/**
	 * Stores a status in the shared preferences.
	 * @param key The preference key.
	 * @param newStatus The status to store.
	 */
	private void writeStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs == null) {
			return;
		}
		final SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) {
			return;
		}
		editor.putString(key, newStatus.name());
		// commit() writes synchronously, so a receiver of the broadcast that follows reads the new
		// status through getStatus.
		editor.commit();
	}

	/**
	 * Sends the Intent to the Activity that an error has occurred.
	 * @param filename The filename, if the error occurred while loading or
	 * saving the playlist. May be null otherwise.
	 * @param playlist_id The ID that was relevant to the error, if it was an
	 * expanding error. May be null otherwise.
	 */
	private void broadcastError(String filename, String playlist_id) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlist_id != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	/**
	 * Returns the current Playlist, if any.
	 * @return The current Playlist, or null if none exists.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns true if the PlaylistManager is currently expanding the current
	 * playlist.
	 * @param context The context used to read the status.
	 * @return True if the PlaylistManager is expanding the current playlist,
	 * otherwise false.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if the PlaylistManager is currently loading or expanding.
	 * @param context The context used to read the status.
	 * @return True if PlaylistManager is either loading or expanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if the PlaylistManager is currently saving or expanding
	 * a playlist.
	 * @return True if PlaylistManager is either saving a playlist or expanding.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Constructor.
	 */
	public Shoutcastradio_1581528834_2ef82ab558_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Shoutcastradio_1581528834_2ef82ab558_PlaylistManager.class.getSimpleName());
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts go through LocalBroadcastManager and only reach receivers in this process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		// A save in progress is left to finish. A read is marked CANCELLED, and an expansion is
		// always cancelled.
		if (this.status != PlaylistStatus.SAVING) {
			// A save in progress is not cancelled.
			if (loader != null &&
					(loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null &&
				(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored.
		if (intent == null) return;
		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			// LOADING is written before the filename is checked, so an invalid request also passes
			// through LOADING.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			final long maxAgeMillisecs =
					intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			Playlist playlist = null;
			if (filename != null && !("".equals(filename))) {
				playlist = loadPlaylist(filename, maxAgeMillisecs);
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			// Checked after the load returns, because a cancel can arrive from the main thread
			// while the load runs. A load that finished reading is still reported as
			// CANCELLED_LOADING.
			if (cancelled ||
				(loader != null && loader.isCancelled()) ||
				(expander != null && expander.isCancelled())) {
				// Cancelled.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else {
				if (playlist != null) {
					Intent playlistLoadedIntent = new Intent();
					playlistLoadedIntent.setAction(ACTION_PLAYLIST_LOADED);
					playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is static, so it outlives this service instance and is what
					// later EXPAND and SAVE requests work on.
					currentPlaylist = playlist;
					playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(playlistLoadedIntent);
				} else {
					Intent playlistNotLoadedIntent = new Intent();
					playlistNotLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
					playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistNotLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
					playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(playlistNotLoadedIntent);
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// An expand needs an earlier successful load or a call to setCurrentPlaylist.
			// Otherwise it ends with ERROR_EXPANDING.
			final Playlist playlist = currentPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlist_id = playlist.id;
			// The ids default to 0. All four are passed to getStringArray, so each must name a
			// string array resource.
			final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test. savePlaylist then reports ERROR_SAVING.
			final boolean save_after_expanding = !"".equals(filename) //$NON-NLS-1$
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			Playlist expandedPlaylist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else {
				final Resources resources = getResources();
				if (resources != null) {
					this.expander = new Playlist.PlaylistExpander(playlist.id,
							playlist.title);
					if (expander != null) {
						final String[] files = resources.getStringArray(files_res_id);
						final String[] titles = resources.getStringArray(titles_res_id);
						final String[] descriptions = resources.getStringArray(descriptions_res_id);
						final String[] track_types = resources.getStringArray(track_types_res_id);
						expander.author = playlist.author;
						expander.category = playlist.category;
						expander.description = playlist.description;
						expander.coverImage = playlist.coverImage;
						expandedPlaylist = expander.expand(files, titles, descriptions, track_types).build();
					}
				}
			}
			if ((expander != null) && expander.isCancelled()) {
				// The expansion was cancelled.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist_id);
			} else {
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent playlistExpandedIntent = new Intent();
						playlistExpandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
						playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before the broadcast, so receivers calling getCurrentPlaylist
						// see the expanded playlist.
						currentPlaylist = expandedPlaylist;
						playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(playlistExpandedIntent);
					}
					if (save_after_expanding) {
						// Runs after the EXPANDED broadcast. The status then moves on to SAVING
						// and SAVED or ERROR_SAVING.
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlist_id);
				}
			}

		} else if (ACTION_SAVE.equals(action)) {

			setStatus(PlaylistStatus.SAVING);
			final String dest = intent.getStringExtra(EXTRA_FILENAME);
			final Playlist playlist = currentPlaylist;
			savePlaylist(playlist, dest);

		} else if (ACTION_CANCEL.equals(action)) {

			// Handled in onStartCommand().
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel takes effect at
		// once even while the worker thread is busy with a load or expand. If it were handled in
		// onHandleIntent, it would wait until the running job ends.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// Nothing in this class resets this flag, so it stays set for the life of this service
			// instance.
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf() leads to onDestroy, which cancels again. Intents still waiting in the
			// queue are not handled.
			stopSelf();
		}
		// The CANCEL intent is still passed on and queued. onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}

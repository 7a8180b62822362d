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
 * Handles background loading, expanding and saving of {@link Playlist}
 * objects. Each Intent handled by {@link #onHandleIntent(Intent)} is run in a
 * worker thread so that this class can load or manipulate long playlists
 * without blocking the UI thread. When a loading or expanding operation is
 * completed successfully, either the {@link #PLAYLIST_LOADED} or
 * {@link #PLAYLIST_EXPANDED} event will be broadcast.
 * When a loading operation yields no playlist, the
 * {@link #PLAYLIST_NOT_LOADED} event will be broadcast; errors and
 * cancellations broadcast the {@link #PLAYLIST_MANAGER_ERROR} event.
 * On a successful playlist saving operation, the {@link #PLAYLIST_SAVED}
 * event will be broadcast.
 * <p/>
 * Use {@link #getSharedPlaylist()} to get the loaded or expanded playlist.
 *
 * @see Playlist
 * @see Playlist.PlaylistLoader
 * @see Playlist.PlaylistExpander
 */
public class ShoutcastradioPlaylistManager extends IntentService {

	/**
	 * Load action, when a playlist needs to be loaded.
	 */
	private static final String ACTION_LOAD = getPackagePrefix() + "action.LOAD";
	/**
	 * Expand action, when a loaded playlist needs to be expanded.
	 */
	private static final String ACTION_EXPAND = getPackagePrefix() + "action.EXPAND";
	/**
	 * Save action, when a supposedly expanded playlist needs to be saved.
	 */
	private static final String ACTION_SAVE = getPackagePrefix() + "action.SAVE";
	/**
	 * Cancel action, when an ongoing loading or expanding operation needs to
	 * be cancelled.
	 */
	private static final String ACTION_CANCEL = getPackagePrefix() + "action.CANCEL";
	/**
	 * Playlist loaded broadcast event, when a loading operation has been
	 * completed successfully.
	 */
	private static final String PLAYLIST_LOADED =
			getPackagePrefix() + "broadcast.PLAYLIST_LOADED";
	/**
	 * Playlist expanded broadcast event, when an expanding operation has been
	 * completed successfully.
	 */
	private static final String PLAYLIST_EXPANDED =
			getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";
	/**
	 * Playlist saved broadcast event, when a playlist saving operation has been
	 * completed successfully.
	 */
	private static final String PLAYLIST_SAVED =
			getPackagePrefix() + "broadcast.PLAYLIST_SAVED";
	/**
	 * Playlist not loaded broadcast event, when a loading operation has been
	 * completed without a playlist.
	 */
	private static final String PLAYLIST_NOT_LOADED =
			getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Error broadcast event, when any cancelling or error has occurred.
	 */
	private static final String PLAYLIST_MANAGER_ERROR =
			getPackagePrefix() + "broadcast.ERROR";
	/**
	 * The name of the playlist XML file to load, or to save to.
	 */
	private static final String FILENAME =
			"com.example.radio.elsalvador.PlaylistManager.extra.FILENAME";
	/**
	 * The maximum age of the file to load, given in milliseconds. Older files
	 * are treated as stale.
	 */
	private static final String MAX_AGE_MILLISECS =
			"com.example.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * The loaded or expanded playlist's unique ID. Used in the
	 * {@link #PLAYLIST_LOADED}, {@link #PLAYLIST_EXPANDED} and
	 * {@link #PLAYLIST_MANAGER_ERROR} broadcast events.
	 */
	private static final String PLAYLIST_ID =
			"com.example.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * The status of the playlist manager service.
	 */
	private static final String STATUS =
			"com.example.radio.elsalvador.PlaylistManager.extra.STATUS";
	/**
	 * The ID of the string array resource that stores the filenames for the
	 * audio files of all tracks of a playlist to be expanded.
	 */
	private static final String FILES_RES_ID =
			"com.example.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * The ID of the string array resource that stores the titles for the
	 * audio files of all tracks of a playlist to be expanded.
	 */
	private static final String TITLES_RES_ID =
			"com.example.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
	/**
	 * The ID of the string array resource that stores the descriptions for
	 * the audio files of all tracks of a playlist to be expanded.
	 */
	private static final String DESCRIPTIONS_RES_ID =
			"com.example.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * The ID of the string array resource that stores the type IDs for the
	 * audio files of all tracks of a playlist to be expanded.
	 */
	private static final String TRACK_TYPES_RES_ID =
			"com.example.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Boolean value that, when set to <code>true</code>, instructs to save
	 * the expanded playlist to the file specified in {@link #FILENAME}.
	 */
	private static final String SAVE_AFTER_EXPANDING =
			"com.example.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * The name of the shared preferences used by this service.
	 */
	private static final String PREFERENCES_NAME =
			"com.example.radio.elsalvador.Shoutcastradio_1581528837_e00c96da78.PlaylistManager";
	/**
	 * The key for the status item in the shared preferences.
	 */
	private static final String STATUS_KEY = "STATUS";
	/**
	 * The current status of the service.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Wrapped object for local broadcast management.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * The expander object handling the expanding operation.
	 * @see Playlist.PlaylistExpander
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * The loader object handling the loading and saving operation.
	 * @see Playlist.PlaylistLoader
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * This is the unique shared loaded or expanded playlist, this service
	 * uses.
	 */
	private static Playlist sharedPlaylist;
	/**
	 * Is <code>true</code> once the cancel action has been received.
	 */
	private volatile boolean cancelled;

	/**
	 * Initialises a new instance of the playlist manager service.
	 */
	public ShoutcastradioPlaylistManager() {
		// Names the worker thread on which IntentService runs onHandleIntent.
		super("Shoutcastradio_1581528837_e00c96da78_PlaylistManager");
	}

	/**
	 * Creates an intent that starts the loading operation of the playlist
	 * specified by {@code filename} with the {@code context} in which the
	 * service will be started. The maximum age is set to zero, so the file
	 * is never treated as stale.
	 *
	 * @param context any Context that can start a service.
	 * @param filename the name of the playlist (with or without the
	 *                 extension).
	 * @return the load intent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				ShoutcastradioPlaylistManager.class);
		intent.putExtra(FILENAME, filename);
		// Zero switches the age check in loadPlaylist off. Without this extra, onHandleIntent
		// falls back to one day.
		intent.putExtra(MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Handles the {@link Playlist.PlaylistLoader} worker object during the
	 * loading of the {@code filename}.
	 *
	 * @param filename the name of the playlist to load.
	 * @param maxAgeMillisecs the period after which the file is treated as
	 *                        stale.
	 * @return the loaded playlist, or <code>null</code> if the operation
	 * 		was unsuccessful.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		try {
			// The time is taken before open(), so the time spent opening the file does not count
			// towards its age.
			long timestamp = System.currentTimeMillis();
			loader.open(this, filename);
			if (loader.isCancelled() || loader.isFailed()) {
				return playlist;
			}
			// For example, with maxAgeMillisecs = 86,400,000 (one day), a file written 25 hours
			// earlier has an age of 90,000,000 and is STALE. A negative age means the file's
			// timestamp lies in the future, and it is also treated as stale.
			long age = timestamp - loader.timestamp;
			if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = loader.load(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Reads the status of the service from the shared preferences.
	 *
	 * @param contextWrapper context to read the shared preferences from.
	 * @return status of the service.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(
				PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null && settings.contains(STATUS_KEY)) {
			String name = settings.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
			// constant, so only enum names may ever be written under STATUS_KEY.
			status = PlaylistStatus.valueOf(name);
		}
		return status;
	}

	/**
	 * Returns a common package prefix for Intent constants.
	 *
	 * @return package prefix.
	 */
	public static String getPackagePrefix() {
		return "com.example.radio.elsalvador.Shoutcastradio_1581528837_e00c96da78.PlaylistManager.";
	}

	/**
	 * Sets the unique loaded or expanded playlist.
	 *
	 * @param playlist playlist.
	 */
	static void setSharedPlaylist(Playlist playlist) {
		ShoutcastradioPlaylistManager.sharedPlaylist = playlist;
	}

	/**
	 * Stores the current status of the service in the shared preferences for
	 * future reference.
	 *
	 * @param status status to store.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set first because broadcastError and the PLAYLIST_NOT_LOADED broadcast read
		// it. Callers must call setStatus before broadcasting.
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

	/**
	 * Broadcast the {@link #PLAYLIST_SAVED} event with details of the
	 * playlist that was saved.
	 *
	 * @param filename the name of the playlist that was saved.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Writes {@code value} to the shared preferences given by the
	 * {@code key}.
	 *
	 * @param key key for value.
	 * @param value value.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences settings =
				getSharedPreferences(PREFERENCES_NAME, 0);
		if (settings == null) {
			return;
		}
		SharedPreferences.Editor editor = settings.edit();
		if (editor == null) {
			return;
		}
		editor.putString(key, value.name());
		// commit() writes synchronously, so the static isLoadingOrExpanding and related queries
		// see the new status as soon as this returns.
		editor.commit();
	}

	/**
	 * Broadcasts the PLAYLIST_MANAGER_ERROR event with details of the
	 * error that has occurred.
	 *
	 * @param filepath the processed file path, if not null.
	 * @param playlistId the ID of the processed playlist, if not null.
	 */
	private void broadcastError(String filepath, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_MANAGER_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(STATUS, status.name());
		if (filepath != null) {
			broadcastIntent.putExtra(FILENAME, filepath);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Gets the unique loaded or expanded playlist object.
	 *
	 * @return playlist object or <code>null</code> if no playlist has been
	 * 		loaded or expanded.
	 * @see #PLAYLIST_LOADED
	 * @see #PLAYLIST_EXPANDED
	 */
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	/**
	 * Queries whether the expanding operation is currently underway.
	 *
	 * @param contextWrapper the context for the operation
	 * @return <code>true</code> if the expanding operation is currently underway.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Queries whether the expanding or saving operations are currently
	 * underway.
	 *
	 * @param contextWrapper the context for the operation
	 * @return <code>true</code> if this service is currently saving or
	 * 		expanding the playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Queries whether the loading or expanding operations are currently
	 * underway.
	 *
	 * @param contextWrapper the context for the operation
	 * @return <code>true</code> if this service is currently loading or
	 * 		expanding the playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * broadcastManager must exist before onHandleIntent runs, since every broadcast goes through
	 * it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not marked cancelled when the service is destroyed. Only loads and
		// expansions are stopped.
		if (this.status != PlaylistStatus.SAVING && loader != null &&
				(loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService may pass a null intent. It is ignored.
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored before the filename is checked, so the static queries report
			// loading from the start of the request.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(FILENAME);
			// This default applies only when the MAX_AGE_MILLISECS extra is absent.
			// createLoadIntent always sets it to 0.
			long now = 24L * 3600L * 1000L; // one day by default
			long maxAgeMillisecs =
					intent.getLongExtra(MAX_AGE_MILLISECS, now);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			// Cancellation takes precedence over a loaded playlist, so a cancelled load never
			// replaces sharedPlaylist.
			if (cancelled || loader != null && loader.isCancelled() ||
					expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(PLAYLIST_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The playlist is set before the broadcast, so receivers calling
				// getSharedPlaylist() get the new playlist.
				this.sharedPlaylist = playlist;
				broadcastIntent.putExtra(FILENAME, filename);
				broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
				broadcastManager.sendBroadcast(broadcastIntent);
			} else {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status tells receivers why nothing was loaded: STALE, NOT_FOUND or
				// ERROR_LOADING. An open() that reports failure leaves it at LOADING.
				broadcastIntent.putExtra(STATUS, status.name());
				broadcastIntent.putExtra(FILENAME, filename);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion always works on the last loaded or expanded playlist. If there is none,
			// the request ends with ERROR_EXPANDING and no playlist ID.
			Playlist playlist = sharedPlaylist;
			String filepath = null;
			String playlistId = null;
			if (playlist != null) {
				playlistId = playlist.id;
				// Missing extras leave these IDs at 0, which is not a valid resource ID, so all
				// four arrays must be supplied.
				int filesResourceID =
						intent.getIntExtra(FILES_RES_ID, 0);
				int titlesResourceID =
						intent.getIntExtra(TITLES_RES_ID, 0);
				int descriptionsResourceID =
						intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
				int trackTypesResourceID =
						intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
				filepath = intent.getStringExtra(FILENAME);
				// An empty filename turns saving off. A missing one still reaches savePlaylist,
				// which reports ERROR_SAVING.
				boolean savingTempFile = !"".equals(filepath) &&
						intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
				Playlist expandedPlaylist;
				// A cancel received before this point skips the expansion entirely.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					expandedPlaylist = null;
					return;
				} else if (playlist != null) {
					// Is called on the worker thread.
					Resources resources = getResources();
					if (resources == null) {
						expandedPlaylist = null;
					} else {
						expander =
								new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							String[] files =
									resources.getStringArray(filesResourceID);
							String[] titles =
									resources.getStringArray(titlesResourceID);
							String[] descriptions =
									resources.getStringArray(descriptionsResourceID);
							String[] trackTypes =
									resources.getStringArray(trackTypesResourceID);
							// The metadata that the constructor does not take is copied across
							// from the source playlist.
							expander.description = playlist.description;
							expander.creationDate = playlist.creationDate;
							expander.author = playlist.author;
							expander.image = playlist.image;
							expandedPlaylist = expander.expand(
									files, titles, descriptions, trackTypes).getPlaylist();
						} else {
							expandedPlaylist = null;
						}
					}
				} else {
					expandedPlaylist = null;
				}
				// A cancel during expansion discards any result, so sharedPlaylist keeps the
				// unexpanded playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The shared playlist is replaced before PLAYLIST_EXPANDED is sent, for the
					// same reason as on load.
					this.sharedPlaylist = expandedPlaylist;
					broadcastIntent.putExtra(PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
					// Saving runs within this same request and after the EXPANDED broadcast, so
					// the status then moves on to SAVING and then SAVED or ERROR_SAVING.
					if (savingTempFile) {
						savePlaylist(expandedPlaylist, filepath);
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
			// Saves whatever playlist is currently shared. A null playlist or filename ends in
			// ERROR_SAVING.
			savePlaylist(sharedPlaylist, intent.getStringExtra(FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// The cancel action does not need to do anything at this point.
		}
	}

	/**
	 * Handles the {@link Playlist.PlaylistLoader} worker object for saving the
	 * passed-in playlist to a file under the specified filename.
	 *
	 * @param playlist playlist to save.
	 * @param filepath the filename to save the playlist to.
	 */
	private void savePlaylist(Playlist playlist, String filepath) {
		// Invalid input is reported without touching the current loader.
		if (playlist == null || filepath == null || "".equals(filepath)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filepath, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// The loader is replaced so that cancel and onDestroy refer to this save. onDestroy leaves
		// it alone while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filepath);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filepath);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filepath, null);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here because IntentService runs queued intents one at a time on the
		// worker thread. Handled there, it would wait behind the very job it should stop. super is
		// still called, so CANCEL is also queued, and onHandleIntent ignores it.
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}

/*
 * Runs playlist work one intent at a time on the IntentService worker thread: LOAD reads a stored
 * playlist and checks its age, EXPAND builds a new playlist from string-array resources on top of
 * the current one, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus in the status field and in shared preferences, so other components can poll it
 * through the static getStatus helpers without a running instance. Results go out as local
 * broadcasts carrying the filename, playlist id or status name. The static currentPlaylist is the
 * hand-off between steps: a successful load or expand replaces it and EXPAND and SAVE read it, so
 * EXPAND needs a prior LOAD or setCurrentPlaylist.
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

public class ShoutcastradioPlaylistManager extends IntentService {

	private static final String TAG = "Shoutcastradio_1581528837_3082052e88_PlaylistManager";

	/**
	 * Every action and broadcast name below begins with this prefix, which getActionPrefix
	 * exposes; the extra keys use a different, shorter prefix.
	 */
	private static final String ACTION_PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_3082052e88.PlaylistManager.";
	private static final String ACTION_LOAD = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_3082052e88.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_3082052e88.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_3082052e88.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_3082052e88.PlaylistManager.action.CANCEL";

	private static final String ACTION_PLAYLIST_LOADED_BROADCAST = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_3082052e88.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED_BROADCAST = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_3082052e88.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED_BROADCAST = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_3082052e88.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED_BROADCAST = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_3082052e88.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR_BROADCAST = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_3082052e88.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String PREFERENCES_BASE_KEY = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_3082052e88.PlaylistManager";
	private static final String PREFERENCES_STATUS_KEY = "STATUS";

	// one day
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Written on the worker thread and read in onDestroy on the main thread, hence volatile; it
	 * mirrors the value stored under PREFERENCES_STATUS_KEY.
	 */
	private volatile PlaylistStatus				status				= PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by each load or save; onStartCommand and onDestroy set its state to CANCELLED from
	 * the main thread while the worker may be using it.
	 */
	private volatile Playlist.PlaylistLoader	store;
	private volatile Playlist.PlaylistExpander	expander;
	/**
	 * Set by a CANCEL intent on the main thread and checked by the worker after a load and before
	 * an expand.
	 */
	private volatile boolean					cancelled;
	/**
	 * Static, so it outlives a single service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist						currentPlaylist;
	/**
	 * Set in onCreate; every broadcast method depends on that having run.
	 */
	private LocalBroadcastManager				broadcaster;

	public ShoutcastradioPlaylistManager() {
		// TAG becomes the name of the worker thread.
		super(TAG);
	}

	/**
	 * Max age 0 switches off the age check in loadPlaylist, so a stored playlist of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns a playlist only on the fresh path; stale, not found, IO failure, cancellation or
	 * loader failure all return null. A cancelled or failed loader sets no status here, so the
	 * caller's LOADING stays in place.
	 */
	private Playlist loadPlaylist(String filename, long maxPlaylistAgeMilliSecs) {
		Playlist result = null;
		store = new Playlist.PlaylistLoader();
		if (store != null) {
			try {
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.hasFailed()) {
					// The clock is read before load, so e.g. now 100000000 with a stored timestamp
					// 10000000 gives age 90000000, which exceeds the default 86400000 and is
					// STALE; a timestamp later than now gives a negative age and is STALE too.
					long age = now - store.timestamp;
					// A max age of zero or less skips the check and always takes the fresh path.
					if (maxPlaylistAgeMilliSecs > 0 && (age < 0 || age > maxPlaylistAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist before the caller broadcasts it.
						AudioService.onPlaylistLoaded(result);
					}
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

	/**
	 * Reads the status from preferences, so it reflects the last setStatus of any instance; an
	 * absent key gives UNKNOWN. A stored string that is not a PlaylistStatus name makes valueOf
	 * throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_BASE_KEY, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREFERENCES_STATUS_KEY)) {
				result = PlaylistStatus.valueOf(prefs.getString(PREFERENCES_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		ShoutcastradioPlaylistManager.currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or null or empty filename is reported as ERROR_SAVING with an error
		// broadcast whose filename may be null.
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The new loader wraps the playlist to be written; onDestroy leaves it alone while
			// status is SAVING.
			store = new Playlist.PlaylistLoader(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSavedBroadcast(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					sendErrorBroadcast(filename, null);
				}
			}
		}
	}

	/**
	 * Updates the field first, then persists the same value, so local and polled readers agree.
	 */
	private void setStatus(PlaylistStatus s) {
		this.status = s;
		putStatus(PREFERENCES_STATUS_KEY, s);
	}

	private void sendPlaylistSavedBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously, so a getStatus call made right after sees the new value.
	 */
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_BASE_KEY, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status extra comes from the status field, so callers call setStatus before this method.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		// Only EXPANDING returns true here.
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		// EXPANDING counts as loading, and in isSaving also as saving, so during an expand both
		// return true.
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the loader is left running; in any other state a running or
		// pending load is marked CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			if (store != null) {
				if (store.isRunning() || store.isPending()) {
					store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		// A running or pending expand is cancelled whatever the status.
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default applies only when the extra is absent; createLoadIntent
				// always supplies 0.
				final long maxPlaylistAgeMilliSeconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if ((filename != null) && (!"".equals(filename))) {
					final Playlist newPlaylist = loadPlaylist(filename, maxPlaylistAgeMilliSeconds);
					// Cancellation wins over the result: even a playlist that did load is
					// discarded and reported as CANCELLED_LOADING.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					} else {
						if (newPlaylist != null) {
							Intent loadedBroadcastIntent = new Intent();
							loadedBroadcastIntent.setAction(ACTION_PLAYLIST_LOADED_BROADCAST);
							loadedBroadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							// currentPlaylist changes only when a load succeeds.
							currentPlaylist = newPlaylist;
							loadedBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
							loadedBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							broadcaster.sendBroadcast(loadedBroadcastIntent);
						} else {
							Intent notLoadedbroadcastIntent = new Intent();
							notLoadedbroadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED_BROADCAST);
							notLoadedbroadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							// The status tells why nothing loaded: STALE, NOT_FOUND,
							// ERROR_LOADING, or still LOADING when the loader failed without an
							// exception.
							notLoadedbroadcastIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedbroadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(notLoadedbroadcastIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				final Playlist newPlaylist = currentPlaylist;
				String originalId = null;
				if (newPlaylist != null) {
					originalId = newPlaylist.id;
					// Each resource-id extra defaults to 0; getStringArray throws
					// Resources.NotFoundException for an id that names no string array.
					int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String expandedFilename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off; a null filename keeps the flag, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = ("".equals(expandedFilename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					// Snapshotted once so the expand branch and the reporting branch below decide
					// on the same value.
					final boolean cancelledBeforeExpanding = cancelled;
					if (cancelledBeforeExpanding) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, newPlaylist.id);
						expandedPlaylist = null;
					} else {
						if (newPlaylist != null) {
							Resources res = getResources();
							if (res != null) {
								// Kept in the field so CANCEL and onDestroy can cancel it
								// mid-expand; the name, id and metadata carry over from the
								// current playlist.
								expander = new Playlist.PlaylistExpander(newPlaylist.id, newPlaylist.name);
								if (expander != null) {
									String[] triples = res.getStringArray(filesResourceId);
									String[] newTitles = res.getStringArray(titlesResourceId);
									String[] newDescriptions = res.getStringArray(descriptionsResourceId);
									String[] newTrackTypes = res.getStringArray(trackTypesResourceId);
									expander.description = newPlaylist.description;
									expander.info = newPlaylist.info;
									expander.creator = newPlaylist.creator;
									expander.image = newPlaylist.image;
									expandedPlaylist = expander.expand(triples, newTitles, newDescriptions, newTrackTypes).getPlaylist();
								}
							}
						}
					}
					if (cancelledBeforeExpanding) {
						// Already reported as CANCELLED_EXPANDING above.
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// The original id is reported because no expanded playlist exists on this
						// path.
						sendErrorBroadcast(null, originalId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService gets the expanded playlist before currentPlaylist is
							// replaced and the broadcast goes out.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							Intent expandedBroadcastIntent = new Intent();
							expandedBroadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED_BROADCAST);
							expandedBroadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							expandedBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(expandedBroadcastIntent);
							if (saveAfterExpanding) {
								// Saving runs after the EXPANDED broadcast and moves status on to
								// SAVING, then SAVED or ERROR_SAVING.
								savePlaylist(expandedPlaylist, expandedFilename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							sendErrorBroadcast(null, originalId);
						}
					}
				} else {
					// With no current playlist originalId is still null, so the error broadcast
					// carries only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, originalId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null currentPlaylist ends in ERROR_SAVING inside savePlaylist.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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

/*
 * Runs playlist jobs in the background as an IntentService. LOAD reads a stored playlist and
 * checks its age. EXPAND builds a fuller playlist from string-array resources named by id extras,
 * and SAVE writes the current playlist to a file. Each step records a PlaylistStatus both in the
 * status field and in private SharedPreferences, so the static is* helpers can query progress from
 * any ContextWrapper. Results reach other components through local broadcasts carrying the
 * filename, playlist id or status name, and through the static currentPlaylist. A CANCEL intent is
 * acted on in onStartCommand, which flags the running loader or expander.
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

public class Shoutcastradio_1581528835_8f7d72e943_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives the service instance; getCurrentPlaylist returns it, and the loaded
	 * and expanded broadcasts replace it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent assigns them on the IntentService worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;

	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Set by CANCEL and never cleared in this class, so every later LOAD or EXPAND handled by this
	 * instance reports as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds the value last written to preferences; the broadcasts read it for EXTRA_STATUS, and
	 * onDestroy checks it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	private static final String PREFS = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_8f7d72e943.PlaylistManager";

	private static final String PREF_STATUS = "STATUS";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_8f7d72e943.PlaylistManager.broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_SAVED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_8f7d72e943.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_8f7d72e943.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_8f7d72e943.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	public static final String BROADCAST_ERROR = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_8f7d72e943.PlaylistManager.broadcast.ERROR";

	public static final String ACTION_LOAD = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_8f7d72e943.PlaylistManager.action.LOAD";

	private static final String ACTION_SAVE = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_8f7d72e943.PlaylistManager.action.SAVE";

	private static final String ACTION_EXPAND = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_8f7d72e943.PlaylistManager.action.EXPAND";

	private static final String ACTION_CANCEL = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_8f7d72e943.PlaylistManager.action.CANCEL";

	private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";

	public static final String EXTRA_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";

	public static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";

	private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a stored file of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1581528835_8f7d72e943_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when nothing is stored; a stored name that is not a PlaylistStatus constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS,
				MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				playlistStatus = PlaylistStatus.valueOf(prefs.getString(
						PREF_STATUS, playlistStatus.name()));
			}
		}
		return playlistStatus;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public Shoutcastradio_1581528835_8f7d72e943_PlaylistManager() {
		super("Shoutcastradio_1581528835_8f7d72e943_PlaylistManager");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so CANCEL takes effect while a LOAD
		// or EXPAND is still running on the worker thread.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// CANCEL is still handed to the superclass, so it is queued and reaches onHandleIntent,
		// which does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A pending or running load is cancelled on destroy, but a store used while status is
		// SAVING is left alone.
		if (status != PlaylistStatus.SAVING && playlistStore != null
				&& (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra defaults to one day: 24*60*60*1000 = 86,400,000 ms.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						24 * 60 * 60 * 1000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Any of the three cancel flags overrides the result, even when a playlist was
					// read.
					if (!cancelled
							&& (playlistStore == null || !playlistStore.isCancelled())
							&& (playlistExpander == null || !playlistExpander
									.isCancelled())) {
						if (playlist != null) {
							broadcastPlaylistLoaded(playlist, filename);
						} else {
							// Reached when the file is missing, stale or unreadable, or when the
							// loader failed. EXTRA_STATUS then carries whatever loadPlaylist left,
							// for example STALE, NOT_FOUND, or still LOADING after a failed load.
							broadcastPlaylistNotLoaded(filename);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
							0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename = intent.getStringExtra(EXTRA_FILENAME);

					// Only an empty filename or a false or missing flag turns saving off. A null
					// filename with the flag set still calls savePlaylist, which answers with
					// ERROR_SAVING.
					boolean save = !"".equals(filename)
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expandedPlaylist = null;
					// A CANCEL seen before expansion starts returns at once with
					// CANCELLED_EXPANDING and the current playlist's id.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						if (playlist != null) {
							Resources res = getResources();
							if (res != null) {
								playlistExpander = new Playlist.PlaylistExpander(
										playlist.id, playlist.title);
								if (playlistExpander != null) {
									// The four arrays are looked up by the resource ids taken from
									// the intent and passed to expand in this order.
									String[] files = res
											.getStringArray(filesResId);
									String[] titles = res
											.getStringArray(titlesResId);
									String[] descriptions = res
											.getStringArray(descriptionsResId);
									String[] trackTypes = res
											.getStringArray(trackTypesResId);
									// Copies the current playlist's metadata onto the expander so
									// the built playlist keeps it; id and title come through the
									// constructor.
									Playlist.PlaylistExpander expander = playlistExpander;
									expander.description = playlist.description;
									expander.coverImage = playlist.coverImage;
									expander.author = playlist.author;
									expander.category = playlist.category;
									expandedPlaylist = expander
											.expand(files, titles, descriptions,
													trackTypes).build();
								}
							}
						}
					}
					// Cancellation is checked first, so a cancelled expander reports
					// CANCELLED_EXPANDING even when expandedPlaylist is non-null.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService, receivers and currentPlaylist all get the expanded playlist.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);
						// Saving runs after the EXPANDED broadcast, so receivers get that first
						// and a separate SAVED or error broadcast follows.
						if (save) {
							savePlaylist(expandedPlaylist, filename);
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
				// savePlaylist sets ERROR_SAVING and broadcasts an error when the current playlist
				// is null or the filename is null or empty.
				savePlaylist(getCurrentPlaylist(),
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in playlistStore so CANCEL and onDestroy can reach it, though onDestroy skips
			// it while status is SAVING.
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (playlistStore != null) {
				try {
					playlistStore
							.save(Shoutcastradio_1581528835_8f7d72e943_PlaylistManager.this,
									filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					// Only IOException is caught here; on it the status becomes ERROR_SAVING and
					// no SAVED broadcast is sent.
					e.printStackTrace();
					error = true;
				}
			}
		} else {
			error = true;
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		Playlist playlist = null;
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null) {
			try {
				// Taken before loading, so the age is measured from when the load started.
				long ts = System.currentTimeMillis();
				playlistStore
						.load(Shoutcastradio_1581528835_8f7d72e943_PlaylistManager.this,
								filename);
				// A cancelled or failed load leaves playlist null and the status still at LOADING.
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					// With maxAgeMillis 86,400,000 and a timestamp 25 h old, diff is 90,000,000
					// and the playlist counts as STALE. A timestamp in the future gives diff < 0
					// and is also STALE, while a maxAgeMillis of 0 skips both checks.
					long diff = ts - playlistStore.timestamp;
					if (maxAgeMillis > 0 && (diff < 0 || diff > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore
								.getPlaylist(Shoutcastradio_1581528835_8f7d72e943_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to be reported as NOT_FOUND.
				playlistStatus = PlaylistStatus.NOT_FOUND;
				setStatus(playlistStatus);
			} catch (IOException e) {
				e.printStackTrace();
				playlistStatus = PlaylistStatus.ERROR_LOADING;
				setStatus(playlistStatus);
			}
		}
		return playlist;
	}

	/**
	 * Callers set the status before any broadcast, because the broadcasts read this field for
	 * EXTRA_STATUS.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(PREF_STATUS, status);
	}

	private void writeStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes before returning, so the status is stored before the next step or
				// broadcast runs.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Replaced before sending, so a receiver calling getCurrentPlaylist gets this
			// playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * A null filename or id is left out of the intent; EXTRA_STATUS is always present.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	public static String getKeyPrefix() {
		return PREFS + ".";
	}
}

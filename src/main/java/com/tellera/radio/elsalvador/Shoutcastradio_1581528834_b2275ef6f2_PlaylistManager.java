/*
 * Runs as an IntentService that loads a playlist file, expands the current playlist from
 * string-array resources, and saves a playlist to a file, each requested by an Intent action and
 * handled one at a time on the service's worker thread. Every step records a PlaylistStatus both
 * in a volatile field and in private SharedPreferences, so the static getStatus, isLoading,
 * isSaving and isExpanding can report progress from any context. Results go out as local
 * broadcasts, and loaded or expanded playlists become the static current playlist that the expand
 * and save actions later read. Cancel intents are caught in onStartCommand, ahead of the work
 * queue.
 */
package com.tellera.radio.elsalvador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.tellera.radio.elsalvador.Playlist.PlaylistExpander;
import com.tellera.radio.elsalvador.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581528834_b2275ef6f2_PlaylistManager extends IntentService {

	/**
	 * Written by the worker thread and read in onDestroy and the broadcast helpers; volatile so
	 * the latest value is seen across threads.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds whichever loader last ran, either the one that read a file in loadPlaylist or the one
	 * that wrote a file in savePlaylist, so cancel and onDestroy act on the current operation.
	 */
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a cancel intent in onStartCommand and never cleared, so once set every later
	 * load or expand in this service instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Names the SharedPreferences file that holds the status and, with a trailing dot, is the
	 * prefix of every action and broadcast name; extras use the separate EXTRA_PREFIX.
	 */
	private static final String PREFS_FILE_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_b2275ef6f2.PlaylistManager";
	private static final String ACTION_PREFIX = PREFS_FILE_NAME + ".";
	private static final String EXTRA_PREFIX = "com.tellera.radio.elsalvador.PlaylistManager.";
	private static final String SERVICE_NAME = Shoutcastradio_1581528834_b2275ef6f2_PlaylistManager.class.getSimpleName();
	private static final String PREF_STATUS = "STATUS";

	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	public static final String BROADCAST_EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String BROADCAST_EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String BROADCAST_EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	/**
	 * Same string as BROADCAST_EXTRA_FILENAME, so request intents and result broadcasts carry the
	 * filename under one key.
	 */
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

	/**
	 * Used only when a load intent has no max-age extra: 1000 * 60 * 60 * 24 = 86,400,000 ms.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = (long) 1000 * 60 * 60 * 24; /* 24 hours */
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Static, so it outlives any one service instance and is shared with callers of
	 * getCurrentPlaylist; it is set by setCurrentPlaylist, which the load and expand broadcasts
	 * call, and read by the expand and save actions.
	 */
	private static Playlist currentPlaylist;


	public Shoutcastradio_1581528834_b2275ef6f2_PlaylistManager() {
		super(SERVICE_NAME);
	}


	/**
	 * Builds an explicit load intent with a max age of 0, which turns off the staleness check in
	 * loadPlaylist so a file of any age is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528834_b2275ef6f2_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}


	/**
	 * Returns the loaded playlist, or null when the file is missing, unreadable, stale, cancelled
	 * or failed; on cancel or failure no status is set, so it stays LOADING. Example: with
	 * maxAgeMillis 86,400,000 and a file written 90,000,000 ms ago, fileAge exceeds the limit, the
	 * status becomes STALE and null is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistLoader = new PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Taken before load so the time spent reading does not count toward the file's
				// age.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					long fileAge = now - playlistLoader.timestamp;
					// A max age of 0 or less skips the check; a negative age, meaning the
					// timestamp lies after now, counts as stale.
					if ((maxAgeMillis > 0) && ((fileAge < 0) || (fileAge > maxAgeMillis))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}


	/**
	 * Keeps the field and the stored preference in step, so the static getters see each change
	 * made on the worker thread.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;
		saveStatus(PREF_STATUS, playlistStatus);
	}


	private void saveStatus(String key, PlaylistStatus playlistStatus) {
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefEditor = prefs.edit();
			if (prefEditor != null) {
				prefEditor.putString(key, playlistStatus.name());
				// commit writes synchronously, so the new status is stored before the next step or
				// broadcast runs.
				prefEditor.commit();
			}
		}
	}


	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}


	/**
	 * Sends the current status field as the reason, so callers set the failure status first;
	 * filename and playlist id are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}


	/**
	 * Reads the status last saved by any instance from preferences, giving UNKNOWN when none has
	 * been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				playlistStatus = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return playlistStatus;
	}


	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus playlistStatus = getStatus(context);
		return ((playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING));
	}


	/**
	 * EXPANDING counts as saving as well as loading, so during an expand both isLoading and
	 * isSaving return true.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus playlistStatus = getStatus(context);
		return ((playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING));
	}


	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}


	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/*
	 * SERVICE IMPLEMENTATION
	 */

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}


	/**
	 * Handles one queued intent at a time on the worker thread; each action first records a
	 * working status so the static getters report it while the work runs, then records a result
	 * status and broadcasts the outcome.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing max-age extra falls back to 24 hours; createLoadIntent always passes 0
				// instead.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked after loading because a cancel can arrive on the main thread while
					// loadPlaylist runs; any of the three cancel signals turns the outcome into
					// CANCELLED_LOADING.
					if (!cancelled && ((playlistLoader == null) || !playlistLoader.isCancelled()) && ((playlistExpander == null) || !playlistExpander.isCancelled())) {
						if (playlist != null) {
							broadcastPlaylistLoaded(filename, playlist);
						} else {
							// The broadcast carries whatever status loadPlaylist left, for example
							// STALE when the file was too old or NOT_FOUND when it was missing.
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
				// Expanding works on the static current playlist, so a load or setCurrentPlaylist
				// must come first; with none set the result is ERROR_EXPANDING with no id.
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.id;
					Playlist expandedPlaylist = null;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving follows only when the flag is set and the filename is not empty; a
					// null filename passes this test and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) ? true : false;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							playlistExpander = new PlaylistExpander(playlist.id, playlist.title);
							if (playlistExpander != null) {
								// The four arrays come from the resource ids in the intent; an id
								// missing from the intent is read as 0.
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								playlistExpander.description = playlist.description;
								playlistExpander.coverImage = playlist.coverImage;
								playlistExpander.author = playlist.author;
								playlistExpander.category = playlist.category;
								expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel that reached the expander mid-run wins over any result it returned.
					if ((playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// Status, AudioService, broadcast and then the optional save run in that
						// order; the save is handed expandedPlaylist directly rather than reading
						// the current playlist.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);

						if (saveAfterExpanding) {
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
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is current; with none, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand

			}
		}
	}


	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Made current before sending so receivers calling getCurrentPlaylist get the expanded
			// playlist.
			setCurrentPlaylist(playlist);
			intent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}


	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
		intent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}


	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending for the same reason as in broadcastPlaylistExpanded.
			setCurrentPlaylist(playlist);
			intent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
			intent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}


	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches the loader and
	 * expander while the worker thread is still busy; the cancel intent still goes to super and
	 * later reaches onHandleIntent, which does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Requests the service stop; onDestroy then cancels any loader or expander still
				// pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Succeeds only with a playlist and a non-empty filename; a null playlist, a missing filename
	 * or an IOException all end at ERROR_SAVING with an error broadcast. Replacing playlistLoader
	 * lets cancel and onDestroy see the save in progress.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached on every failed path; success returns early above.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	@Override
	public void onDestroy() {
		// A loader is not cancelled while status is SAVING, so a save in progress continues;
		// otherwise a pending or running loader is marked cancelled.
		if ((status != PlaylistStatus.SAVING) && (playlistLoader != null) && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

}

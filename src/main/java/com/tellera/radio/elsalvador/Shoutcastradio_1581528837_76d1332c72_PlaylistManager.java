/*
 * IntentService that loads, expands and saves a playlist on its worker thread, one queued intent
 * at a time, and reports each outcome through local broadcasts. Each step writes a PlaylistStatus
 * both to a volatile field and to private shared preferences, so other components can read
 * progress through the static getStatus, isLoading, isExpanding and isSaving helpers. The latest
 * playlist lives in a static field: a load sets it, an expand reads it as its source and replaces
 * it with the result, and a save writes it out. Cancellation comes through onStartCommand on the
 * main thread, which sets flags that the worker checks after loading or expanding.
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

public class Shoutcastradio_1581528837_76d1332c72_PlaylistManager extends IntentService {
	private static final String TAG = "Shoutcastradio_1581528837_76d1332c72_PlaylistManager";
	private static final String PACKAGE = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_76d1332c72";
	public static final String PREFIX = "com.tellera.radio.elsalvador.";
	/**
	 * Action names are matched with equals in onHandleIntent and onStartCommand; createLoadIntent
	 * is the only intent factory shown, so expand, save and cancel intents must be built with
	 * these same strings.
	 */
	private static final String ACTION_LOAD_PLAYLIST = PACKAGE + ".PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = PACKAGE + ".PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = PACKAGE + ".PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL_TASK = PACKAGE + ".PlaylistManager.action.CANCEL";
	/**
	 * These are sent through LocalBroadcastManager, so only receivers registered in the same
	 * process get them; each carries CATEGORY_DEFAULT.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = PACKAGE + ".PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_FILENAME = PREFIX + "PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = PREFIX + "PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = PREFIX + "PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = PREFIX + "PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = PREFIX + "PlaylistManager.extra.STATUS";
	/**
	 * Mirrors the last value passed to setStatus; volatile because onDestroy reads it on the main
	 * thread while the worker writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
	private static final String PREF_NAME = PACKAGE + ".PlaylistManager";
	protected static final String PREF_STATUS = "STATUS";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. It is only the default when a load intent has no
	 * max-age extra; createLoadIntent always puts 0, which turns the age check off.
	 */
	private static final long MAX_PLAYLIST_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 24 hours

	/**
	 * Volatile because the worker thread assigns the loader and expander while onStartCommand and
	 * onDestroy read them on the main thread to cancel them.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Only ever set to true, in onStartCommand; nothing here clears it, so once it is set every
	 * later load or expand this instance handles ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it is shared across service instances and with callers of getLoadedPlaylist and
	 * setLoadedPlaylist; there is no synchronization.
	 */
	private static Playlist loadedPlaylist;

	public Shoutcastradio_1581528837_76d1332c72_PlaylistManager() {
		super(TAG);
	}

	/**
	 * A max age of 0 makes loadPlaylist skip its staleness test, so a playlist file of any age is
	 * reported FRESH.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Shoutcastradio_1581528837_76d1332c72_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the prefix common to every action and broadcast name above, for example the start of
	 * BROADCAST_PLAYLIST_LOADED.
	 */
	public static String getNamePrefix() {
		return PACKAGE + ".PlaylistManager.";
	}

	/**
	 * Returns the playlist only when the load succeeds and is not too old; otherwise it returns
	 * null with status STALE, NOT_FOUND or ERROR_LOADING. If the loader ends cancelled or failed
	 * without an exception, the status stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// The loader is stored in the field before load runs, so onStartCommand or onDestroy can
		// mark it CANCELLED mid-load.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				long nowMillis = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					long playlistAgeMillis = nowMillis - playlistLoader.timestamp;
					// Example: max age 86,400,000 and a timestamp 25 hours old gives an age of
					// 90,000,000, which is over the limit, so the result is STALE and null. A
					// negative age, meaning a timestamp after nowMillis, also counts as stale.
					if (maxAgeMillis > 0 && (playlistAgeMillis < 0 || playlistAgeMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist here, before onHandleIntent stores it
						// statically and broadcasts.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * A null playlist, null filename or empty filename, or an IOException, falls through to
	 * ERROR_SAVING and an error broadcast that carries the filename when it is non-null. Success
	 * reports SAVED and broadcasts it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the playlistLoader field with a save loader; onDestroy leaves it
			// uncancelled while status is SAVING.
			playlistLoader = new Playlist.PlaylistLoader(playlist);

			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Reads the persisted status, not the field, so any context in the app can call it; UNKNOWN
	 * when the key is absent. valueOf throws IllegalArgumentException if the stored string is not
	 * a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			return PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is on disk before setStatus returns
				// and the static helpers see it at once.
				editor.commit();
			}
		}
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, since an expand can go on to
	 * save (see the save flag in onHandleIntent).
	 */
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}


	static boolean isSaving(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * The current status name goes into the broadcast so receivers can tell which step failed;
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Shoutcastradio_1581528837_76d1332c72_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}	

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(Shoutcastradio_1581528837_76d1332c72_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}	

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses this manager, so it must be set before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is marked cancelled only if it is still running or pending and no save is in
		// progress.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, once per queued intent; each branch returns after
	 * its own broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD_PLAYLIST.equals(action)) {
			// LOADING is written first so isLoading is true for the whole load.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, Shoutcastradio_1581528837_76d1332c72_PlaylistManager.MAX_PLAYLIST_AGE_MILLISECS);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			
			// Checked after the load: the service flag or a cancelled loader or expander turns the
			// result into CANCELLED_LOADING, even if a playlist was read.
			if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
				if (playlist != null) {
					if (playlist != null) {
						Intent bcastIntent = new Intent();
						bcastIntent.setAction(Shoutcastradio_1581528837_76d1332c72_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
						bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Stored before the broadcast so receivers that call getLoadedPlaylist get
						// this playlist.
						Shoutcastradio_1581528837_76d1332c72_PlaylistManager.setLoadedPlaylist(playlist);
						bcastIntent.putExtra(EXTRA_FILENAME, filename);
						bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(bcastIntent);
					}
					return;
				} else {
					Intent bcastIntent = new Intent();
					bcastIntent.setAction(Shoutcastradio_1581528837_76d1332c72_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
					bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING, or
					// still LOADING if the loader failed without an exception.
					bcastIntent.putExtra(Shoutcastradio_1581528837_76d1332c72_PlaylistManager.EXTRA_STATUS, status.name());
					bcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(bcastIntent);
					return;
				}
			} else {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
		}
		
		if (ACTION_EXPAND_PLAYLIST.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// The source is whatever playlist was loaded or expanded last; with none, the expand
			// ends at once as ERROR_EXPANDING.
			final Playlist srcPlaylist = Shoutcastradio_1581528837_76d1332c72_PlaylistManager.getLoadedPlaylist();
			if (srcPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			String srcPlaylistId = srcPlaylist.id;
			Playlist dstPlaylist = null;
			// Missing resource id extras default to 0.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			boolean save = false;
			// Saving is considered only when the filename is not the empty string. A null filename
			// passes this test, and savePlaylist then rejects it with ERROR_SAVING.
			if (!"".equals(filename)) {
				save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			}
			
			// Cancellation is checked before any arrays are read or a playlist is built.
			if (cancelled) {
				dstPlaylist = null;
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, srcPlaylist.id);
				return;
			} else if (srcPlaylist != null) {
				final Resources res = getResources();
				if (res != null) {
					String[] files, titles, descriptions, trackTypes;
					// The expander takes the source id and title, copies description, category,
					// author and cover image, and builds the new playlist from the four resource
					// arrays.
					playlistExpander = new Playlist.PlaylistExpander(srcPlaylist.id, srcPlaylist.title);
					if (playlistExpander != null) {
						files = res.getStringArray(filesResId);
						titles = res.getStringArray(titlesResId);
						descriptions = res.getStringArray(descriptionsResId);
						trackTypes = res.getStringArray(trackTypesResId);
						
						playlistExpander.description = srcPlaylist.description;
						playlistExpander.category = srcPlaylist.category;
						playlistExpander.author = srcPlaylist.author;
						playlistExpander.coverImage = srcPlaylist.coverImage;
						dstPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
					}	
				}	
			}
				
			// A cancelled expander wins over any playlist it built, which is then discarded.
			if (playlistExpander != null && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, srcPlaylistId);
				return;
			} else if (dstPlaylist != null) {
				// Order: status EXPANDED, AudioService notified, static playlist replaced,
				// broadcast with the new id, then an optional save that moves the status on to
				// SAVING and SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(dstPlaylist);
				
				if (dstPlaylist != null) {
					Intent bcastIntent = new Intent();
					bcastIntent.setAction(Shoutcastradio_1581528837_76d1332c72_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
					bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					Shoutcastradio_1581528837_76d1332c72_PlaylistManager.setLoadedPlaylist(dstPlaylist);
					bcastIntent.putExtra(EXTRA_PLAYLIST_ID, dstPlaylist.id);
					broadcastManager.sendBroadcast(bcastIntent);
				}
				
				if (save) {
					savePlaylist(dstPlaylist, filename);
				} 
				return;
			}
			// Reached when Resources was null or the expander produced no playlist.
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, srcPlaylistId);
			return;
		}	

		if (ACTION_SAVE_PLAYLIST.equals(action)) {
			// Saves the static playlist; if none is loaded, savePlaylist reports ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(Shoutcastradio_1581528837_76d1332c72_PlaylistManager.getLoadedPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			return;
		}
		
		if (ACTION_CANCEL_TASK.equals(action)) {
			// Do nothing. Cancel action is handled in onStartCommand.
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before super queues it. A cancel intent sets
	 * the flag, cancels the current loader and expander, and calls stopSelf; it is still queued
	 * and then ignored by onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL_TASK.equals(intent.getAction())) {
			cancelled = true;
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
}

/*
 * Runs playlist work off the main thread as an IntentService: queued intents load a playlist from
 * a file, expand the process-wide current playlist from string-array resources, or save it to a
 * file, one at a time on the worker thread. Outcomes go out as local broadcasts carrying the
 * filename, playlist id or status name. A successful load or expansion also replaces the static
 * current playlist that other classes read through getCurrentPlaylist(). Each status change is
 * written to a private SharedPreferences file, so the static readStatus helpers can report
 * progress without a reference to the service. A cancel intent is intercepted in onStartCommand on
 * the main thread, which flags the fields the worker checks.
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

public class Shoutcastradio_1581528836_29fb64ebe0_PlaylistManager extends IntentService {
	/**
	 * Name of the SharedPreferences file that holds the last status under the STATUS key;
	 * putStatus and readStatus must both use it.
	 */
	public final static String PREF_FILE = "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_29fb64ebe0.PlaylistManager";
	private static final String STATUS = "STATUS";
	
	/**
	 * Shared by every caller in the process and kept after the service is destroyed; set by
	 * setCurrentPlaylist and by the service after a successful load or expansion, and read as the
	 * source for expand and save.
	 */
	private static Playlist currentPlaylist; // This is the State Holder.
	
	/**
	 * These fields are written on the worker thread in onHandleIntent and read on the main thread
	 * by onStartCommand and onDestroy, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistExpander builder;
	private volatile Playlist.PlaylistLoader loader;
	private LocalBroadcastManager broadcaster;
	/**
	 * Set by a cancel intent; the load and expand branches check it to report a CANCELLED status
	 * instead of a result.
	 */
	private volatile boolean cancelled;

	public Shoutcastradio_1581528836_29fb64ebe0_PlaylistManager() {
		super(Shoutcastradio_1581528836_29fb64ebe0_PlaylistManager.class.getSimpleName());
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/** Creates (but does NOT start) an intent to load a playlist. */
	static Intent createLoadIntent(Context context, String filename) {
		Intent serviceIntent = new Intent(Shoutcastradio_1581528836_29fb64ebe0_PlaylistManager.ACTION_LOAD_PLAYLIST,
				null, context, Shoutcastradio_1581528836_29fb64ebe0_PlaylistManager.class);
		serviceIntent.putExtra(Shoutcastradio_1581528836_29fb64ebe0_PlaylistManager.EXTRA_FILENAME, filename);
		// A maximum age of 0 disables the age check, so intents built here load the file however
		// old it is.
		serviceIntent.putExtra(Shoutcastradio_1581528836_29fb64ebe0_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
				Shoutcastradio_1581528836_29fb64ebe0_PlaylistManager.MATCH_AGE_MILLISECS);
		return serviceIntent;
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored; a stored name is mapped back with
	 * Enum.valueOf, which throws IllegalArgumentException if it matches no PlaylistStatus
	 * constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			String statusName = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(statusName);
		}
		return result;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.LOADING
				|| currentStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.SAVING
				|| currentStatus == PlaylistStatus.EXPANDING);
	}

	public static String getActionPrefix() {
		return "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_29fb64ebe0.PlaylistManager.";
	}
	/**
	 * Static fields initialize in textual order, and these prefixes come before the constants
	 * built from them below; actions and broadcasts share ACTION_PREFIX, while extras use the
	 * shorter EXTRA_PREFIX.
	 */
	private final static String ACTION_PREFIX = getActionPrefix();
	private final static String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private final static String EXTRA_PREFIX = "com.tellera.radio.elsalvador.PlaylistManager.";

	/** Loads a playlist from a file. On success BROADCAST_PLAYLIST_LOADED
	  * is sent so that interested activities can receive the new playlist. */
	public static final String ACTION_LOAD_PLAYLIST= ACTION_PREFIX + "action.LOAD";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "extra.MAX_AGE_MILLISECS";
	/** A maximum age of 0 disables the age check. */
	public static final long MATCH_AGE_MILLISECS = 0L;
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

	/** Expands the current playlist from string-array resources.
	  * On success BROADCAST_PLAYLIST_EXPANDED is sent so that
	  * interested activities can receive the new playlist. */
	public static final String ACTION_EXPAND_PLAYLIST= ACTION_PREFIX+ "action.EXPAND";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	/** Saves the current playlist to file. */
	public static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "action.SAVE";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";

	/** Cancels a running load, save or expansion and stops self. */
	public static final String ACTION_CANCEL_RUNNING_PLAYLIST_TASK = ACTION_PREFIX + "action.CANCEL";

	/** Is sent when loading, expanding or saving fails or is cancelled. */
	public static final String BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";
	/**
	 * Carries a PlaylistStatus name, which receivers can turn back into the enum with valueOf.
	 */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcaster is created only here, so every broadcast helper relies on onCreate
		// having run first.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Cancels unfinished work when the service is torn down. While status is SAVING the loader is
	 * left untouched so a save in progress is not cut short; a pending or running builder is
	 * cancelled regardless of status.
	 */
	@Override
	public void onDestroy() {
		// If our status is "saving" don't do anything.
		if (status == PlaylistStatus.SAVING) {
			;
		}
		// If the loader is still reading or writing, cancel it.
		else if (loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// If expanding the playlist, stop expanding.
		if (builder != null) {
			if (builder.isPending() || builder.isRunning()) {
				builder.cancel();
			}
		}
		super.onDestroy();
	}
	
	/** Handles the load, expand and save actions. */
	@Override
	protected void onHandleIntent(Intent intent){
		// A null intent ends the call with no status change and no broadcast.
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ACTION_LOAD_PLAYLIST.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The one-day default is used only when the extra is absent; intents from
			// createLoadIntent always carry 0.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					86400000L); // one day
			// A missing or empty filename is rejected before any file access, with status
			// ERROR_LOADING and an error broadcast.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(
					filename, maxAgeMillis);
			// Cancellation wins over any result: even a playlist that loaded is dropped,
			// currentPlaylist is kept, and CANCELLED_LOADING is broadcast as an error.
			if (cancelled || (loader != null && loader.isCancelled())
					|| (builder != null && builder.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
			else if (playlist == null) {
				// A null playlist without cancellation means loadPlaylist left a failure status
				// such as NOT_FOUND, STALE or ERROR_LOADING; the status name tells receivers
				// which, and this case is not sent as BROADCAST_ERROR.
				Intent resultIntent = new Intent();
				resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
				resultIntent.putExtra(EXTRA_STATUS, status.name());
				resultIntent.putExtra(EXTRA_FILENAME, filename);
				broadcaster.sendBroadcast(resultIntent);
			}
			else {
				if (playlist != null) { // If we found a playlist...
					// Create an intent to send the loaded playlist back.
					Intent resultIntent = new Intent();
					resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// "Return" the result; in other words, make it so that
					// getCurrentPlaylist() will return the new item.
					currentPlaylist = playlist;
					resultIntent.putExtra(EXTRA_FILENAME, filename);
					// Receivers get only the id, so currentPlaylist is assigned before
					// sendBroadcast and a receiver reading it on arrival sees the new playlist.
					resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(resultIntent);
				}
			}
		}
		else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// The static field is read once into a local, so the rest of the branch works on one
			// instance even if another caller replaces currentPlaylist meanwhile.
			Playlist sourcePlaylist = currentPlaylist;
			if (sourcePlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String sourcePlaylistId = sourcePlaylist.id;
			Playlist targetPlaylist = null;
			// Each of these extras must name a string-array resource; an absent extra yields 0,
			// which is not a valid resource id, and getStringArray throws
			// Resources.NotFoundException for it.
			int sourcePlaylistFilesResId = intent.getIntExtra(
					EXTRA_FILES_RES_ID, 0);
			int sourcePlaylistTitlesResId = intent.getIntExtra(
					EXTRA_TITLES_RES_ID, 0);
			int sourcePlaylistDescriptionsResId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
			int sourcePlaylistTrackTypesResId = intent.getIntExtra(
					EXTRA_TRACK_TYPES_RES_ID, 0);
			boolean save = false;
			String filename =
				intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test, so the save flag is still read and savePlaylist
			// later rejects the null name with ERROR_SAVING; an empty name turns saving off
			// outright.
			if (!"".equals(filename)) {
				save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			}
			// A cancel that arrived before this point ends the branch before any resources are
			// read.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sourcePlaylist.id);
				return;
			}
			else if (sourcePlaylist != null) {
				Resources resources = getResources();
				if (resources != null) {
					// The expander is kept in the field so onStartCommand and onDestroy can cancel
					// it while expand() runs.
					builder =
						new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
					if (builder != null) {
						String[] files = resources.getStringArray(
								sourcePlaylistFilesResId);
						String[] titles = resources.getStringArray(
								sourcePlaylistTitlesResId);
						String[] descriptions = resources.getStringArray(
								sourcePlaylistDescriptionsResId);
						String[] trackTypes = resources.getStringArray(
								sourcePlaylistTrackTypesResId);
						// The constructor takes only id and title, so the remaining metadata is
						// copied over field by field.
						builder.description = sourcePlaylist.description;
						builder.author = sourcePlaylist.author;
						builder.category = sourcePlaylist.category;
						builder.coverImage = sourcePlaylist.coverImage;
						targetPlaylist = builder
							.expand(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			// A cancel during expand() is checked before the result, so a partly built playlist is
			// discarded and never published.
			if (builder != null && builder.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sourcePlaylist.id);
			}
			else if (targetPlaylist != null) {
				// Status passes through EXPANDED; when a save follows, savePlaylist moves it on to
				// SAVING and then to SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the expanded playlist, before currentPlaylist is replaced.
				AudioService.onPlaylistExpanded(targetPlaylist);
				if (targetPlaylist != null) {
					Intent resultIntent = new Intent();
					resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// "Return" the result; in other words, make it so that
					// getCurrentPlaylist() will return the new item.
					currentPlaylist = targetPlaylist;
					resultIntent.putExtra(EXTRA_PLAYLIST_ID, targetPlaylist.id);
					broadcaster.sendBroadcast(resultIntent);
				}
				// The save runs in the same worker call, after the broadcast, and writes the new
				// expanded playlist rather than the source one.
				if (save) {
					savePlaylist(targetPlaylist, filename);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, sourcePlaylistId);
			}
		}
		else if (ACTION_SAVE_PLAYLIST.equals(action)) {
			// Saves whatever currentPlaylist holds at this moment; a null playlist or a missing
			// filename ends in ERROR_SAVING inside savePlaylist.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL_RUNNING_PLAYLIST_TASK.equals(action)) {
			// Cancellation is handled in onStartCommand().
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before IntentService queues it, so a cancel
	 * acts on the work already running instead of waiting behind it. The cancel intent is still
	 * passed to super and later reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL_RUNNING_PLAYLIST_TASK.equals(intent.getAction())) {
				// Flag that the intent was cancelled, so onHandleIntent()
				// treats the running task as cancelled.
				cancelled = true;
				// If loading or saving the playlist, stop the loader.
				if (loader != null) {
					// loadPlaylist checks isCancelled() after load() returns and then returns no
					// playlist; onHandleIntent also sees the cancelled loader and reports
					// CANCELLED_LOADING.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				// If expanding the playlist, stop expanding.
				if (builder != null) {
					builder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns a playlist only when the file loads without cancellation or failure and is fresh;
	 * every other path returns null and leaves the reason in status. A fresh playlist is also
	 * handed to AudioService before the caller publishes it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			PlaylistStatus loadStatus;
			try {
				// The time is taken before load(), so the age is measured from when the request
				// started rather than after a slow read.
				long currentTime = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long lastModified = loader.timestamp;
					// The age is the read time minus loader.timestamp. With maxAgeMillis 86400000,
					// a timestamp 2 hours old gives 7200000 and is FRESH, one 25 hours old gives
					// 90000000 and is STALE, and one in the future gives a negative age and is
					// also STALE; maxAgeMillis 0 accepts all three.
					long ageMillis = (currentTime - lastModified);
					if (maxAgeMillis <=  0 ||
							(ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is kept apart from other read errors, so receivers see NOT_FOUND
				// rather than ERROR_LOADING.
				loadStatus = PlaylistStatus.NOT_FOUND;
				setStatus(loadStatus);
			} catch (IOException e) {
				e.printStackTrace();
				loadStatus = PlaylistStatus.ERROR_LOADING;
				setStatus(loadStatus);
			}
		}
		return playlist;
	}
	
	/**
	 * The loader is kept in the field so a cancel can reach it, and onDestroy leaves it alone
	 * while status is SAVING. Success gives SAVED and BROADCAST_PLAYLIST_SAVED; an IOException
	 * gives ERROR_SAVING and BROADCAST_ERROR with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Keeps the in-memory status, used by broadcasts and onDestroy, in step with the stored copy
	 * read by readStatus; call it before any broadcast whose status extra should show the new
	 * state.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		putStatus(STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(resultIntent);
	}

	/** Modifies the shared preference to contain a new playlist status. */
	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit() writes synchronously, so once setStatus returns, a readStatus call
				// elsewhere in the process sees the new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * The filename and playlist id are added only when non-null; the status extra is whatever
	 * setStatus stored last.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(BROADCAST_ERROR);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			resultIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(resultIntent);
	}


}

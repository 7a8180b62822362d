/*
 * Runs playlist work on the IntentService worker thread: it loads a playlist file, expands the
 * current playlist from string-array resources, and saves it back to a file. Every step records a
 * PlaylistStatus in a field and in SharedPreferences, so other components can poll it through
 * loadStatus and the is* helpers. Results go out as LocalBroadcastManager intents carrying a
 * filename, a playlist id or a status name, while the Playlist object itself is handed over
 * through the static currentPlaylist. Loads and expansions also notify AudioService directly. A
 * CANCEL intent takes effect in onStartCommand, before queued work runs.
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

public class PlaylistManager extends IntentService {
    /**
     * Action names begin with getPrefix(); the EXTRA_* names below do not.
     */
    public static final String ACTION_LOAD = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_e200d39094.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_e200d39094.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_e200d39094.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_e200d39094.PlaylistManager.action.CANCEL";
	
    public static final String EXTRA_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Every broadcast below is sent with CATEGORY_DEFAULT through the local broadcast manager.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_e200d39094.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_e200d39094.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_e200d39094.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_e200d39094.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_e200d39094.PlaylistManager.broadcast.ERROR";
	
	public static final String PREF_KEY_STATUS = "STATUS";

	private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_e200d39094.PlaylistManager";

	/**
	 * The shared prefix of the ACTION_*, BROADCAST_* and PREFS_NAME strings.
	 */
	public static String getPrefix() {
		return "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_e200d39094.PlaylistManager.";
	}

	private LocalBroadcastManager broadcastManager;

	/**
	 * These are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives the service instance; the broadcast helpers and setCurrentPlaylist
	 * write it, and getCurrentPlaylist reads it.
	 */
	private static Playlist currentPlaylist;
	
	public PlaylistManager() {
		super("Shoutcastradio_1581528833_e200d39094_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness test in loadPlaylist, so the file is read whatever
	 * its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the default is 86400000 ms, which is 24 hours.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after loading, so even a playlist that was read is
					// reported as a CANCELLED_LOADING error.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							broadcastPlaylistLoaded(filename, playlist);							
						} else {
							broadcastPlaylistNotLoaded(filename);							
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion works on whatever currentPlaylist holds, so a load or
				// setCurrentPlaylist must come first.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					
					// Each id defaults to 0, which is not a valid resource, so all four extras
					// must be supplied for getStringArray to succeed.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, but savePlaylist then rejects it with
					// ERROR_SAVING.
					final boolean save = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					final Playlist expandedPlaylist;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						expandedPlaylist = null;
					} else if (playlist != null) {
						final Resources res = getResources();
						if (res != null) {
							// The expander is kept in a field so that onStartCommand and onDestroy
							// can cancel it while addTracks or build runs.
							expander = new Playlist.PlaylistExpander(playlist.id,
									playlist.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// Only the tracks come from resources; the metadata is copied from
								// the source playlist.
								expander.creator = playlist.creator;
								expander.annotation = playlist.annotation;
								expander.info = playlist.info;
								expander.image = playlist.image;
								expandedPlaylist = expander
										.addTracks(files, titles,
												descriptions, trackTypes).build();
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}
					
					// If the expander was cancelled during the build, the result is discarded and
					// reported as CANCELLED_EXPANDING.
					if (expander == null || !expander.isCancelled()) {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService gets the playlist before the broadcast replaces
							// currentPlaylist.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							if (expandedPlaylist != null) {
								broadcastPlaylistExpanded(expandedPlaylist);
							}
							// Saving moves the status on to SAVING and then to SAVED or
							// ERROR_SAVING, and it sends a second broadcast after the expanded
							// one.
							if (save) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null currentPlaylist ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Nothing to do here.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread as the intent arrives, so a cancel reaches a load or
		// expansion that is still running. stopSelf leads to onDestroy, and the CANCEL intent is
		// still queued by super.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING, the loader is not marked cancelled, so an in-progress write
		// is left alone; a pending or running expander is always cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The loader is kept in a field so a cancel can flag it. Example: with maxAgeMillis 86400000
	 * and a file modified 90000000 ms ago, fileAge exceeds the limit, so the status becomes STALE,
	 * nothing is read and null is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		Playlist playlist = null;
		try {
			// The time is taken before open, so the age is measured from the start of the load.
			final long now = System.currentTimeMillis();
			loader.open(this, filename);
			if (loader.isCancelled() || loader.isFailed()) {
				playlist = null;
			} else {
				// A positive maximum age marks older (or future-dated) files as stale.
				long fileAge = now - loader.lastModified;
				if (maxAgeMillis <= 0 || ((fileAge >= 0) && (fileAge <= maxAgeMillis))) {
					playlist = loader.read(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
			playlist = null;
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
			playlist = null;
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The loader is replaced by one wrapping this playlist; onDestroy's SAVING check keeps
			// it from being marked cancelled mid-write.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Every transition updates the field and also commits to preferences, so that pollers in other
	 * components see it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(PREF_KEY_STATUS, status);
	}

	/**
	 * The status name is read from the field, so callers must call setStatus before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			final Intent intentToBroadcast = new Intent();
			intentToBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Keep the loaded playlist in a static field of PlaylistManager;
			// only its id travels with the Intent.
			currentPlaylist = playlist;

			intentToBroadcast.putExtra(EXTRA_FILENAME, filename);
			intentToBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(intentToBroadcast);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		final Intent intentToBroadcast = new Intent();
		intentToBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		intentToBroadcast.putExtra(EXTRA_STATUS,
				status.name());
		intentToBroadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intentToBroadcast);
	}

	private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
		final Intent intentToBroadcast = new Intent();
		intentToBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Keep the expanded playlist in a private static field of PlaylistManager;
		// only its id travels with the Intent.
		currentPlaylist = expandedPlaylist;
		intentToBroadcast.putExtra(EXTRA_PLAYLIST_ID,
				expandedPlaylist.id);
		broadcastManager.sendBroadcast(intentToBroadcast);
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void storeStatus(String key, PlaylistStatus status) {
		// Mode 0 is MODE_PRIVATE; commit writes synchronously on the worker thread.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException if the
	 * stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
		if (settings != null) {
			if (settings.contains(PREF_KEY_STATUS)) {
				String string = settings.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
				playlistStatus = PlaylistStatus.valueOf(string);
			}
		}
		return playlistStatus;
	}

	/**
	 * True for EXPANDING as well as LOADING.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = loadStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.LOADING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = loadStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * True for EXPANDING as well as SAVING.
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = loadStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.SAVING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}
}

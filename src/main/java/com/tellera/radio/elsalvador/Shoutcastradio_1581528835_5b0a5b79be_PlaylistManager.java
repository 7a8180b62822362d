/*
 * Runs playlist jobs on the IntentService worker thread: loading a saved playlist from a file,
 * expanding the current playlist from string-array resources, and saving it back. Each job records
 * its progress through setStatus, which keeps the status both in memory and in SharedPreferences,
 * and reports its outcome with a local broadcast. The loaded or expanded playlist is kept in a
 * static field, and the expand and save jobs read it from there. Cancel requests are handled in
 * onStartCommand on the calling thread, which sets flags that the worker checks between steps.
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

public class Shoutcastradio_1581528835_5b0a5b79be_PlaylistManager extends IntentService {
	/**
	 * These fields are volatile because onStartCommand and onDestroy read or write them on the
	 * main thread while onHandleIntent runs on the worker thread; the same holds for cancelled,
	 * loader and expander below.
	 */
	private volatile PlaylistStatus status;
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives a single service instance and is the playlist that the expand and
	 * save actions work from; it stays null until a load or setCurrentPlaylist supplies one.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcaster;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	public Shoutcastradio_1581528835_5b0a5b79be_PlaylistManager() {
		super("Shoutcastradio_1581528835_5b0a5b79be_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	private static final String PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_5b0a5b79be.PlaylistManager.";
	private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_5b0a5b79be.PlaylistManager";
	private static final String EXTRA_PREFIX = "com.tellera.radio.elsalvador.PlaylistManager.";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	public static final String BROADCAST_PLAYLIST_LOADED = PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = PREFIX
			+ "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX
			+ "extra.FILENAME";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * Builds a load request whose max age of 0 turns off the staleness check in loadPlaylist, so a
	 * saved playlist of any age is accepted; without this extra, onHandleIntent falls back to one
	 * day.
	 */
	static Intent createLoadIntent(Context context, String saveFileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1581528835_5b0a5b79be_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, saveFileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the playlist only when the loader neither failed nor was cancelled and the data is
	 * fresh enough; otherwise it returns null with the reason left in status (STALE, NOT_FOUND,
	 * ERROR_LOADING), or with status still LOADING after a failed or cancelled load. The loader is
	 * kept in the field so that a cancel request can reach it mid-load.
	 */
	private Playlist loadPlaylist(String saveFileName,
								  long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading starts, so age is measured against the moment
				// the load began.
				long now = System.currentTimeMillis();

				loader.load(this, saveFileName);

				// a cancelled or failed loader yields no playlist
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: now 10,000 and timestamp 4,000 give an age of 6,000; with a limit
					// of 5,000 the status becomes STALE and null is returned, while a limit of 0
					// skips the check and the playlist is used.
					long age = now - loader.timestamp;
					if (maxAgeMilliSecs > 0
							&& (age < 0 || age > maxAgeMilliSecs)) {
						// if age is less than zero, the current time must be
						// incorrect (either in the past or the future)
						// if age is greater than limit, the playlist is too old
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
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
	 * Reads the status that writeStatus persisted, so other components can poll progress without a
	 * reference to the service; the result is UNKNOWN when nothing has been stored. The stored
	 * text is always an enum name, which valueOf requires.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}

	/**
	 * Every action and broadcast name begins with this prefix; extras use EXTRA_PREFIX instead.
	 */
	public static String getPrefix() {
		return PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1581528835_5b0a5b79be_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * error starts true, so any path that does not finish the save (null playlist, null or empty
	 * name, IOException) ends in ERROR_SAVING and an error broadcast that carries that status.
	 */
	private void savePlaylist(Playlist playlist, String saveFileName) {
		boolean error = true;
		if (playlist != null && saveFileName != null
				&& !"".equals(saveFileName)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, saveFileName);
					error = false;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(saveFileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveFileName, null);
		}
	}

	/**
	 * Keeps the in-memory status, which broadcasts send as an extra, in step with the stored one
	 * that readStatus returns; call it before broadcastError, which sends the current value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus("STATUS", status);
	}
	private void broadcastPlaylistSaved(String saveFileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, saveFileName);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	private void writeStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so a readStatus right after setStatus sees the new
				// value.
				editor.commit();
			}
		}
	}
	/**
	 * The file name and playlist id are added only when not null, so receivers must treat both as
	 * optional.
	 */
	private void broadcastError(String saveFileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (saveFileName != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, saveFileName);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.LOADING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.SAVING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this instance; onCreate runs before any intent is handled,
		// so it is set in time.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	/**
	 * Stops unfinished work when the service ends; the loader is not cancelled while status is
	 * SAVING, so a save that is under way can finish.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent, the default is one day: 24*60*60*1000 = 86,400,000 ms.
				long maxAgeMilliSecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				Playlist playlist = null;
				if (saveFileName == null || "".equals(saveFileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(saveFileName, null);
				} else {
					playlist = this.loadPlaylist(saveFileName, maxAgeMilliSecs);
					// Cancellation is checked after the load returns, so a cancel that arrived
					// mid-load wins over any playlist produced, and the error broadcast carries
					// CANCELLED_LOADING.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(saveFileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored before the broadcast is sent, so receivers
							// that call getCurrentPlaylist see the new one.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_FILENAME,
									saveFileName);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					} else {
						// Reached when the load returned null without being cancelled; the status
						// extra tells receivers why, for example STALE or NOT_FOUND.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS,
								status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME,
								saveFileName);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expansion works from the static current playlist; its id is kept so that error
				// broadcasts can name it.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist original = getCurrentPlaylist();
				String playlistId = null;
				if (original != null) {
					playlistId = original.id;
					// load the resources
					int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent
							.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent
							.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveFileName = intent
							.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = true;
					// An empty file name turns saving off; otherwise the SAVE_AFTER_EXPANDING
					// extra decides, and it defaults to false.
					if ("".equals(saveFileName)) {
						saveAfterExpanding = false;
					} else {
						saveAfterExpanding = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					Playlist playlist = null;
					// A cancel that arrived before the expander exists ends the job here, before
					// any resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.id);
						return;
					} else if (original != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander is stored in the field so that onStartCommand or
							// onDestroy can cancel it during expand; the id, title and other
							// metadata are copied from the original so the expanded playlist keeps
							// them.
							expander = new Playlist.PlaylistExpander(
									original.id,
									original.title);
							if (expander != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypesStrings = resources
										.getStringArray(trackTypesResId);
								expander.author = original.author;
								expander.category = original.category;
								expander.description = original.description;
								expander.coverImage = original.coverImage;
								// The four arrays are passed in a fixed order: files, titles,
								// descriptions, then track types.
								playlist = expander.expand(files,
										titles, descriptions, trackTypesStrings)
										.build();
							}
						}
					}
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// On success the status becomes EXPANDED, the audio service is notified,
						// the current playlist is replaced, the broadcast is sent, and an optional
						// save then moves the status on to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(playlist, saveFileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// no playlist loaded to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current; with none, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(),
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	/**
	 * Runs on the main thread when the intent is delivered, before it is queued for
	 * onHandleIntent, so a cancel can reach a job that is already running on the worker thread. It
	 * flags the loader and the expander, sets cancelled for the rest of this instance, and stops
	 * the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handles intent for cancelling playlist load or expansion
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
}

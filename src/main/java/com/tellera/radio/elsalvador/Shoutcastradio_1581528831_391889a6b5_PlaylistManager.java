/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step's outcome is recorded with setStatus, both in memory and in SharedPreferences, and
 * reported through local broadcasts. A successful load or expand becomes the static current
 * playlist, which later EXPAND and SAVE requests work on, so without a prior load they end in an
 * error status. CANCEL is acted on in onStartCommand on the main thread: it sets a volatile flag
 * and cancels the active loader or expander, and the worker checks for this after loading or
 * expanding. Static helpers read the stored status so other components can check progress without
 * binding.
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

public class Shoutcastradio_1581528831_391889a6b5_PlaylistManager extends IntentService {
	/**
	 * Prepended to the broadcast action names and returned by getPackagePrefix, so receivers can
	 * build matching filters.
	 */
	private static String	PREFIX										= "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_391889a6b5.PlaylistManager.";

	/**
	 * SharedPreferences file that holds the status name under STATUS_KEY.
	 */
	static private final String	PREFERENCES_NAME						= "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_391889a6b5.PlaylistManager";

	/**
	 * Request actions handled in onHandleIntent; CANCEL is also intercepted earlier, in
	 * onStartCommand.
	 */
	static public final String	LOAD									= "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_391889a6b5.PlaylistManager.action.LOAD";
	static public final String	CANCEL										= "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_391889a6b5.PlaylistManager.action.CANCEL";
	static public final String	EXPAND									= "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_391889a6b5.PlaylistManager.action.EXPAND";
	static public final String	SAVE									= "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_391889a6b5.PlaylistManager.action.SAVE";


	/**
	 * Outcome actions sent through LocalBroadcastManager, each with CATEGORY_DEFAULT added.
	 */
	static private final String	PLAYLIST_LOADED							= PREFIX
																				+ "broadcast.PLAYLIST_LOADED";
	static private final String	PLAYLIST_NOT_LOADED						= PREFIX
																				+ "broadcast.PLAYLIST_NOT_LOADED";
	static private final String	PLAYLIST_EXPANDED						= PREFIX
																				+ "broadcast.PLAYLIST_EXPANDED";
	static private final String	PLAYLIST_SAVED							= PREFIX
																				+ "broadcast.PLAYLIST_SAVED";
	static private final String	ERROR									= PREFIX
																				+ "broadcast.ERROR";


	/**
	 * Extra keys shared by incoming requests and outgoing broadcasts; FILENAME names the source on
	 * load and the target on save.
	 */
	static private final String	FILENAME								= "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";



	static private final String	MAX_AGE_MILLISECS						= "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";

	static private final String	FILES_RES_ID							= "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";

	static private final String	TITLES_RES_ID							= "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";

	static private final String	DESCRIPTIONS_RES_ID						= "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	static private final String	TRACK_TYPES_RES_ID						= "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	static private final String	SAVE_AFTER_EXPANDING					= "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	static private final String	PLAYLIST_ID								= "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";


	/**
	 * STATUS carries the status enum name in broadcasts, while STATUS_KEY is the preference key it
	 * is stored under.
	 */
	static private final String	STATUS								= "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";

	static private final String	STATUS_KEY							= "STATUS";

	// One day.
	static private final long	DEFAULT_MAX_AGE_MILLISECS			= 86400000L;

	/**
	 * Static, so it outlives a single service instance; written by successful loads and expands,
	 * read by EXPAND and SAVE.
	 */
	static private Playlist		currentPlaylist							= null;

	/**
	 * Volatile because the main thread (onStartCommand, onDestroy) cancels these while the worker
	 * thread is using them.
	 */
	volatile private Playlist.PlaylistLoader	loader				= null;
	volatile private Playlist.PlaylistExpander	expander			= null;

	/**
	 * Last value passed to setStatus; the ERROR and NOT_LOADED broadcasts copy its name into the
	 * STATUS extra.
	 */
	volatile private PlaylistStatus	status							= PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager	broadcaster						= null;

	/**
	 * Set to true by a CANCEL request and not reset anywhere in this class, so it stays set for
	 * the rest of this instance's life.
	 */
	volatile private boolean					cancelled;

	static Intent createLoadIntent(Context context, String filePathOrUrl) {
		Intent intent =
			new Intent(
				LOAD,
				null, context,
				Shoutcastradio_1581528831_391889a6b5_PlaylistManager.class);

		intent.putExtra(FILENAME, filePathOrUrl);

		// Max age 0 turns off the staleness check in loadPlaylist, which only applies a positive
		// limit; an intent without this extra would get the one-day default.
		intent.putExtra(MAX_AGE_MILLISECS, (long) 0);

		return (intent);
	}

	public Shoutcastradio_1581528831_391889a6b5_PlaylistManager() {

		super(Shoutcastradio_1581528831_391889a6b5_PlaylistManager.class.getSimpleName());

		cancelled = false;
	}

	// A playlist older than maxAgeMsecs (when positive) is reported as stale and not returned.
	private Playlist loadPlaylist(String filePathOrUrl, long maxAgeMsecs) {

		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// Time is taken before loading, so the load time doesn't count toward the age.
				// With timestamp 10 h back and a one-day limit, age is 36,000,000 ms, under
				// 86,400,000, so FRESH.
				long now = System.currentTimeMillis();

				loader.load(this, filePathOrUrl);

				// A cancelled load, or one that failed without throwing, returns null and leaves
				// the status at LOADING as set by onHandleIntent.
				if (!loader.isCancelled()) {
					if (!loader.hasFailed()) {
						long age = now - loader.timestamp;

						// A negative age (timestamp in the future) also counts as stale; with
						// maxAgeMsecs 0 the check is skipped and any age is FRESH.
						if (maxAgeMsecs > 0 && (age < 0 || age > maxAgeMsecs)) {
							setStatus(PlaylistStatus.STALE);
						}
						else {
							playlist = loader.getPlaylist(this);

							setStatus(PlaylistStatus.FRESH);

							// AudioService is told before onHandleIntent makes this the current
							// playlist and broadcasts PLAYLIST_LOADED.
							AudioService.onPlaylistLoaded(playlist);
						}
					}
				}
			}
			catch (FileNotFoundException e) {
				// Caught before its parent IOException, so a missing file gives NOT_FOUND rather
				// than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {

					e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return (playlist);
	}

	/**
	 * Reads the stored status, so it reflects the last setStatus of any instance, even a finished
	 * one; UNKNOWN if nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

		SharedPreferences preferences = null;

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (preferences != null) {
			if (preferences.contains(STATUS_KEY)) {
				String statusString = preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());

				status = PlaylistStatus.valueOf(statusString);
			}
		}

		return (status);
	}



	static public String getPackagePrefix() {
		return (Shoutcastradio_1581528831_391889a6b5_PlaylistManager.PREFIX);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1581528831_391889a6b5_PlaylistManager.currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filePathOrUrl) {

		// A null playlist (e.g. SAVE before any load) or an empty target sets ERROR_SAVING and
		// sends ERROR without a playlist id.
		if (playlist==null || filePathOrUrl==null || "".equals(filePathOrUrl)) {
			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filePathOrUrl, null);

			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// The save loader replaces the shared loader field; because the status is SAVING,
		// onDestroy leaves it running.
		loader = new Playlist.PlaylistLoader(playlist);

		if (loader != null) {
			try {
				loader.save(this, filePathOrUrl);

				setStatus(PlaylistStatus.SAVED);

				broadcastPlaylistSaved(filePathOrUrl);

			}
			catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);

					broadcastError(filePathOrUrl, null);
			}
		}
		else {
			return;
		}
	}

	/**
	 * Setting both copies keeps the field used by broadcasts and the stored value read by
	 * getStatus in step.
	 */
	private void setStatus(PlaylistStatus status) {

		this.status = status;

		saveStatus(STATUS_KEY, status);
	}

	private void broadcastPlaylistSaved(String filePathOrUrl) {
		
		Intent intent = new Intent();

		intent.setAction(PLAYLIST_SAVED);

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(FILENAME, filePathOrUrl);

		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filePathOrUrl) {
		
		Intent intent = new Intent();

		intent.setAction(PLAYLIST_NOT_LOADED);

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(STATUS, status.name());

		intent.putExtra(FILENAME, filePathOrUrl);

		broadcaster.sendBroadcast(intent);
	}



	private void saveStatus(String key, PlaylistStatus status)  {

		SharedPreferences preferences = null;

		preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString(key, status.name());

				// commit writes synchronously, so a getStatus call right after this sees the new
				// value.
				editor.commit();
			}
		}
	}

	/**
	 * The filename and playlist id extras are added only when non-null; the STATUS extra is always
	 * present.
	 */
	private void broadcastError(String filePathOrUrl, String playlistId) {
		
		Intent intent = new Intent();

		intent.setAction(ERROR);

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(STATUS, status.name());

		if (filePathOrUrl != null) {
			intent.putExtra(FILENAME, filePathOrUrl);
		}

		if (playlistId != null) {
			intent.putExtra(PLAYLIST_ID, playlistId);
		}

		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return (currentPlaylist);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);

		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {

		super.onCreate();

		broadcaster = LocalBroadcastManager.getInstance(this);

	}

	@Override
	public void onDestroy() {

		// A running or pending loader is marked cancelled unless a save is in progress; an active
		// expander is always cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isRunning() || loader.isPending()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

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

				if (LOAD.equals(action)) {
					setStatus(PlaylistStatus.LOADING);

					final String filePathOrUrl = intent.getStringExtra(FILENAME);

					// The one-day default applies only when the extra is absent; createLoadIntent
					// always supplies 0.
					final long maxAgeMsecs = intent.getLongExtra(MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

					if (filePathOrUrl == null || "".equals(filePathOrUrl)) {
						setStatus(PlaylistStatus.ERROR_LOADING);

						broadcastError(filePathOrUrl, null);

						return;
					}

					final Playlist playlist = loadPlaylist(filePathOrUrl, maxAgeMsecs);

					// Checked after loading so a CANCEL that arrived meanwhile wins even over a
					// successful load, and no PLAYLIST_LOADED is sent.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError(filePathOrUrl, null);

						return;
					}

					if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();

							broadcastIntent.setAction(PLAYLIST_LOADED);

							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Stored as current before the broadcast, so receivers calling
							// getCurrentPlaylist get this playlist.
							setCurrentPlaylist(playlist);

							broadcastIntent.putExtra(FILENAME, filePathOrUrl);

							broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);

							broadcaster.sendBroadcast(broadcastIntent);
						}
					}
					else {
						// Reached for stale, missing or failed loads; the STATUS extra tells them
						// apart (STALE, NOT_FOUND, ERROR_LOADING, or LOADING for a silent
						// failure).
						broadcastPlaylistNotLoaded(filePathOrUrl);
					}
				}
				else  if (EXPAND.equals(action)) {
					setStatus(PlaylistStatus.EXPANDING);

					Playlist currentPlaylist = getCurrentPlaylist();

					if (currentPlaylist != null) {
						String playlistId = currentPlaylist.id;

						// Resource ids default to 0 when the extra is missing.
						final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);

						final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);

						final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);

						final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);

						final String saveAsFilePathOrUrl = intent.getStringExtra(FILENAME);

						// Saving needs the flag and a non-empty path; a null path passes this test
						// and savePlaylist then reports ERROR_SAVING.
						final boolean saveAfterExpanding =
								(!"".equals(saveAsFilePathOrUrl) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false));

						Playlist fullyExpandedPlaylist = null;

						// A CANCEL received before expansion starts stops here, before any
						// expander is built.
						if (cancelled) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);

							fullyExpandedPlaylist = null;

							broadcastError(null, currentPlaylist.id);
							return;
						}
						else {
							if (currentPlaylist != null) {
								Resources r = getResources();

								if (r != null) {
									expander =
											new Playlist.PlaylistExpander(
													currentPlaylist.id,
													currentPlaylist.title);

									if (expander != null) {
										String[] files = r.getStringArray(filesResId);

										String[] titles = r.getStringArray(titlesResId);

										String[] descriptions = r.getStringArray(descriptionsResId);

										String[] trackTypes = r.getStringArray(trackTypesResId);

										expander.description = currentPlaylist.description;

										expander.author = currentPlaylist.author;

										expander.category = currentPlaylist.category;

										expander.coverImage = currentPlaylist.coverImage;

										// Builds a new playlist with the current playlist's id,
										// title and metadata and the tracks from four parallel
										// resource arrays.
										fullyExpandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
									}
								}
							}
						}

						// A CANCEL that arrived during expansion is caught here after expand
						// returns, and the built playlist is discarded.
						if ((expander != null && expander.isCancelled())) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);

							broadcastError(null, playlistId);
						}
						else {
							if (fullyExpandedPlaylist != null) {
								setStatus(PlaylistStatus.EXPANDED);

								// AudioService is told before the expanded playlist replaces the
								// current one and PLAYLIST_EXPANDED is sent.
								AudioService.onPlaylistExpanded(fullyExpandedPlaylist);

								if (fullyExpandedPlaylist != null) {
									Intent broadcastIntent = new Intent();

									broadcastIntent.setAction(PLAYLIST_EXPANDED);

									broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

									setCurrentPlaylist(fullyExpandedPlaylist);

									broadcastIntent.putExtra(PLAYLIST_ID, fullyExpandedPlaylist.id);

									broadcaster.sendBroadcast(broadcastIntent);
								}

								// Saving runs in the same worker call, so the status moves from
								// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
								if (saveAfterExpanding) {
									savePlaylist(fullyExpandedPlaylist, saveAsFilePathOrUrl);
								}
							}
							else {
								setStatus(PlaylistStatus.ERROR_EXPANDING);

								broadcastError(null, playlistId);
							}
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, null);
					}
				}
				else  if (SAVE.equals(action)) {
					setStatus(PlaylistStatus.SAVING);

					Playlist currentPlaylist = getCurrentPlaylist();

					// Saves whatever playlist is current at this moment, which is the loaded one
					// or, after an EXPAND, the expanded one.
					final String saveAsFilePathOrUrl = intent.getStringExtra(FILENAME);

					savePlaylist(currentPlaylist, saveAsFilePathOrUrl);
				}
				else if (CANCEL.equals(action)) {
					// Cancelling is handled in onStartCommand.
				}
			}
	}


	/**
	 * Runs on the main thread before the intent is queued, so CANCEL can reach a loader or
	 * expander that onHandleIntent is still running; stopSelf then asks the service to stop.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		

		if (intent != null) {
			if (CANCEL.equals(intent.getAction())) {
				cancelled = true;

				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}

		// CANCEL is still passed on and queued, but onHandleIntent does nothing with it.
		return (super.onStartCommand(intent, flags, startId));
	}


}

/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through local broadcasts. Progress is kept as a PlaylistStatus, both in
 * the volatile status field and in private shared preferences, so other components can poll it
 * through getStatus and the isLoading, isSaving and isExpanding helpers. A loaded or expanded
 * playlist is kept in the static currentPlaylist, which later EXPAND and SAVE intents work on, so
 * a load or setCurrentPlaylist must come first. Cancel intents are caught in onStartCommand on the
 * main thread, where they flag the loader or expander in use before the queue reaches them.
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
import com.tellera.radio.elsalvador.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581528833_ac34560b59_PlaylistManager extends IntentService {

	/**
	 * Holds the last value passed to setStatus; broadcastError and broadcastPlaylistNotLoaded send
	 * its name as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and mark it CANCELLED
	 * while the worker thread uses it; a new loader replaces it for each load and each save.
	 */
	private volatile PlaylistLoader playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a cancel intent and never reset in this class, so later LOADs in the same instance
	 * report CANCELLED_LOADING, and so do later EXPANDs that have a current playlist.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives service instances; it is set on a successful load or expand, or
	 * through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	public Shoutcastradio_1581528833_ac34560b59_PlaylistManager() {
		super("Shoutcastradio_1581528833_ac34560b59_PlaylistManager");
	}

	public static String getPrefix() {
		return "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_ac34560b59.PlaylistManager.";
	}
	
	private static final String ACTION_PLAYLIST_LOAD = 
			getPrefix() + "action.LOAD";
	
	private static final String ACTION_PLAYLIST_SAVE = 
			getPrefix() + "action.SAVE";
	
	private static final String ACTION_PLAYLIST_EXPAND = 
			getPrefix() + "action.EXPAND";
	
	private static final String ACTION_CANCEL = 
			getPrefix() + "action.CANCEL";
	
	protected static final String EXTRA_FILENAME = 
			"com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
	
	private static final String EXTRA_FILES_RES_ID = 
			"com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
	
	private static final String EXTRA_TITLES_RES_ID = 
			"com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
	
	private static final String EXTRA_DESCRIPTIONS_RES_ID = 
			"com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TYPES_RES_ID = 
			"com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_MAX_AGE_MILLISECS = 
			"com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String KEY_STATUS = "STATUS";

	protected static final String EXTRA_STATUS = 
			"com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";

	protected static final String EXTRA_PLAYLIST_ID = 
			"com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";

	
	protected static final String BROADCAST_PLAYLIST_LOADED = 
			getPrefix() + "broadcast.PLAYLIST_LOADED";
	
	protected static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

	protected static final String BROADCAST_PLAYLIST_EXPANDED = 
			getPrefix() + "broadcast.PLAYLIST_EXPANDED";
	
	protected static final String BROADCAST_PLAYLIST_SAVED = 
			getPrefix() + "broadcast.PLAYLIST_SAVED";

	protected static final String BROADCAST_ERROR = 
			getPrefix() + "broadcast.ERROR";

	
	
	/**
	 * Reads the value saveStatus stored and returns UNKNOWN when the key is absent; valueOf throws
	 * IllegalArgumentException if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.tellera.radio.elsalvador.Shoutcastradio_1581528833_ac34560b59.PlaylistManager",
				Context.MODE_PRIVATE);

		if (((sharedPref != null) && (sharedPref.contains(KEY_STATUS)))) {
			status = PlaylistStatus.valueOf(sharedPref.
					getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
		
	}

	
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	
	/**
	 * EXPANDING counts as both loading and saving, so isLoading and isSaving are both true during
	 * an expansion.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return ((s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING));
	}

	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return ((s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING));
	}

	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);

	}


	@Override
	public void onDestroy() {
		
		// While status is SAVING the loader keeps its state, so a save in progress is not flagged;
		// otherwise a pending or running loader is marked CANCELLED.
		if ((status != PlaylistStatus.SAVING)
				&& (playlistFile != null)
				&& ((playlistFile.isPending() || playlistFile.isRunning())))
			playlistFile.state = LoaderState.CANCELLED;
		
		if ((expander != null)
				&& ((expander.isPending() || expander.isRunning())))
			expander.cancel();

		super.onDestroy();

	}


	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent == null)
			return;

		String action = intent.getAction();
		
		// LOAD: the one-day default applies only when the extra is absent; createLoadIntent passes
		// 0, which loadPlaylist treats as no age limit.
		if (ACTION_PLAYLIST_LOAD.equals(action)) {
			
			setStatus(PlaylistStatus.LOADING);
			
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			
			// Defaults to one day
			final long maxAgeMillisecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, 86400000L);
			
			if ((filename != null) && (! "".equals(filename))) {
				
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				
				// Cancellation takes priority over a result: even a loaded playlist is reported as
				// an error with CANCELLED_LOADING if the flag is set or either worker was
				// cancelled.
				if (cancelled
						|| ((playlistFile != null) && (playlistFile.isCancelled()))
						|| ((expander != null) && (expander.isCancelled()))) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (playlist != null) {
					
					// Status is already FRESH from loadPlaylist. On the not-loaded path,
					// EXTRA_STATUS carries STALE, NOT_FOUND or ERROR_LOADING, or LOADING if the
					// loader failed without throwing.
					broadcastPlaylistLoaded(filename, playlist);
					
				}
				else
					broadcastPlaylistNotLoaded(filename);
				
			}
			else {
				
				// A null or empty filename ends in ERROR_LOADING without touching the loader.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				
			}
			
		}
		else if (ACTION_PLAYLIST_EXPAND.equals(action)) {
			
			// EXPAND needs currentPlaylist; with none it fails with ERROR_EXPANDING and an error
			// broadcast that has neither a filename nor an id.
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist playlist = currentPlaylist;
			
			if (playlist == null) {
				
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);

			}
			else {
				
				final String playlistId = playlist.id;
					
				// Missing resource-id extras default to 0, which is not a valid resource id, so
				// getStringArray below would throw; callers must supply all four ids.
				final int filesResId =
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

				final int titlesResId =
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

				final int descriptionsResId =
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

				final int typesResId =
						intent.getIntExtra(EXTRA_TYPES_RES_ID, 0);

				final String filename =
						intent.getStringExtra(EXTRA_FILENAME);

				// Needs the flag set and a filename that is not empty; a null filename passes this
				// test, but savePlaylist then rejects it with ERROR_SAVING.
				final boolean saveAfterExpanded =
						(((! "".equals(filename))
								&& intent.getBooleanExtra(
										EXTRA_SAVE_AFTER_EXPANDING, false)));

				Playlist expandedPlaylist = null;

				// Cancellation seen before any work reports CANCELLED_EXPANDING and returns
				// without creating an expander.
				if (cancelled) {
					
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
					
				}
				else if (playlist != null) {
					
					Resources res = getResources();
					if (res != null) {
						
						// Stored in the volatile field, so onStartCommand and onDestroy can cancel
						// it while expand runs.
						expander = new PlaylistExpander(
								playlist.id, playlist.title);
						
						if (expander != null) {
							
							String[] files = res.getStringArray(
									filesResId);
							
							String[] titles = res.getStringArray(
									titlesResId);
							
							String[] descriptions = res.getStringArray(
									descriptionsResId);
							
							String[] trackTypeStrings = res.getStringArray(
									typesResId);
							
							expander.description = playlist.description;
							expander.category = playlist.category;
							expander.author = playlist.author;
							expander.coverImage = playlist.coverImage;
							
							expandedPlaylist = expander.expand(files, titles,
									descriptions, trackTypeStrings).build();
							
						}
					}
				}
				
				// Cancellation is checked before the result, so a cancelled expander reports
				// CANCELLED_EXPANDING even if it built a playlist.
				if ((expander != null) && (expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (expandedPlaylist != null) {
					
					// Order: status becomes EXPANDED, AudioService is told, the broadcast makes
					// the result currentPlaylist, then the optional save moves status to SAVING
					// and then to SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					broadcastPlaylistExpanded(expandedPlaylist);
					
					if (saveAfterExpanded) {
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlist.id);
				}
				
			}
			
		}
		else if (ACTION_PLAYLIST_SAVE.equals(action)) {

			// SAVE writes whatever currentPlaylist holds at the time; a null playlist or a missing
			// filename ends in ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);

			savePlaylist(
					currentPlaylist,
					intent.getStringExtra(EXTRA_FILENAME)
					);
			
		}
		else if (ACTION_CANCEL.equals(action)) {
			
			// Cancellation is handled in onStartCommand
			
		}
		
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getAction();
			// This runs on the main thread before IntentService queues the intent, so it can stop
			// work already running in onHandleIntent; the queued cancel intent itself does nothing
			// there.
			if (ACTION_CANCEL.equals(action)) {
				
				cancelled = true;
				
				if (playlistFile != null) {
					playlistFile.state = LoaderState.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}
				
				stopSelf();
				
			}
		}
		
		// Every intent, cancel included, is still handed on, so IntentService queues it for
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);

	}


	/**
	 * Returns a playlist only when the loader neither failed nor was cancelled and the file's age
	 * is within maxAgeMillisecs; a value of 0 or less skips the age check. Example: with the
	 * 86400000 default and a file saved 25 hours ago, fileAge is 90000000, so status becomes STALE
	 * and null is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		
		Playlist loadedPlaylist = null;

		playlistFile = new PlaylistLoader();
		if (playlistFile != null) {
			try {
				// now is taken before load, so the time spent loading does not count toward the
				// file's age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if ((! playlistFile.isCancelled())
						&& (! playlistFile.hasFailed())) {
					// A timestamp later than now gives a negative age, which also counts as STALE.
					long fileAge = now - playlistFile.timestamp;
					if ((maxAgeMillisecs <= 0)
							|| ((fileAge >= 0)
									&& (fileAge <= maxAgeMillisecs))) {
						loadedPlaylist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
					else { // Older than maxAgeMillisecs or
						   // a future file (ie. system clock changed?)
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// Both catch branches only set a status; onHandleIntent then sends a not-loaded
				// broadcast carrying it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
			
		return loadedPlaylist;
		
	}


	private void savePlaylist(Playlist playlist, String filename) {
		
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		
		// This replaces playlistFile, so onDestroy's SAVING check now applies to this loader.
		playlistFile = new PlaylistLoader(playlist);
		if (playlistFile == null)
			return;

		try {
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		
	}


	/**
	 * Updates the field and persists the value for getStatus callers; commit writes synchronously
	 * on the worker thread.
	 */
	private void setStatus(PlaylistStatus status) {

		this.status = status;

		saveStatus(KEY_STATUS, status);

	}
	

	private void saveStatus(String key, PlaylistStatus value) {
		
		SharedPreferences sharedPref = getSharedPreferences(
				"com.tellera.radio.elsalvador.Shoutcastradio_1581528833_ac34560b59.PlaylistManager",
				Context.MODE_PRIVATE);

		if (sharedPref != null) {
			
			SharedPreferences.Editor editor = sharedPref.edit();

			if (editor != null) {
				
				editor.putString(key, value.name());
				editor.commit();
				
			}
	
		}
	
	}

	
	private void broadcastPlaylistLoaded(
			String filename, Playlist playlist) {

		if (playlist != null) {
			
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// currentPlaylist changes here rather than in loadPlaylist, so a cancelled or stale
			// load leaves the previous playlist in place.
			currentPlaylist = playlist;
			
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			broadcastManager.sendBroadcast(intent);
			
		}
			
	}

	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		currentPlaylist = playlist;
		
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		
		broadcastManager.sendBroadcast(intent);
		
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
		
		// The status name tells receivers why nothing was loaded, such as STALE or NOT_FOUND.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
		
	}
	

	private void broadcastError(String filename, String playlistId) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);

		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(intent);
		
	}
	

	/**
	 * Lets callers supply a playlist for a later EXPAND or SAVE without going through a LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		
		currentPlaylist = playlist;
		
	}


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	/**
	 * Builds an explicit LOAD intent for this service with a max age of 0, so a saved file is used
	 * however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		
		Intent intent = new Intent(
				ACTION_PLAYLIST_LOAD, null, context,
				Shoutcastradio_1581528833_ac34560b59_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L // Force no max age
				);
		
		return intent;
		
	}

	
}

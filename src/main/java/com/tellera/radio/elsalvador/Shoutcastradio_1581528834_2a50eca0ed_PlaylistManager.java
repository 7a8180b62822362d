/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time. Each outcome is reported as a local broadcast. Every status change is also
 * written to private SharedPreferences, so other components can query progress through the static
 * readStatus helpers without a service instance. The static currentPlaylist carries state between
 * intents: a load sets it, an expand reads and replaces it, and a save writes it out. A cancel
 * intent is acted on in onStartCommand on the main thread; it flips volatile flags that
 * onHandleIntent checks after each long step.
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

public class Shoutcastradio_1581528834_2a50eca0ed_PlaylistManager extends IntentService
{
	/**
	 * Holds the loader for the current load or save; each call replaces it. It is volatile because
	 * onStartCommand and onDestroy mark it cancelled from the main thread while the worker is
	 * using it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Only ever set to true, by a cancel intent in onStartCommand; no code clears it for the life
	 * of this instance.
	 */
	private volatile boolean cancelled;
		
	/**
	 * In-memory copy of the last status written by setStatus; it is put into the STATUS extra of
	 * broadcasts and checked in onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster;
		
	// Prefix of the intent actions handled and broadcast by this service
	private static final String ACTION_PREFIX = 
		"com.tellera.radio.elsalvador.Shoutcastradio_1581528834_2a50eca0ed.PlaylistManager."; 
	// Prefix of the intent extras used by this service
	private static final String EXTRA_PREFIX = 
		"com.tellera.radio.elsalvador.PlaylistManager.extra.";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	
	private static final String EXTRA_DESCRIPTIONS_RES_ID = 
		EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILES_RES_ID = 
		EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = 
		EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = 
		EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_MAX_AGE_MILLISECS = 
		EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = 
		EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = 
		EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = 
		EXTRA_PREFIX + "PLAYLIST_ID";
	
	private static final String BROADCAST_PREFIX = 
		ACTION_PREFIX + "broadcast.";

	// Broadcast intent actions sent by this service
	private static final String BROADCAST_PLAYLIST_LOADED = 
		BROADCAST_PREFIX + "PLAYLIST_LOADED"; 
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = 
		BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED"; 
	private static final String BROADCAST_PLAYLIST_EXPANDED = 
		BROADCAST_PREFIX + "PLAYLIST_EXPANDED"; 
	private static final String BROADCAST_PLAYLIST_SAVED = 
		BROADCAST_PREFIX + "PLAYLIST_SAVED"; 

	private static final String BROADCAST_ERROR = 
		BROADCAST_PREFIX + "ERROR"; 
		
	/**
	 * Static, so it outlives each service instance; the IntentService stops itself once its queue
	 * is empty, and the next intent gets a new instance.
	 */
	private static Playlist currentPlaylist;
	
	public Shoutcastradio_1581528834_2a50eca0ed_PlaylistManager() {
		super("Shoutcastradio_1581528834_2a50eca0ed_PlaylistManager");
	}
	
	/**
	 * Intents built elsewhere without EXTRA_MAX_AGE_MILLISECS fall back to the one-day default in
	 * onHandleIntent instead of this zero.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1581528834_2a50eca0ed_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 = accept the saved playlist whatever its age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1581528834_2a50eca0ed_PlaylistManager.currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return Shoutcastradio_1581528834_2a50eca0ed_PlaylistManager.currentPlaylist;
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet. The file name and "STATUS" key must match
	 * those used by saveStatusPref, and the stored string is an enum name written by setStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_2a50eca0ed.PlaylistManager", Context.MODE_PRIVATE); 
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(
					prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * These helpers read the persisted value rather than the instance field, so they work from any
	 * component while the service is idle or destroyed.
	 */
	static boolean isLoadingOrExpanding (ContextWrapper context) {
		PlaylistStatus status = 
			Shoutcastradio_1581528834_2a50eca0ed_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding (ContextWrapper context) {
		PlaylistStatus status = 
			Shoutcastradio_1581528834_2a50eca0ed_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding (ContextWrapper context) {
		PlaylistStatus status = 
			Shoutcastradio_1581528834_2a50eca0ed_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * commit() writes synchronously, so by the time this returns, readStatus already sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPref("STATUS", status);
	}
	
	private void saveStatusPref(String key, PlaylistStatus status) {
		
		SharedPreferences prefs = this.getSharedPreferences(
			"com.tellera.radio.elsalvador.Shoutcastradio_1581528834_2a50eca0ed.PlaylistManager", 
			Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, status.name());
				edit.commit();
			}
		}
	}
		
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(intent);		
	}
	

	/**
	 * The status name lets receivers tell which step failed, for example CANCELLED_LOADING,
	 * ERROR_SAVING or ERROR_EXPANDING. The filename and playlist id are added only when non-null.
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
		broadcaster.sendBroadcast(intent);		
	}
	
	@Override 
	public void onCreate() { 
		super.onCreate(); 
		// Every broadcast method depends on this, so no intent can be handled before onCreate
		// runs.
		broadcaster = LocalBroadcastManager.getInstance(this);
	} 
	
	/**
	 * Returns null in several cases: when the playlist is stale, not found or unreadable (each
	 * sets its own status), and when the loader reports cancelled or failed. In those last two
	 * cases the status is left at LOADING for the caller to handle.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the age is measured from when the load
				// started.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long playlistAge = now - loader.timestamp;
					// Example: with maxAge 86400000 and a timestamp 172800000 ms before now, age
					// 172800000 > maxAge, so the result is STALE. A negative age (a timestamp in
					// the future) is also stale. A maxAge of zero or less skips the check.
					if (maxAgeMillisecs > 0 
							&& (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
						// The saved playlist is too old.
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);

					// AudioService is told before onHandleIntent sends the LOADED broadcast.
					AudioService.onPlaylistLoaded(playlist);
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
	 * A null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING plus an
	 * error broadcast carrying the filename. Success ends in SAVED plus a saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// Saving through the shared loader field lets a cancel intent reach it. onDestroy,
			// however, leaves it running while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					broadcastSaved(filename);
					
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * IntentService calls this on its single worker thread, in arrival order. A cancel intent
	 * arrives here only after onStartCommand has already acted on it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is set before the filename is checked, so isLoadingOrExpanding reports
				// true for the whole time this intent is handled.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						86400000L);
				
				if (filename != null && !"".equals(filename)) {
					
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// If this service has been cancelled, or the loader 
					// or the expander has been cancelled...
					if (cancelled || 
						(loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					
					if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Set before the broadcast so that receivers calling
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = playlist;
							
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
							broadcaster.sendBroadcast(broadcast);		
						}
						return;
					}
					// Reached when no cancel happened but the result is null. The STATUS extra
					// then tells why: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the loader
					// itself failed.
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);

					broadcaster.sendBroadcast(broadcast);		
					return;
				}
				// A missing or empty filename extra.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					
					// All four extras must name string-array resources, because getStringArray
					// throws Resources.NotFoundException for an id it cannot find, such as the
					// default 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String expandedPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a non-empty name. A null filename passes this
					// test, but savePlaylist then rejects it with ERROR_SAVING.
					boolean save = (!"".equals(expandedPlaylistFilename) 
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					Playlist expandedPlaylist = null;
					// A cancel that arrived before expansion starts skips the expander entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, 
									playlist.title);
							if (expander != null) {			
								String[] files = resources.getStringArray(filesResId);	
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								// Copies the source metadata onto the expander so the built
								// playlist keeps the same description, author, category and cover.
								Playlist.PlaylistExpander currentExpander = expander;
								currentExpander.description = playlist.description;
								currentExpander.author = playlist.author;
								currentExpander.category = playlist.category;
								currentExpander.coverImage = playlist.coverImage;
								
								expandedPlaylist = currentExpander.expand(files, titles, 
										descriptions, trackTypes).build();
							}
						}
					} 
					// Checked after building, so a cancel that arrives during expand throws
					// away the result.
					if ((expander != null) && expander.isCancelled() ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
				
					if (expandedPlaylist != null)
					{
						// AudioService is notified before the broadcast. currentPlaylist is then
						// replaced, so a later ACTION_SAVE writes the expanded playlist.
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(broadcast);		
						}
						
						// Runs after the EXPANDED broadcast, so status moves on to SAVING and then
						// SAVED or ERROR_SAVING, with its own broadcast.
						if (save) {
							savePlaylist(expandedPlaylist, expandedPlaylistFilename);
						}
						
						return;
					}
						
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				// No playlist has been loaded or set, so there is nothing to expand.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			if (ACTION_SAVE.equals(action)) {
				// The filename extra is required; without it savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(currentPlaylist, 
					intent.getStringExtra(EXTRA_FILENAME));
				return;
			}
			if (ACTION_CANCEL.equals(action)) {
				return;
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect at once
	 * instead of waiting behind the job in progress. super still queues the cancel intent, which
	 * onHandleIntent then ignores.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Stops a running or pending load, unless a save is in progress, and a running or pending
	 * expansion, so they do not continue after the service is gone.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending())){
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null 
				&& (expander.isRunning() || expander.isPending()) ) {
			expander.cancel();
		}
		super.onDestroy();
	}

}

/*
 * Background IntentService that loads, expands and saves playlists one queued request at a time,
 * around a single static current playlist that all three actions share. Each step records a
 * PlaylistStatus in a volatile field and in private SharedPreferences, so other components can
 * poll it through readStatus and the is... helpers. Outcomes go out as local broadcasts: loaded,
 * not loaded, expanded, saved or error. EXPAND and SAVE act on currentPlaylist, so a successful
 * LOAD or setCurrentPlaylist must come first. CANCEL is acted on in onStartCommand, because
 * onHandleIntent only reaches a queued intent after the running one finishes.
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

public class ShoutcastradioPlaylistManager
	extends IntentService
{
	/**
	 * ACTION_PREFIX also names the SharedPreferences file that holds the status, and it prefixes
	 * every action and broadcast string.
	 */
	public static final String ACTION_PREFIX =
		"com.example.radio.elsalvador.Shoutcastradio_1581528832_05323c903d.PlaylistManager";
	public static final String EXTRA_PREFIX =
		"com.example.radio.elsalvador.PlaylistManager";
	
	/**
	 * onHandleIntent branches on these actions, but CANCEL does its work in onStartCommand.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
	public static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
	
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	
	public static final String EXTRA_PLAYLIST_ID =
		EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	
	public static final String EXTRA_MAX_AGE_MILLISECS =
		EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID =
		EXTRA_PREFIX + ".extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
		EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
		EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

	/**
	 * EXTRA_STATUS carries status.name() at the moment an error or not-loaded broadcast is built.
	 */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
	
	public static final String BROADCAST_PREFIX = ACTION_PREFIX + ".broadcast";
	public static final String BROADCAST_PLAYLIST_LOADED =
		BROADCAST_PREFIX + ".PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
		BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
		BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED =
		BROADCAST_PREFIX + ".PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR =
		BROADCAST_PREFIX + ".ERROR";
	
	public static final String STATUS = "STATUS";
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * These hold the most recent job so that onStartCommand and onDestroy can cancel it from the
	 * main thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * cancelled is only ever set to true. After a CANCEL, each LOAD or EXPAND this instance still
	 * handles reports cancellation.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static so it outlives the service instance, which IntentService stops once its queue is
	 * empty.
	 */
	private static Playlist currentPlaylist;
	
	public ShoutcastradioPlaylistManager()
	{
		super("Shoutcastradio_1581528832_05323c903d_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context,
			ShoutcastradioPlaylistManager.class);
		
		intent.putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME,
				filename);
		
		// maxAgeMins is zero, so the extra is 0 ms, which loadPlaylist treats as no age limit. The
		// 24-hour default in onHandleIntent applies only when the extra is missing.
		long maxAgeMins = 0;
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMins * 60 * 1000);
		
		return intent;
	}

	/**
	 * Returns a playlist only when the file opened and is fresh enough. Otherwise it returns null:
	 * STALE, NOT_FOUND or ERROR_LOADING tell which case, and a cancel or failure leaves the status
	 * as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds)
	{
		Playlist playlist = null;

		loader = new PlaylistLoader();
		if (loader == null)
			return null;

		try
		{
			// now is read before the load, so the time spent loading does not count toward the
			// file's age.
			long now = System.currentTimeMillis();

			loader.load(this, filename);

			if (loader.isCancelled() || loader.hasFailed())
			{
				// Cancelled or failed while opening the file.

				return null;
			}
			 else
			{
				// Example: with maxAge 86,400,000 (24 h), a file stamped 2 h ago gives fileAge
				// 7,200,000 and is accepted. A timestamp after now gives a negative age and is
				// rejected.
				long fileAge = now - loader.timestamp;

				// A maximum age of zero or less accepts a playlist of any age.
				if (maxAgeMilliseconds <= 0 || fileAge >= 0 && fileAge <= maxAgeMilliseconds)
				{
					playlist = loader.getPlaylist(this);

					setStatus(PlaylistStatus.FRESH);

					// AudioService is told about the playlist before onHandleIntent sends the
					// loaded broadcast.
					AudioService.onPlaylistLoaded(playlist);
				}
				 else
				{
					setStatus(PlaylistStatus.STALE);
				}
			}
		}
		catch (FileNotFoundException ex)
		{
			// This catch must come before the IOException catch, because FileNotFoundException is
			// its subclass.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();

			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * Reads the persisted status rather than the field, so callers need only a context and no
	 * service instance. A missing key yields UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = context.getSharedPreferences(
			ACTION_PREFIX, Context.MODE_PRIVATE);
		
		if (preferences != null && preferences.contains(STATUS))
		{
			status = PlaylistStatus.valueOf(preferences.getString(STATUS,
				PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX + ".";
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Every failure (null playlist, null or empty filename, IOException) ends as ERROR_SAVING plus
	 * an error broadcast. Success sets SAVED and sends PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean savedSuccessfully = false;

		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);

			// Keeping the saving loader in the shared field lets a CANCEL mark it cancelled.
			// onDestroy leaves it alone while the status is SAVING.
			loader = new PlaylistLoader(playlist);
			if (loader == null)
				return;

			try
			{
				loader.save(this, filename);

				savedSuccessfully = true;

				setStatus(PlaylistStatus.SAVED);

				broadcastPlaylistSaved(filename);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if (!savedSuccessfully)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the field and the preferences together, so the instance and readStatus report the
	 * same state.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		saveStatus(STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent result = new Intent();
		result.setAction(BROADCAST_PLAYLIST_SAVED);
		result.addCategory(Intent.CATEGORY_DEFAULT);

		result.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(result);
	}

	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences preferences = getSharedPreferences(ACTION_PREFIX,
			0);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus made after setStatus returns sees
				// the new value.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent result = new Intent();
		result.setAction(BROADCAST_ERROR);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Carries whatever setStatus last wrote, so each caller sets its error status before
		// calling this.
		result.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
		{
			result.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null)
		{
			result.putExtra(ShoutcastradioPlaylistManager.EXTRA_PLAYLIST_ID,
				playlistId);
		}

		broadcastManager.sendBroadcast(result);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Like the next two helpers, this reads the persisted status, so it reports the last step
	 * written by any instance.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// While saving, the loader is not cancelled, so destroying the service does not mark a
		// running save as cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null && (loader.isPending() || loader.isRunning()))
			{
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				// LOADING is written first so that pollers see it for the whole load.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// createLoadIntent always supplies this extra, so the 24-hour default only covers
				// intents built elsewhere.
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						24 * 60 * 60 * 1000);

				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

					// Checked after loadPlaylist returns, so a cancelled load reports
					// CANCELLED_LOADING and leaves currentPlaylist unchanged even if a playlist
					// came back.
					if (cancelled || loader != null && loader.isCancelled()
						|| expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
						
						return;
					}

					if (playlist != null)
					{
						Intent result = new Intent();
						result.setAction(BROADCAST_PLAYLIST_LOADED);
						result.addCategory(Intent.CATEGORY_DEFAULT);

						// Set before the broadcast so receivers can read it through
						// getCurrentPlaylist.
						currentPlaylist = playlist;

						result.putExtra(EXTRA_FILENAME, filename);
						result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						broadcastManager.sendBroadcast(result);
					}
					 else
					{
						Intent result = new Intent();
						result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						result.addCategory(Intent.CATEGORY_DEFAULT);
						
						// The status tells receivers the cause: STALE, NOT_FOUND, ERROR_LOADING,
						// or still LOADING when the loader failed or was cancelled without an
						// exception.
						result.putExtra(EXTRA_STATUS, status.name());
						result.putExtra(EXTRA_FILENAME, filename);

						broadcastManager.sendBroadcast(result);
					}
				}
				 else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
				
				return;
			}

			if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;

				// Takes a local copy of the static playlist so that a concurrent
				// setCurrentPlaylist cannot swap it during expansion.
				Playlist compressedPlaylist = currentPlaylist;

				if (compressedPlaylist != null)
				{
					String playlistId = compressedPlaylist.id;

					int filesResId = intent.getIntExtra(ShoutcastradioPlaylistManager.EXTRA_FILES_RES_ID,
							0);
					int titlesResId = intent.getIntExtra(
							ShoutcastradioPlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							ShoutcastradioPlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							ShoutcastradioPlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// A null filename passes this empty check. If the extra is true, savePlaylist
					// then rejects the null name and reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) &&
							intent.getBooleanExtra(
							ShoutcastradioPlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
							false);

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, compressedPlaylist.id);
						return;
					}
					 else if (compressedPlaylist != null)
					{
						Resources r = getResources();
						if (r != null)
						{
							// The expander takes its id, title and metadata from the compressed
							// playlist and its entries from four parallel string-array resources.
							expander = new PlaylistExpander(
								compressedPlaylist.id,
								compressedPlaylist.title);
							if (expander != null)
							{
								String[] files = r.getStringArray(filesResId);

								String[] titles = r.getStringArray(titlesResId);

								String[] descriptions = r.getStringArray(descriptionsResId);

								String[] trackTypes = r.getStringArray(trackTypesResId);

								expander.description = compressedPlaylist.description;
								expander.author = compressedPlaylist.author;
								expander.category = compressedPlaylist.category;
								expander.coverImage = compressedPlaylist.coverImage;

								playlist = expander
									.expand(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}

					// Checked after expand returns, because onStartCommand can cancel the expander
					// while it runs.
					if ((expander != null) && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, playlistId);

						return;
					}

					if (playlist != null)
					{
						// Order: EXPANDED status, AudioService notified, currentPlaylist replaced
						// and broadcast, then an optional save whose status overwrites EXPANDED.
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(playlist);

						if (playlist != null)
						{
							Intent result = new Intent();
							result.setAction(BROADCAST_PLAYLIST_EXPANDED);
							result.addCategory(Intent.CATEGORY_DEFAULT);

							setCurrentPlaylist(playlist);

							result.putExtra(ShoutcastradioPlaylistManager.EXTRA_PLAYLIST_ID,
									playlist.id);

							broadcastManager.sendBroadcast(result);
						}
						
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, filename);
						}
					}
					 else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, playlistId);
					}
				}
				 else
				{
					// No current playlist to expand, so the error broadcast carries neither a
					// filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				}
				
				return;
			}

			if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				
				// A null current playlist makes savePlaylist report ERROR_SAVING.
				final Playlist playlist = ShoutcastradioPlaylistManager.currentPlaylist;
				
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);
				
				return;
			}

			if (ACTION_CANCEL.equals(action))
			{
				// Handled in onStartCommand().

				return;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// onStartCommand runs on the main thread before the intent is queued, so a CANCEL takes
		// effect while a job is still running.
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;

				if (loader != null)
					loader.state = PlaylistLoader.LoaderState.CANCELLED;

				if (expander != null)
					expander.cancel();

				// super.onStartCommand still receives the CANCEL intent, and onHandleIntent
				// ignores it if it gets there.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}

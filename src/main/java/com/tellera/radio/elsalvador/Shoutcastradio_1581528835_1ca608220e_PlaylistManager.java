/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome by local broadcast. onHandleIntent sends each action to loadPlaylist, the
 * expand branch or savePlaylist. Each step records its progress through setStatus, which updates
 * the in-memory status and also writes it to shared preferences, so static helpers such as
 * readStatus can check it from other components. The last loaded or expanded playlist sits in a
 * static field that other code can read or replace. A cancel arrives through onStartCommand on the
 * main thread and flags the running loader or expander, and onDestroy does the same for unfinished
 * work.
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

public class Shoutcastradio_1581528835_1ca608220e_PlaylistManager extends IntentService
{
	private static final String ACTION_PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_1ca608220e.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.tellera.radio.elsalvador.PlaylistManager.";
	private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_1ca608220e.PlaylistManager";
	/**
	 * Preference key under which setStatus writes the status enum's name; readStatus reads the
	 * same key.
	 */
	private static final String STATUS = "STATUS";

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Results are sent only through LocalBroadcastManager, so receivers must register with the
	 * local manager.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * Copy of the last status passed to setStatus; volatile because onDestroy reads it on the main
	 * thread while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Volatile so the main-thread cancel paths see the instance the worker thread just created;
	 * they are replaced, not cleared, so after a request they still hold the last one.
	 */
	private volatile Playlist.PlaylistLoader store;
	private volatile Playlist.PlaylistExpander builder;
	/**
	 * Static, so getCurrentPlaylist can return it to other components; expand and save work on it,
	 * and each successful load or expansion replaces it.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcaster;

	/**
	 * Set only in onStartCommand and never cleared here, so after a cancel every later load or
	 * expand handled by this instance reports cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so a file of any age is accepted.
	 */
	static Intent createLoadIntent(Context context, String fileName)
	{
		Intent actionIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528835_1ca608220e_PlaylistManager.class);
		actionIntent.putExtra(EXTRA_FILENAME, fileName);
		actionIntent.putExtra(EXTRA_MAX_AGE, 0L);
		return actionIntent;
	}

	/**
	 * Returns a playlist only when loading was neither cancelled nor failed and the age check
	 * passes; otherwise returns null and the status says why. Example: with the default 86400000
	 * ms (24 hours), a 25-hour-old timestamp gives age 90000000, which exceeds the limit, so the
	 * status becomes STALE and the result is null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		store = new Playlist.PlaylistLoader();
		if (store != null)
		{
			try
			{
				// Taken before loading, so the age is measured from the start of the request.
				long now = System.currentTimeMillis();

				/* Load the playlist file */
				store.load(this, filename);
				// A loader that is cancelled or fails without throwing sets no status here, so the
				// status stays LOADING for onHandleIntent to report.
				if (!store.isCancelled() && !store.hasFailed())
				{
					long age = now - store.timestamp;
					// A zero or negative max age skips the check; a negative age, meaning a
					// timestamp later than now, counts as stale.
					if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist before onHandleIntent stores it and
						// broadcasts.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (FileNotFoundException ex)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been written; a stored string that is not an enum name
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null)
		{
			if (settings.contains(STATUS))
			{
				status = PlaylistStatus.valueOf(settings.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist pl)
	{
		currentPlaylist = pl;
	}

	/**
	 * Any of these ends in ERROR_SAVING and an error broadcast: a null playlist, a null or empty
	 * file name, or an IOException from save.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean error = true;
		if (playlist != null)
		{
			if (filename != null && !"".equals(filename))
			{
				setStatus(PlaylistStatus.SAVING);
				store = new Playlist.PlaylistLoader(playlist);
				if (store == null)
				{
					error = false; /* Should never happen */
				}
				else
				{
					/* Save the playlist */
					try
					{
						store.save(this, filename);
						setStatus(PlaylistStatus.SAVED);
						broadcastPlaylistSaved(filename);
						error = false;
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		if (error)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * All status changes go through here so the field and the stored copy match; commit writes
	 * synchronously, so a later readStatus sees the new value.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		writeStatus(STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void writeStatus(String key, PlaylistStatus status)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The broadcast carries the current status, so setStatus must set the failure status first;
	 * null file name or playlist id extras are left out.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * These checks read the stored status, so they need no reference to the running service.
	 */
	static boolean isExpanding(ContextWrapper ctx)
	{
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		/* See if the playlist file is currently being loaded or tracks are being used to
		 * build expanded playlist items */
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		/* See if the playlist file is currently being saved or tracks are being used to
		 * build expanded playlist items */
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	public Shoutcastradio_1581528835_1ca608220e_PlaylistManager()
	{
		super("Shoutcastradio_1581528835_1ca608220e_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Created here for the broadcast helpers, which use it without a null check.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING) /* Only cancel loads, not saves  */
		{
			// The loader is flagged only while it is running or pending, by setting its state to
			// CANCELLED.
			if (store != null && (store.isRunning() || store.isPending()))
			{
				store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (builder != null && (builder.isRunning() || builder.isPending()))
		{
			builder.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Runs on the worker thread one intent at a time in arrival order, so requests handled
		// here never overlap.
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing max-age extra defaults to 24 hours; createLoadIntent always sets 0.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked before the null result, so a cancelled load reports
					// CANCELLED_LOADING rather than not loaded.
					if (cancelled || (store != null && store.isCancelled()) || (builder != null && builder.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							Intent bcastIntent = new Intent();
							bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							bcastIntent.putExtra(EXTRA_FILENAME, filename);
							bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(bcastIntent);
						}
						else
						{
							Intent bcastIntent = new Intent();
							bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Tells receivers why nothing loaded, for example STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING after a silent failure.
							bcastIntent.putExtra(EXTRA_STATUS, status.name());
							bcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(bcastIntent);
						}
					}
				}
				else /* Playlist filename not specified */
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				Playlist playlist = null;
				String playlistId = null;

				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from currentPlaylist; without one the request ends in
				// ERROR_EXPANDING with a null playlist id.
				Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist != null)
				{
					playlistId = originalPlaylist.id;
					// Each resource id must be supplied: the default 0 is not a valid resource,
					// and getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// A missing file name is null and passes this test, so a requested save then
					// ends in ERROR_SAVING.
					if (!"".equals(filename))
					{
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;
					}
					else
					{
						if (originalPlaylist != null)
						{
							Resources resources = getResources();
							if (resources != null)
							{
								builder = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
								if (builder != null)
								{
									String[] urls = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descs = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									// The expanded playlist keeps the original's metadata; only
									// the tracks come from the resource arrays.
									builder.author = originalPlaylist.author;
									builder.description = originalPlaylist.description;
									builder.category = originalPlaylist.category;
									builder.coverImage = originalPlaylist.coverImage;
									playlist = builder.expand(urls, titles, descs, trackTypes).build();
								}
							}
						}
					}
					// Checked after build, so a cancel that happens during expand is reported
					// as cancelled, not expanded.
					if (builder != null && builder.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null)
						{
							Intent bcastIntent = new Intent();
							bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(bcastIntent);
						}
						// The save runs after the expanded broadcast, so the status moves on from
						// EXPANDED to SAVED or ERROR_SAVING in the same request.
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
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null currentPlaylist or a missing file name makes savePlaylist report
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				/* Cancelling is handled in onStartCommand */
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a cancel acts at
	 * once instead of waiting behind the running request; the cancel intent is still passed to
	 * super, and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (store != null)
				{
					store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (builder != null)
				{
					builder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}

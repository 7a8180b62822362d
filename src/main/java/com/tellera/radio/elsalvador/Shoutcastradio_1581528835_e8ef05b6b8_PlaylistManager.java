/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a file
 * into a playlist, EXPAND rebuilds the current playlist from four resource string arrays and can
 * then save it, and SAVE writes the current playlist to a file. Results go out as local
 * broadcasts, and each step's status is written both to a volatile field and to shared
 * preferences, where the static isLoading, isExpanding and isSaving checks read it. The static
 * currentPlaylist links the actions, so a successful LOAD or a setCurrentPlaylist call must come
 * before EXPAND or SAVE. CANCEL is handled at once on the main thread in onStartCommand, which
 * flags the loader and expander that the worker checks after it loads or expands.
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

/*
 * Routines for loading, expanding and saving playlists are executed from Intent data delivered to onHandleIntent()
 * Volatile member variables are shared between onHandleIntent() and onStartCommand().
 *
	Actions:
		ACTION_LOAD - load a playlist from storage file
			input: (String) file name to load playlist from
			input: (long) maximum file age in milliseconds (if not 0)
			broadcasts ACTION_PLAYLIST_LOADED, ACTION_PLAYLIST_NOT_LOADED (with status) or ACTION_ERROR
	 	ACTION_EXPAND - expand the current playlist from resource arrays
	 		input: (String) file name to save playlist after expansion (if not empty and SAVE_AFTER_EXPANDING is set)
			broadcasts ACTION_PLAYLIST_EXPANDED or ACTION_ERROR (with playlist id)
		ACTION_SAVE - save current playlist to a storage file
			input: (String) file name to save playlist into
			broadcasts ACTION_PLAYLIST_SAVED or ACTION_ERROR (with file name and error status)
		ACTION_CANCEL - stop loading or expanding playlist
 * 
 * Broadcasts are sent within app ONLY, through LocalBroadcastManager.
 * The current status is also stored in shared preferences under "STATUS".
 */
public class Shoutcastradio_1581528835_e8ef05b6b8_PlaylistManager extends IntentService
{

	/**
	 * Static, so it outlives service instances; only a successful LOAD, a successful EXPAND or
	 * setCurrentPlaylist sets it, and while it is null EXPAND ends in ERROR_EXPANDING and SAVE
	 * ends in ERROR_SAVING.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy on the main
	 * thread read it to cancel.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Only CANCEL sets this and nothing here clears it, so every later LOAD or EXPAND handled by
	 * the same instance reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * broadcastError reads this for its STATUS extra, so each path calls setStatus before it
	 * broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Shoutcastradio_1581528835_e8ef05b6b8_PlaylistManager()
	{
		super("Shoutcastradio_1581528835_e8ef05b6b8_PlaylistManager");
	}

	/**
	 * Action and broadcast names add "action.X" or "broadcast.X" to this prefix; the extra keys
	 * use their own separate prefix.
	 */
	public static String getActionPrefix()
	{
		return "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_e8ef05b6b8" + ".PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist aPlaylist)
	{
		currentPlaylist = aPlaylist;
	}

	/**
	 * A max age of 0 tells loadPlaylist to skip the age check; intents that lack the extra get one
	 * day (86400000 ms) instead.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Shoutcastradio_1581528835_e8ef05b6b8_PlaylistManager.class);
		intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) 0);

		return intent;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper wrapper)
	{
		return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here and also as saving in isSaving, because an EXPAND can end
	 * with a save.
	 */
	static boolean isLoading(ContextWrapper wrapper)
	{
		PlaylistStatus status = readStatus(wrapper);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper wrapper)
	{
		PlaylistStatus status = readStatus(wrapper);

		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Reads the same preferences file that saveStatus writes, so it gives the last status even
	 * after the service has stopped; it returns UNKNOWN when no status was ever stored, and
	 * valueOf throws if the stored text is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = null;
		prefs = wrapper.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528835_e8ef05b6b8.PlaylistManager", MODE_PRIVATE);

		if ((prefs != null) && (prefs.contains("STATUS")))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	/**
	 * Returns null when the load is cancelled, fails, is stale, is missing or hits an IOException,
	 * and the status set here tells these apart; maxSecs is compared with a difference in
	 * milliseconds.
	 */
	private Playlist loadPlaylist(String filename, long maxSecs)
	{
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;

		try
		{
			if (loader != null)
			{
				// Taken before load(), so the file age is measured from when the load started.
				long loadStart = System.currentTimeMillis();
				loader.load(this, filename);

				//skip the playlist if its file is older than the maximum age
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					// Example: with a limit of 86400000 and a file stamped two days before the
					// load, fileTime is 172800000, so the playlist is STALE; a timestamp later
					// than loadStart gives a negative value, which is also stale when a limit is
					// set.
					long fileTime = loadStart - loader.timestamp;

					if ((maxSecs <= 0) || ((fileTime >= 0) && (fileTime <= maxSecs)))
					{
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears about the playlist before onHandleIntent makes it
						// current and broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
			}
		}

		catch (FileNotFoundException error)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}

		catch (IOException error)
		{
			error.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * This call replaces the shared loader field with a wrapper around the playlist, which matters
	 * because CANCEL and onDestroy act on whatever loader is stored.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist == null) || (filename == null) || ("".equals(filename)))
		{
			// A null playlist or a null or empty filename fails without touching storage, and the
			// error broadcast carries the filename only if it is not null.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}

		else
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null)
			{
				try
				{
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}

				catch (IOException error)
				{
					error.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * The field and the preferences are updated together, so in-process readers and readStatus
	 * callers see the same value.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	/**
	 * The STATUS extra comes from the current status field, and the filename and id extras are
	 * added only when they are not null.
	 */
	private void broadcastError(String filename, String id)
	{
		Intent aIntent = new Intent();
		aIntent.setAction(getActionPrefix() + "broadcast.ERROR");
		aIntent.addCategory(Intent.CATEGORY_DEFAULT);
		aIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());

		if (filename != null)
			aIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);

		if (id != null)
			aIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", id);

		broadcastManager.sendBroadcast(aIntent);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent aIntent = new Intent();
		aIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		aIntent.addCategory(Intent.CATEGORY_DEFAULT);
		aIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(aIntent);
	}

	private void saveStatus(String propertyName, PlaylistStatus newStatus)
	{
		SharedPreferences prefs = getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528835_e8ef05b6b8.PlaylistManager", MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString(propertyName, newStatus.name());
				// commit() writes synchronously, so the status is on disk before the broadcast
				// that follows.
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		//create broadcast notifier
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left alone so the file is not cut short, while a pending or
		// running load is marked cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if ((loader != null) && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// Any pending or running expansion is always cancelled, whatever the status.
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	/**
	 * Intents with an unknown action, and CANCEL, do nothing here.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		//handle commands and load, expand and save playlists

		if (intent != null)
		{
			final String action = intent.getAction();

			if ((getActionPrefix() + "action.LOAD").equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
				// When the extra is missing, the limit defaults to one day in milliseconds.
				long maxSecs = intent.getLongExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				Playlist aList = null;

				// A null or empty filename ends in ERROR_LOADING without a load attempt.
				if ((filename != null) && (!"".equals(filename)))
				{
					aList = loadPlaylist(filename, maxSecs);

					// A cancelled expander left from an earlier EXPAND on this instance also turns
					// this load into a cancellation error.
					if ((!cancelled) && ((loader == null) || (!loader.isCancelled())) && ((expander == null) || (!expander.isCancelled())))
					{
						if (aList != null)
						{
							if (aList != null)
							{
								//broadcast loaded playlist
								Intent aIntent = new Intent();
								aIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
								aIntent.addCategory(Intent.CATEGORY_DEFAULT);

								//save loaded list as current playlists
								currentPlaylist = aList;

								aIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
								aIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", aList.id);
								broadcastManager.sendBroadcast(aIntent);
							}
						}

						else
						{
							//broadcast playlist not loaded
							Intent aIntent = new Intent();
							aIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
							aIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells listeners why nothing was loaded: NOT_FOUND, STALE,
							// ERROR_LOADING, or LOADING when the loader failed.
							aIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
							aIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
							broadcastManager.sendBroadcast(aIntent);
						}
					}

					else
					{
						//cancel loading playlist
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}

				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}

			else if ((getActionPrefix() + "action.EXPAND").equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works only on the playlist that is already current, and it keeps that
				// playlist's id, title and metadata.
				Playlist aList = Shoutcastradio_1581528835_e8ef05b6b8_PlaylistManager.currentPlaylist;

				if (aList != null)
				{
					Playlist expandedList = null;
					String id = aList.id;
					//get expander parameters
					int stringsId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
					// An empty filename turns off saving, but a null filename with the flag set
					// still reaches savePlaylist, which then reports ERROR_SAVING.
					boolean doSave = (("".equals(filename)) ? false : intent.getBooleanExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, aList.id);
						return;
					}

					else if (aList != null)
					{
						//lookup playlist expander dependencies
						Resources resources = null;
						resources = this.getResources();

						if (resources != null)
						{
							expander = new Playlist.PlaylistExpander(aList.id, aList.title);

							if (expander != null)
							{
								String[] files = resources.getStringArray(stringsId);
								String[] titles = resources.getStringArray(titlesId);
								String[] descriptions = resources.getStringArray(descId);
								String[] types = resources.getStringArray(typesId);

								expander.author = aList.author;
								expander.description = aList.description;
								expander.category = aList.category;
								expander.coverImage = aList.coverImage;
								//recreate initialized list from resource ids
								expandedList = expander.expand(files, titles, descriptions, types).build();
							}
						}
					}

					// A cancel that arrives during expansion throws away any list that was built,
					// and the broadcast carries the original id.
					if ((expander != null) && (expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
						return;
					}

					if (expandedList != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// The order is to notify AudioService, make the expanded list current,
						// broadcast, and then save, so the status goes from EXPANDED to SAVING and
						// then to SAVED or ERROR_SAVING.
						AudioService.onPlaylistExpanded(expandedList);

						if (expandedList != null)
						{
							//broadcast loaded playlist id
							Intent aIntent = new Intent();
							aIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
							aIntent.addCategory(Intent.CATEGORY_DEFAULT);

							//save expanded list as current playlist
							currentPlaylist = expandedList;
							aIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", expandedList.id);
							broadcastManager.sendBroadcast(aIntent);
						}

						if (doSave)
							savePlaylist(expandedList, filename);
					}

					else
					{
						// A null result from the expander gives ERROR_EXPANDING with the id of the
						// original playlist.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}

				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// There was no current playlist, so the error carries neither a filename nor
					// an id.
					broadcastError(null, null);
				}
			}

			else if ((getActionPrefix() + "action.SAVE").equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// SAVE always writes the current playlist, never a playlist passed in the intent.
				Playlist aPlaylist = Shoutcastradio_1581528835_e8ef05b6b8_PlaylistManager.currentPlaylist;
				String filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
				savePlaylist(aPlaylist, filename);
			}

			else if ((getActionPrefix() + "action.CANCEL").equals(action))
			{
				//handle in onStartCommand method
			}
		}
	}

	/**
	 * This runs on the main thread before the intent joins the worker queue, so CANCEL takes
	 * effect while a load or expansion is still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		//immediate process cancel command
		if (intent != null)
		{
			final String action = intent.getAction();

			if ((getActionPrefix() + "action.CANCEL").equals(action))
			{
				cancelled = true;

				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

				if (expander != null)
					expander.cancel();

				// The CANCEL intent still goes on to super below and is queued, and onHandleIntent
				// ignores it.
				this.stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

}

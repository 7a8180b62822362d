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

/**
 * Handles one intent at a time on a worker thread. CANCEL is acted on in onStartCommand on the
 * main thread, so the fields it touches are volatile.
 */
public class Shoutcastradio_1581528833_a235717339_PlaylistManager extends IntentService
{
	/**
	 * Static, so it outlives each service instance. EXPAND reads it, and the loaded and expanded
	 * broadcasts replace it.
	 */
	private static Playlist lastPlaylist;
	private LocalBroadcastManager broadcaster;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;	

	public Shoutcastradio_1581528833_a235717339_PlaylistManager()
	{
		super("Shoutcastradio_1581528833_a235717339_PlaylistManager");
	}

	public static String getActionPrefix()
	{
		// The trailing dot matters: the preferences file name is this prefix with its last
		// character cut off.
		return "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_a235717339.PlaylistManager.";
	}

	/**
	 * Creates an intent for loading a playlist.
	 * 
	 * @param ctx Context passed by the calling activity.
	 * @param filename Name of the file to be loaded.
	 * @return The new intent.
	 */
	static Intent createLoadIntent(Context ctx, String filename)
	{
		Intent i =
			new Intent(getActionPrefix() + "action.LOAD", null, ctx,
				Shoutcastradio_1581528833_a235717339_PlaylistManager.class);
		i.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
		// Zero switches off the age check in loadPlaylist, which only applies when maxAgeMs > 0. A
		// LOAD intent without this extra gets a one-day limit instead.
		i.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return i;
	}		

	/**
	 * Sets the current playlist.
	 * 
	 * @param aLastPlaylist The new current playlist.
	 */
	static void setLastPlaylist(Playlist aLastPlaylist)
	{
		lastPlaylist = aLastPlaylist;
	}
	
	/**
	 * Reads the PlaylistManager's status.
	 *@param ctx Context of a client activity.
	 * @return The PlaylistManager's status.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// Same file name as saveStatus, so other components can read the status the worker thread
		// last wrote.
		SharedPreferences sp =
			ctx.getSharedPreferences(Shoutcastradio_1581528833_a235717339_PlaylistManager.getActionPrefix()
				.substring(0, Shoutcastradio_1581528833_a235717339_PlaylistManager.getActionPrefix().length() - 1),
				MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS"))
		{
			// saveStatus stores status.name(), so valueOf gets back the same constant.
			result = PlaylistStatus.valueOf(sp.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	/**
	 * Checks whether the PlaylistManager is in the expanding state.
	 * @param ctx The caller's context.
	 * @return The PlaylistManager's expanding status.
	 */
	static boolean isExpanding(ContextWrapper ctx)
	{
		return readStatus(ctx) ==
			PlaylistStatus.EXPANDING;
	}	
	
	/**
	 * Checks whether the PlaylistManager is in the loading or expanding state.
	 * @param ctx The caller's context.
	 * @return The PlaylistManager's loading status.
	 */
	static boolean isLoading(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);		
		
		// EXPANDING counts as loading as well.
		return status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks whether the PlaylistManager is in the saving or expanding state.
	 * @param ctx The caller's context.
	 * @return The PlaylistManager's status.
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);		
		
		return status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}	
	
	/**
	 * Returns the current playlist.
	 * 
	 * @return Currently loaded playlist.
	 */
	static Playlist getLastPlaylist()
	{
		return lastPlaylist;
	} 	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// A running save is left alone so the file write is not abandoned when the service is
		// destroyed.
		if (status != PlaylistStatus.SAVING && loader != null &&
			(loader.isRunning() || loader.isPending()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null && (expander.isRunning() ||
			expander.isPending()))
		{
			expander.cancel();
		}		
		super.onDestroy();
	}	
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
		{
			return;
		}

		final String action = intent.getAction();
		if ((getActionPrefix() + "action.LOAD").equals(action))
		{
			// Loads a playlist from a file.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(
				"com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
			Playlist playlist = null;
			// 24 * 3600 * 1000 = 86,400,000 ms.
			final long ONE_DAY_MILLISECS = 24 * 3600 * 1000L;
			final long maxAgeMs = intent.getLongExtra(
				"com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS",
				ONE_DAY_MILLISECS);
			
			// With a null filename the error broadcast carries no FILENAME extra.
			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);				
			}
			else
			{
				playlist = loadPlaylist(filename, maxAgeMs);
			
				// Checked after the load, so a cancel that arrives during load is reported as
				// CANCELLED_LOADING even if a playlist was read.
				if ((cancelled || (loader != null && loader.isCancelled())) ||
					(expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					if (playlist != null)
					{
						broadcastPlaylistLoaded(playlist, filename);
					}
					else
					{
						// The STATUS extra is whatever loadPlaylist left: STALE, NOT_FOUND,
						// ERROR_LOADING, or still LOADING if the loader failed without throwing.
						broadcastPlaylistNotLoaded(filename);
					}
				}
			}
		}
		else if ((getActionPrefix() + "action.EXPAND").equals(action))
		{
			// Expands the current playlist with the tracks from the given
			// array resources.
			setStatus(PlaylistStatus.EXPANDING);
			// Local copy, so the whole expansion works on one playlist even if the static field is
			// replaced meanwhile.
			Playlist originalPlaylist = lastPlaylist;
			if (originalPlaylist != null)
			{
				String originalPlaylistId = originalPlaylist.id;
				Playlist expandedPlaylist = null;
				// ID of the files array resource.
				int filesResourceId = intent.getIntExtra(
					"com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0);
				// ID of the titles array resource.
				int titlesResourceId = intent.getIntExtra(
					"com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0);
				// ID of the descriptions array resource.
				int descriptionsResourceId = intent.getIntExtra(
					"com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				// ID of the track types array resource.
				int trackTypesResourceId = intent.getIntExtra(
					"com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);				
				// Name of the playlist file.
				String filename = intent.getStringExtra(
					"com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
				// Should the expanded playlist be saved?
				boolean saveAfter = !"".equals(filename) &&
					intent.getBooleanExtra(
						"com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				
				// A cancel that came before this point skips building the expander.
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylist.id);
					return;
				}
				else if (originalPlaylist != null)
				{
					Resources res = getResources();
					if (res != null)
					{
						// Creates a new expander instance.					
						expander = new Playlist.PlaylistExpander(originalPlaylist.id,
							originalPlaylist.title);
						if (expander != null)
						{				
							String[] files = res.getStringArray(filesResourceId);
							String[] titles = res.
								getStringArray(titlesResourceId);
							String[] descs = res.
								getStringArray(descriptionsResourceId);
							String[] types = res.
								getStringArray(trackTypesResourceId);
							expander.author = originalPlaylist.author;
							expander.description = originalPlaylist.description;
							expander.category = originalPlaylist.category;
							expander.coverImage = originalPlaylist.coverImage;
							expandedPlaylist = expander.expand(files, titles, descs,
								types).build();
						}
					}
				}
			
				// Tested first, so a cancel during expand wins over any partial result.
				if (expander != null && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylistId);
				}
				else if (expandedPlaylist != null)
				{
					// AudioService receives the expanded playlist. The broadcast then makes it
					// current.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					broadcastPlaylistExpanded(expandedPlaylist);
					
					// A null filename still gives true here, and savePlaylist then reports
					// ERROR_SAVING. Status moves EXPANDED, then SAVING, then SAVED.
					if (saveAfter)
					{
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);					
					broadcastError(null, originalPlaylistId);
				}
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);					
				broadcastError(null, null);
			}
		}
		else if ((getActionPrefix() + "action.SAVE").equals(action))
		{
			// Saves the current playlist.
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(
				"com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
			// A null current playlist ends in ERROR_SAVING.
			savePlaylist(lastPlaylist, filename);
		}
		else if ((getActionPrefix() + "action.CANCEL").equals(action))
		{
			// Handled in onStartCommand().
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ((getActionPrefix() + "action.CANCEL").equals(action))
			{
				// Stays true for the rest of this instance, so later queued intents also see it.
				cancelled = true;
				if (loader != null)
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}				
				if (expander != null)
				{
					expander.cancel();
				}				
				stopSelf();
			}
		}
		// The CANCEL intent is still queued to onHandleIntent, which ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Loads a playlist.
	 * 
	 * @param filename Name of the playlist file.
	 * @param maxAgeMs If positive, the maximum number of milliseconds passed since last loading.
	 * @return The newly loaded playlist.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMs)
	{
		Playlist playlist = null;
		
		// Loads an existing playlist.
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// Captured before the read so the age is measured from the start of the load.
				long curTime = System.currentTimeMillis();
				loader.load(this, filename);
				
				if (!(loader.isCancelled() || loader.hasFailed()))
				{					
					if (maxAgeMs > 0)
					{
						// Has it become too old?
						long age = curTime - loader.timestamp;					
						// A timestamp in the future (age < 0) is treated as stale. Example:
						// maxAgeMs 86,400,000 and a file written 90,000,000 ms ago gives STALE.
						if (age < 0 || age > maxAgeMs)
						{
							setStatus(PlaylistStatus.STALE);
							// Returns null without broadcasting. The caller then sends
							// PLAYLIST_NOT_LOADED with STATUS STALE.
							return playlist;
						}				
					}				
					
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is notified only for fresh playlists.
					AudioService.onPlaylistLoaded(playlist);					
				}				
			}
			catch (FileNotFoundException e)
			{
				// Must stay ahead of IOException, its superclass, or NOT_FOUND would never be set.
				setStatus(PlaylistStatus.NOT_FOUND);
			}			
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}		
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null &&	filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);			
			// Creates a new loader instance.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
			{
				return;
			}
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
		else
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}		
	}
		
	/**
	 * Must run before any broadcast, because broadcasts copy the current status.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus("STATUS", this.status);
	}
	
	private void saveStatus(String keyName, PlaylistStatus status)
	{
		SharedPreferences sp =
			getSharedPreferences(getActionPrefix().substring(0,
				getActionPrefix().length() - 1), Context.MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putString(keyName, status.name());
				// commit() writes synchronously on this worker thread, so readStatus sees the new
				// value right away.
				editor.commit();
			}
		}
	}	
	
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null)
		{
			intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(intent);
	}	
	
	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending, so receivers calling getLastPlaylist get the expanded playlist.
			setLastPlaylist(playlist);
			intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID",
				playlist.id);
			broadcaster.sendBroadcast(intent);
		}		
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist, String filename)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending, for the same reason as in broadcastPlaylistExpanded.
			setLastPlaylist(playlist);
			intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
			intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID",
				playlist.id);
			broadcaster.sendBroadcast(intent);
		}		
	}
	
	private void broadcastPlaylistNotLoaded(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
		intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(intent);
	}	
}

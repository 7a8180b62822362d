/*
 * Loads, expands and saves playlists on the IntentService worker thread, reporting progress as a
 * status kept both in a field and in private SharedPreferences, and reporting results through
 * local broadcasts. onStartCommand sees cancel intents on the main thread before they are queued:
 * it sets a flag and marks the active loader and expander cancelled. onHandleIntent then
 * dispatches each queued intent by its action. A loaded or expanded playlist is stored in a static
 * field, and the broadcast carries only its id. The static status helpers read the persisted
 * status, so callers need no service instance.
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

public class Shoutcastradio_1581528834_bccf26f0c7_PlaylistManager
	extends
		IntentService
{
	/**
	 * Actions dispatched in onHandleIntent; ACTION_CANCEL is also intercepted in onStartCommand so
	 * it takes effect while another intent is still being handled.
	 */
	public static final String ACTION_SAVE = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_bccf26f0c7.PlaylistManager.action.SAVE";
	public static final String ACTION_LOAD = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_bccf26f0c7.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_bccf26f0c7.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_bccf26f0c7.PlaylistManager.action.CANCEL";
	/**
	 * Extra keys; when EXTRA_MAX_AGE_MILLISECS is absent a load uses 86400000 ms (24 h), while
	 * createLoadIntent puts 0, which turns the age check off.
	 */
	public static final String EXTRA_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this process get them.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_bccf26f0c7.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_bccf26f0c7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_bccf26f0c7.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_bccf26f0c7.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_bccf26f0c7.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Key of the status entry inside the preferences file named PREFS.
	 */
	private static final String STATUS = "STATUS";
	private static final String PREFS = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_bccf26f0c7.PlaylistManager";
	
	/**
	 * Static so that the playlist outlives this service instance; receivers of the LOADED and
	 * EXPANDED broadcasts fetch it with getCurrentPlaylist and match it by id.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the worker thread writes these and the main thread reads them in
	 * onStartCommand and onDestroy.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * In-memory copy of the last setStatus value, put into error and NOT_LOADED broadcasts and
	 * checked by onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Once onStartCommand sets this, it stays true for this instance, so every later load or
	 * expand on the same instance is reported as cancelled.
	 */
	private volatile boolean cancelled;

	public Shoutcastradio_1581528834_bccf26f0c7_PlaylistManager() 
	{
		super("Shoutcastradio_1581528834_bccf26f0c7_PlaylistManager");
	}
	
	/**
	 * CREATE A LOAD INTENT
	 * @param context
	 * @param filename
	 * @return
	 */
    static Intent createLoadIntent(Context context, String filename)
    {
    	// Explicit intent aimed at this service, so it is delivered here whatever other components
    	// declare.
    	Intent intent = new Intent(
    			Shoutcastradio_1581528834_bccf26f0c7_PlaylistManager.ACTION_LOAD,
    			null,
    			context,
    			Shoutcastradio_1581528834_bccf26f0c7_PlaylistManager.class);
    	
    	intent.putExtra(Shoutcastradio_1581528834_bccf26f0c7_PlaylistManager.EXTRA_FILENAME, filename);
    	// Zero makes loadPlaylist accept a saved playlist of any age.
    	intent.putExtra(Shoutcastradio_1581528834_bccf26f0c7_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
    }
    
    /**
     * Loads playlist file from disc
     * @param filename
     * @param maxAgeMillisecs
     * @return
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
    	// Returns null for a stale, missing or unreadable file and also when the loader is
    	// cancelled or fails without throwing; in that last case the status stays whatever the
    	// caller set (LOADING).
    	Playlist playlist = null;
		try
		{
			loader = new Playlist.PlaylistLoader();
			if (loader != null)
			{
				// Taken before load so that time spent reading the file does not add to the
				// playlist's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (! loader.isCancelled() && ! loader.hasFailed())
				{
					/* check its age */
					long playlistAge = now - loader.timestamp;
					// Example: maxAge 86400000 and a timestamp 2 h old gives age 7200000, which is
					// in range, so FRESH; a timestamp in the future gives a negative age and
					// counts as STALE unless maxAge <= 0.
					if ((maxAgeMillisecs <= 0) || ((playlistAge >= 0) && (playlistAge <= maxAgeMillisecs)))
					{
						playlist = loader.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						
						// AudioService is told before onHandleIntent sends the LOADED broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
					else
					{
						this.setStatus(PlaylistStatus.STALE);
					}				
				}
			}
		}
		catch (FileNotFoundException e)
		{
			// FileNotFoundException extends IOException, so this catch must stay ahead of the next
			// one to report NOT_FOUND instead of ERROR_LOADING.
			this.setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_LOADING);				
		}
		return playlist;
		
    }    
    
    /**
     * Reads the stored status
     * @param context
     * @return
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
    	// UNKNOWN when nothing was ever stored; a stored string that is not a constant name makes
    	// valueOf throw IllegalArgumentException.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains(STATUS))
			{
				status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));				
			}
		}
		return status;
    }
    
    public static String getPrefix()
    {
    	// Preferences name followed by a dot.
    	return PREFS + ".";
    }

	static void setCurrentPlaylist(Playlist playlist)
	{
		Shoutcastradio_1581528834_bccf26f0c7_PlaylistManager.currentPlaylist = playlist;
	}

    /**
     * A null playlist or a null or empty filename skips the save and falls through to ERROR_SAVING
     * with an error broadcast, as does an IOException from save.
     */
    private void savePlaylist(Playlist joinedPlaylist, String filename)
	{
		boolean saved = false;
		if ((joinedPlaylist != null) && (filename != null) && (! "".equals(filename)))
		{
			
			// Set here as well, so a save started after expanding still records SAVING before its
			// outcome.
			this.setStatus(PlaylistStatus.SAVING);

			loader = new Playlist.PlaylistLoader(joinedPlaylist);
			if (loader != null)
			{
				try
				{
					loader.save(this, filename);
					saved = true;
					this.setStatus(PlaylistStatus.SAVED);
					this.broadcastPlaylistSaved(filename);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}					
			}
		}
			
		if (! saved)
		{
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}
    
	/**
	 * Store the current status
	 * 
	 * @param status
	 */
	private void setStatus(PlaylistStatus status)
	{
		// Updates the field and the preferences together, so in-process broadcasts and readStatus
		// callers see the same value.
		this.status = status;
		this.saveStatus(STATUS, status);			
	}
	
	/**
	 * 
	 * @param filename
	 */
	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	private void saveStatus(String key, PlaylistStatus value)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, value.name());
				// commit writes synchronously, which is acceptable because callers run on the
				// worker thread.
				editor.commit();
			}
		}
	}
	
	/**
	 * 
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status so receivers can tell which failure or cancellation caused
		// the error.
		broadcast.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcast);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Reads the persisted status, so it reflects the last setStatus of any instance, including one
	 * that has since stopped.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set before any intent is handled, so the broadcast helpers can rely on it being
		// non-null.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		/* cancel any load process, but not a save */
		if ((this.status != PlaylistStatus.SAVING) 
				&& (this.loader != null) 
				&& (this.loader.isPending() || this.loader.isRunning()))
		{
			
			// A loader whose status is SAVING is left running so that a save in progress can
			// finish.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		/* cancel any expand process */
		if (this.expander != null
				&& (this.expander.isPending() || this.expander.isRunning()))
		{
			// Any expander still pending or running is cancelled whatever the status is.
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@SuppressWarnings("resource")
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (Shoutcastradio_1581528834_bccf26f0c7_PlaylistManager.ACTION_LOAD.equals(action))
			{
				// LOADING is stored before the filename is checked, so a bad filename still moves
				// LOADING to ERROR_LOADING.
				this.setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Intents without the extra accept only playlists up to one day old.
				long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 
						86400000L);
				
				if ((filename != null) && (! "".equals(filename)))
				{
					Playlist playlist = this.loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation can come from the flag or from the loader or expander state,
					// and it takes precedence over any playlist that was read.
					if ((! cancelled)
							&& (loader == null || (! loader.isCancelled()))
							&& (expander == null || (! expander.isCancelled())))
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								/* the playlist itself is kept in the static field,
								 * only its id goes into the intent
								 */
								setCurrentPlaylist(playlist);
								broadcast.putExtra(EXTRA_FILENAME, filename);
								// Only the id travels in the intent; the playlist object is taken
								// from the static field.
								broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcast);
							}					
						}
						else
						{
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
							// when the loader failed without an exception.
							broadcast.putExtra(EXTRA_STATUS, this.status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcast);						
						}
					}
					else
					{
						// cancelled
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);						
						this.broadcastError(filename, null);
					}
				}
				else
				{
					// A null or empty filename is reported as a load error without touching the
					// disk.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);						
				}
			}
			else if (Shoutcastradio_1581528834_bccf26f0c7_PlaylistManager.ACTION_EXPAND.equals(action))
			{
				// EXPANDING is persisted first, so isExpanding and the combined helpers return
				// true while the arrays are being joined.
				this.setStatus(PlaylistStatus.EXPANDING);

				Playlist joinedPlaylist = null;
				
				if (currentPlaylist != null)
				{
					Playlist playList = currentPlaylist;
					String playListId = playList.id;
					
					// Each id defaults to 0, which is never a valid resource id, so callers must
					// supply all four ids or getStringArray throws Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only the empty string is excluded here; a null filename still sets this
					// flag, and savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = 
							! "".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// A cancel that arrived before expanding started skips the work and returns at
					// once.
					if (cancelled)
					{
						joinedPlaylist = null;
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);						
						this.broadcastError(null, playList.id);
						return;
					}
					else if (playList != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							expander = new Playlist.PlaylistExpander(playList.id, playList.title);
							if (expander != null)
							{
								String[] filenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								/* copy playlist attributes to the expander */
								expander.author = playList.author;
								// The expander is built from only the id and title, so the rest of
								// the metadata is copied across before expanding.
								expander.coverImage = playList.coverImage;
								expander.description = playList.description;
								expander.category = playList.category;
								
								/* expand */
								joinedPlaylist = expander
										.expand(filenames, titles, descriptions, trackTypes)
											.build();
							}
						}
					}
					
					// A cancel during expansion wins over a built playlist, so the result is
					// dropped and not stored.
					if (expander != null && expander.isCancelled())
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);						
						this.broadcastError(null, playListId);
					}
					else if (joinedPlaylist != null)
					{
						// Order: status EXPANDED, then AudioService, then the static playlist is
						// replaced and the broadcast sent, and only then the optional save.
						this.setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(joinedPlaylist);
						
						if (joinedPlaylist != null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(joinedPlaylist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, joinedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						
						/* save it too if necessary */
						if (saveAfterExpanding)
						{
							// savePlaylist then overwrites EXPANDED with SAVED or ERROR_SAVING, so
							// the persisted status ends with the save outcome.
							savePlaylist(joinedPlaylist, filename);
						}
					}
					else
					{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);						
						this.broadcastError(null, playListId);
					}
				}
				else
				{
					// Nothing is loaded to expand, so no playlist id can go into the error
					// broadcast.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			}
			else if (Shoutcastradio_1581528834_bccf26f0c7_PlaylistManager.ACTION_SAVE.equals(action))
			{
				this.setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the last load or expand left in the static field; if that is
				// null, the result is ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (Shoutcastradio_1581528834_bccf26f0c7_PlaylistManager.ACTION_CANCEL.equals(action))
			{
				/* no need to do anything, onStartCommand takes
				 * care of this
				 */
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread before the intent is queued, so a cancel reaches a load or
		// expand that is blocking the worker.
		if ((intent != null)
			&& Shoutcastradio_1581528834_bccf26f0c7_PlaylistManager.ACTION_CANCEL.equals(intent.getAction()))
		{
			// cancel any load, save or expand
			cancelled = true;
			if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null) expander.cancel();
			// stopSelf leads to onDestroy, which cancels again using the status-aware checks.
			this.stopSelf();
		}
		// The cancel intent is still queued, and onHandleIntent treats it as a no-op.
		return super.onStartCommand(intent, flags, startId);
	}
}

/*
 * Runs playlist work on the IntentService worker thread: onHandleIntent handles each queued intent
 * by its action, either loading a playlist file, expanding the current playlist from string-array
 * resources, or saving the current playlist. Each outcome is announced as a local broadcast whose
 * action starts with PREFIX. Progress is kept in the volatile status field and also committed to a
 * private SharedPreferences file, so the static getStatus and is…() helpers can read it from any
 * ContextWrapper without a reference to the service. The loaded or expanded playlist lives in a
 * static field that EXPAND and SAVE read, so a LOAD or EXPAND must succeed before either has
 * anything to work on. CANCEL is acted on in onStartCommand, on the calling thread, before it is
 * queued.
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

/**
	Loads, expands and saves Playlist objects in the background and reports the results
	through local broadcasts.
*/
public class Shoutcastradio_1581528836_47d988c5ff_PlaylistManager extends IntentService
{
	/**
	 * Name of the SharedPreferences file that holds the persisted status. It is the same text as
	 * PREFIX without the trailing dot.
	 */
	public static final String PREFS = "com.tellera.radio.elsalvador" + "." + //$NON-NLS-1$ //$NON-NLS-2$
		"Shoutcastradio_1581528836_47d988c5ff" + "." + "PlaylistManager"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Starts every action this service accepts and every broadcast it sends, through getPrefix().
	 * Receivers must match these exact strings.
	 */
	private static final String PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_47d988c5ff.PlaylistManager."; //$NON-NLS-1$
	// the extras use a shorter prefix than the actions and broadcasts
	private static final String EXTRA_PREFIX = "com.tellera.radio.elsalvador.PlaylistManager."; //$NON-NLS-1$
	/**
	 * Used both in request intents and in the outgoing PLAYLIST_LOADED, PLAYLIST_NOT_LOADED,
	 * PLAYLIST_SAVED and ERROR broadcasts.
	 */
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME"; //$NON-NLS-1$
	/**
	 * Private, so within this class only createLoadIntent sets it, always to 0. LOAD intents that
	 * lack it get the one-day default in onHandleIntent.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS"; //$NON-NLS-1$
	/**
	 * Holds PlaylistStatus.name() of the status at the moment a broadcast is sent, so receivers
	 * can tell which step ended the request.
	 */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS"; //$NON-NLS-1$
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID"; //$NON-NLS-1$
	/**
	 * The four ids below must name string-array resources. They are read with a default of 0 in
	 * EXPAND and passed straight to getStringArray.
	 */
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID"; //$NON-NLS-1$
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID"; //$NON-NLS-1$
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID"; //$NON-NLS-1$
	/**
	 * Has no effect when EXTRA_FILENAME is the empty string, because saveAfterExpanding is forced
	 * to false then.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING"; //$NON-NLS-1$

	private static final String ACTION_LOAD = PREFIX + "action.LOAD"; //$NON-NLS-1$
	private static final String ACTION_SAVE = PREFIX + "action.SAVE"; //$NON-NLS-1$
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL"; //$NON-NLS-1$
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND"; //$NON-NLS-1$

	/**
	 * Volatile because onStartCommand and onDestroy touch these from the main thread while
	 * onHandleIntent uses them on the worker thread. Each holds the latest instance and is
	 * replaced per load, save or expand.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL in onStartCommand and never reset within this service instance.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager localBroadcast;

	private static Playlist currentPlaylist;
	/**
	 * Starts at UNKNOWN for each new instance, while the persisted value keeps whatever an earlier
	 * instance last wrote.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/*package*/ static Intent createLoadIntent(final Context cx, final String filename)
	{
		// Explicit intent to this service. A max age of 0 makes loadPlaylist skip the age check
		// and accept a playlist with any timestamp.
		final Intent intent = new Intent(
			ACTION_LOAD,
			null,
			cx,
			Shoutcastradio_1581528836_47d988c5ff_PlaylistManager.class
			);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public Shoutcastradio_1581528836_47d988c5ff_PlaylistManager()
	{
		// The name given to IntentService names its worker thread.
		super("Shoutcastradio_1581528836_47d988c5ff_PlaylistManager"); //$NON-NLS-1$
	}

	private void setStatus(final PlaylistStatus newStatus)
	{
		// The in-memory copy is updated first, and broadcastError reads it. The persisted copy is
		// what the static helpers see.
		this.status = newStatus;
		saveStatus(STATUS, newStatus);
	}

	/*package*/ static PlaylistStatus getStatus(final ContextWrapper ctx)
	{
		// Returns UNKNOWN when nothing has been stored yet. valueOf throws
		// IllegalArgumentException if the stored text is not a PlaylistStatus constant name.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS))
		{
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getPrefix()
	{
		return PREFIX;
	}

	/**
	 * Key of the status entry inside the PREFS file.
	 */
	private static final String STATUS = "STATUS"; //$NON-NLS-1$

	/*package*/ static void setCurrentPlaylist(final Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	private void broadcastPlaylistSaved(final String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED"); //$NON-NLS-1$
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.localBroadcast.sendBroadcast(intent);
	}

	/**
	 * Filename and playlist id are added only when non-null, so receivers must handle either extra
	 * being absent.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(getPrefix() + "broadcast.ERROR"); //$NON-NLS-1$
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		this.localBroadcast.sendBroadcast(intent);
	}

	/**
	 * Stores the enum by name, and getStatus parses it back with valueOf, so renaming a
	 * PlaylistStatus constant makes older stored values unreadable. commit() writes synchronously
	 * on the worker thread.
	 */
	private void saveStatus(final String name, final PlaylistStatus status)
	{
		final SharedPreferences prefs = getSharedPreferences(Shoutcastradio_1581528836_47d988c5ff_PlaylistManager.PREFS, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString(name, status.name());
				edit.commit();
			}
		}
	}

	private void savePlaylist(Playlist playlist, final String filename)
	{
		// Fails at once with ERROR_SAVING when there is no current playlist (for example, SAVE
		// before any successful load) or when the filename is null or empty.
		if (playlist == null || filename == null || "".equals(filename)) //$NON-NLS-1$
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Kept in the field so onDestroy can see it, but onDestroy leaves the loader alone while
		// status is SAVING.
		this.loader = new Playlist.PlaylistLoader(playlist);
		if (this.loader == null)
		{
			return;
		}
		try
		{
			// Only IOException is caught here. Any other exception leaves status at SAVING and
			// propagates out of onHandleIntent.
			this.loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			return;
		}
		catch (final IOException ex)
		{
			ex.printStackTrace();
		}
		// Reached only when save throws an IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/*package*/ static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/*package*/ static boolean isExpanding(final ContextWrapper ctx)
	{
		return (getStatus(ctx) == PlaylistStatus.EXPANDING);
	}

	/*package*/ static boolean isLoadingOrExpanding(final ContextWrapper ctx)
	{
		PlaylistStatus status = getStatus(ctx);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/*package*/ static boolean isSavingOrExpanding(final ContextWrapper ctx)
	{
		PlaylistStatus status = getStatus(ctx);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns a playlist only when the load is neither cancelled nor failed and the age test
	 * passes. Otherwise it returns null, with status STALE, NOT_FOUND or ERROR_LOADING, or still
	 * LOADING when the loader was cancelled or failed without throwing.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
	{
		Playlist playlist = null;

		long timestamp = 0L;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null)
		{
			try
			{
				// Taken before load(), so time spent loading is not counted in the age. Example:
				// maxAge 86400000 and now − timestamp = 90000000 gives STALE. A timestamp after
				// now gives a negative age, which is also STALE.
				final long now = System.currentTimeMillis();
				this.loader.load(this, filename);
				if (!this.loader.isCancelled() && !this.loader.hasFailed())
				{
					timestamp = this.loader.timestamp;
					final long age = now - timestamp;
					// check its age if necessary
					if (maxAgeMillisecs > 0L &&
						(age < 0L || age > maxAgeMillisecs))
					{
						// playlist too old
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// create a new, loaded playlist
						playlist = this.loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent stores the playlist as
						// current and sends PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (final FileNotFoundException ex)
			{
				// Must stay before the IOException catch, since FileNotFoundException is a
				// subclass and would otherwise be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Every broadcast method dereferences this field. IntentService runs onCreate before any
		// onHandleIntent call.
		this.localBroadcast = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// cancel any pending and running tasks in the loader/expander threads

		if (this.status != PlaylistStatus.SAVING)
		{
			// A loader used for saving is not cancelled here, while the expander below is
			// cancelled in every status.
			if (this.loader != null &&
				(this.loader.isRunning() || this.loader.isPending()))
			{
				// The loader is cancelled by setting its state directly, whereas the expander has
				// a cancel() method.
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (this.expander != null &&
			(this.expander.isRunning() || this.expander.isPending()))
		{
			this.expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action))
		{
			/*
				in:		EXTRA_FILENAME (String)
						EXTRA_MAX_AGE_MILLISECS (long)
				out:	EXTRA_FILENAME (String)
						EXTRA_PLAYLIST_ID (String)		(if successful)
			*/
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// default maximum age is one day
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if (filename == null || "".equals(filename)) //$NON-NLS-1$
			{
				// error
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			// Cancellation wins even when a playlist was loaded, so it is not made current. The
			// expander checked here may be left over from an earlier EXPAND intent.
			if (this.cancelled ||
				(this.loader != null && this.loader.isCancelled()) ||
				(this.expander != null && this.expander.isCancelled()))
			{
				// cancelled
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null)
			{
				// playlist successfully loaded; notify receiver
				if (playlist != null)
				{
					final Intent i = new Intent();
					i.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED"); //$NON-NLS-1$
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// The playlist is stored before the broadcast, so a receiver that calls
					// getCurrentPlaylist sees the new one.
					Shoutcastradio_1581528836_47d988c5ff_PlaylistManager.setCurrentPlaylist(playlist);
					i.putExtra(EXTRA_FILENAME, filename);
					i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					this.localBroadcast.sendBroadcast(i);
				}
			}
			else
			{
				// playlist is not loaded; notify receiver
				final Intent i = new Intent();
				i.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED"); //$NON-NLS-1$
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// The status tells receivers why the load yielded nothing: STALE, NOT_FOUND,
				// ERROR_LOADING, or LOADING after a silent cancel or failure.
				i.putExtra(EXTRA_STATUS, this.status.name());
				i.putExtra(EXTRA_FILENAME, filename);
				this.localBroadcast.sendBroadcast(i);
			}
		}
		else if (ACTION_EXPAND.equals(action))
		{
			/*
				in:		EXTRA_FILES_RES_ID (int)
						EXTRA_TITLES_RES_ID (int)
						EXTRA_DESCRIPTIONS_RES_ID (int)
						EXTRA_TRACK_TYPES_RES_ID (int)
						EXTRA_FILENAME (String)
						EXTRA_SAVE_AFTER_EXPANDING (boolean)
				out:	EXTRA_PLAYLIST_ID (String)		(if successful)
			*/
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = null;
			boolean expanded = false;
			// Expands whatever playlist the last successful LOAD or EXPAND left in the static
			// field.
			final Playlist orig = Shoutcastradio_1581528836_47d988c5ff_PlaylistManager.getCurrentPlaylist();
			if (orig == null)
			{
				// nothing to expand
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String origId = orig.id;
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test when the boolean extra is true, and savePlaylist
			// then rejects it with ERROR_SAVING and an ERROR broadcast.
			final boolean saveAfterExpanding = !"".equals(filename) && //$NON-NLS-1$
				intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			// Checked once before work starts. A cancel that arrives during expansion is caught
			// afterwards through expander.isCancelled().
			if (this.cancelled)
			{
				// cancelled
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, orig.id);
				return;
			}
			else
			{
				final Resources res = getResources();
				if (res != null)
				{

					this.expander = new Playlist.PlaylistExpander(orig.id, orig.title);
					if (this.expander != null)
					{
						final String[] files = res.getStringArray(filesResId);
						final String[] titles = res.getStringArray(titlesResId);
						final String[] descriptions = res.getStringArray(descriptionsResId);
						final String[] trackTypes = res.getStringArray(trackTypesResId);
						// copy the playlist settings into the expander
						this.expander.tracks = orig.tracks;
						this.expander.description = orig.description;
						this.expander.author = orig.author;
						this.expander.category = orig.category;
						// expanded is true only when build() returns a non-null playlist.
						playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
						expanded = (playlist != null);
					}
				}
			}
			// A cancel during expansion discards the result, and the current playlist stays
			// unchanged.
			if (this.expander != null && this.expander.isCancelled())
			{
				// cancelled
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, origId);
				return;
			}
			if (expanded)
			{
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is told before the playlist becomes current and before
				// PLAYLIST_EXPANDED is sent.
				AudioService.onPlaylistExpanded(playlist);
				// playlist successfully expanded; notify receiver
				if (playlist != null)
				{
					final Intent i = new Intent();
					i.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED"); //$NON-NLS-1$
					i.addCategory(Intent.CATEGORY_DEFAULT);
					Shoutcastradio_1581528836_47d988c5ff_PlaylistManager.setCurrentPlaylist(playlist);
					i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					this.localBroadcast.sendBroadcast(i);
				}
				// now save it if requested
				if (saveAfterExpanding)
				{
					// Runs synchronously on the same worker thread, so status moves EXPANDED →
					// SAVING → SAVED or ERROR_SAVING, and PLAYLIST_SAVED follows
					// PLAYLIST_EXPANDED.
					savePlaylist(playlist, filename);
				}
			}
			else
			{
				// playlist is not expanded
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, origId);
			}
		}
		else if (ACTION_SAVE.equals(action))
		{
			/*
				in:		EXTRA_FILENAME (String)
				out:	EXTRA_FILENAME (String)		(if successful)
			*/
			setStatus(PlaylistStatus.SAVING);
			final Playlist pl = getCurrentPlaylist();
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// savePlaylist sets SAVING again itself, or replaces it with ERROR_SAVING for a null
			// playlist or filename.
			savePlaylist(pl, filename);
		}
		else if (ACTION_CANCEL.equals(action))
		{
			// do nothing
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL reaches a loader or
	 * expander that is still busy with an earlier intent.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				// cancel any pending and running tasks in the loader/expander threads
				this.cancelled = true;
				if (this.loader != null)
				{
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.expander != null)
				{
					this.expander.cancel();
				}
				// stop the service
				this.stopSelf();
			}
		}

		// The superclass queues the intent, CANCEL included, for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}

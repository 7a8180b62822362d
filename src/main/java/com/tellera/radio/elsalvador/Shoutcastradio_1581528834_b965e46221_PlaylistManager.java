/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reports each outcome through LocalBroadcastManager, and persists a PlaylistStatus in
 * SharedPreferences so that other components can poll it through readStatus, isLoading,
 * isExpanding and isSaving. A load reads a file through Playlist.PlaylistLoader and, unless the
 * file is older than the allowed age, makes the result the static current playlist. An expand
 * builds a new playlist from four string-array resources plus the current playlist's metadata, and
 * it can then save that playlist. A cancel intent is acted on in onStartCommand on the main
 * thread, so it can flag work that is already running.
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
 * An {@link IntentService} subclass for handling playlist loading,
 * expanding and saving requests on a serial worker thread.<br>
 * <br>
 * Provides direct access to data on the status of its subtasks, which always
 * run on the same background thread as this service.<br>
 * <br>
 * Broadcasts important status changes and errors with {@link LocalBroadcastManager}.
 */
public class Shoutcastradio_1581528834_b965e46221_PlaylistManager
        extends IntentService {

    /**
     * Serves both as the SharedPreferences file name for the status and as the prefix of every
     * action and broadcast string below.
     */
    private static String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_b965e46221.PlaylistManager";
    
    /** The key used for accessing the persisted playlist status in SharedPreferences */
    private static final String STATUS_KEY = "STATUS";
    
    /** Intent action for loading a playlist */
    public static final String ACTION_LOAD_PLAYLIST = PREFS_NAME + ".action.LOAD";

    /** Intent action for expanding a playlist */
    public static final String ACTION_EXPAND_PLAYLIST = PREFS_NAME + ".action.EXPAND";
    
    /** Intent action for saving a playlist */
    public static final String ACTION_SAVE_PLAYLIST = PREFS_NAME + ".action.SAVE";
    
    /** Intent action for cancelling a task */
    public static final String ACTION_CANCEL = PREFS_NAME + ".action.CANCEL";

    /**
     * Carries the filename and the loaded playlist's id.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = PREFS_NAME
            + ".broadcast.PLAYLIST_LOADED";

    /**
     * Sent when a load ends without a playlist and without a cancel; it carries the status left by
     * loadPlaylist (for example STALE or NOT_FOUND) and the filename.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFS_NAME
            + ".broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Carries the id of the newly built playlist.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = PREFS_NAME
            + ".broadcast.PLAYLIST_EXPANDED";
    
    public static final String BROADCAST_PLAYLIST_SAVED = PREFS_NAME
            + ".broadcast.PLAYLIST_SAVED";

    /**
     * Carries the status name at the time it is sent, plus the filename or source playlist id when
     * they are known.
     */
    public static final String BROADCAST_ERROR = PREFS_NAME
            + ".broadcast.ERROR";
    
    private static final String EXTRA_PLAYLIST_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";

    private static final String EXTRA_FILES_ARRAY_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_ARRAY_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_ARRAY_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_ARRAY_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * A long in milliseconds; onHandleIntent uses 86400000 when it is absent, and 0 or less
     * disables the age check.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_PLAYLIST_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
    
	/**
	 * The fields below are volatile because onStartCommand writes storage, expander and cancelled
	 * on the main thread while onHandleIntent reads them on the worker thread; each load and each
	 * save replaces storage.
	 */
	private volatile Playlist.PlaylistLoader storage;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only in onStartCommand; both the load and the expand branches check it.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so the static accessors can reach it; it is set after a successful load or expand, or
	 * by setCurrentPlaylist, and it is the input to expand and save.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1581528834_b965e46221_PlaylistManager() {
		super("Shoutcastradio_1581528834_b965e46221_PlaylistManager");
	}
	
	/**
	 * Builds an explicit load intent; a max age of 0 makes loadPlaylist skip the staleness check,
	 * so any readable file is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
	    final Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context,
	            Shoutcastradio_1581528834_b965e46221_PlaylistManager.class);
	    intent.putExtra(EXTRA_PLAYLIST_FILENAME,
	            filename);
	    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
	    return intent;
	}

	/**
	 * The time is taken before load runs, and the age is measured against the timestamp the loader
	 * reports. For example, with timestamp 1000, now 5000 and maxAge 3000 the age is 4000, so the
	 * status becomes STALE and null is returned. A negative age, meaning a timestamp after now, is
	 * also stale. If the loader reports cancelled or failed, null comes back and the status stays
	 * whatever the caller last set. FileNotFoundException must be caught before IOException
	 * because it is a subclass.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist p = null;
		storage = new Playlist.PlaylistLoader();
		if (storage != null)
			try {
				final long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.hasFailed()) { 
					final long age = now - storage.timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
					    setStatus(PlaylistStatus.STALE);
					    return p;
					}
					// AudioService is told about the playlist here, before onHandleIntent stores
					// it and broadcasts.
					p = storage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(p);
				}
			} catch (final FileNotFoundException fnfe) {
			    setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		return p;
	}
	
	public static String getPrefsName() {
	    return PREFS_NAME + ".";
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet. Because putStatus stores name(), the
	 * value maps back through valueOf; an unknown string would make valueOf throw. It needs only a
	 * ContextWrapper, so it works without a running service.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
	    PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = cw
                    .getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY))
            result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY,
                    PlaylistStatus.UNKNOWN.name()));
        return result;
	}
	
	static void setCurrentPlaylist(Playlist p) {
	    Shoutcastradio_1581528834_b965e46221_PlaylistManager.currentPlaylist = p;
	}
	
	/**
	 * A null playlist or a null or empty filename goes straight to ERROR_SAVING. Otherwise the
	 * status is set to SAVING before storage is replaced, which tells onDestroy not to cancel the
	 * save. An IOException falls through to the shared error tail at the end.
	 */
	private void savePlaylist(Playlist p, String filename) {
	    if (p == null || filename == null || "".equals(filename)) {
	        setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
	    }
	    else {
	        setStatus(PlaylistStatus.SAVING);
	        storage = new Playlist.PlaylistLoader(p);
	        if (storage == null)
	            return;
	        try {
	            storage.save(this, filename);
	            setStatus(PlaylistStatus.SAVED);
	            broadcastPlaylistSaved(filename);
	            return;
	        } catch (final IOException e) {
	            e.printStackTrace();
	        }
	    }
	    setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
	}
	
	/**
	 * The field is updated first because the broadcasts read status.name(). commit() writes
	 * synchronously, so the persisted copy has changed by the time this returns.
	 */
	private void setStatus(PlaylistStatus status) {
	    this.status  = status;
	    putStatus(STATUS_KEY, status);
	}
	
    private void broadcastPlaylistSaved(String filename) {
        final Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    private void putStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = null;
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reports the current status, so callers must call setStatus before this.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
        if (filename != null)
            i.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        if (playlistId != null)
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(i);
    }
	
    /**
     * Provides direct access to the current playlist.
     * @return {@link Playlist}
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * @param cw A {@link ContextWrapper} for reading SharedPreferences
     * @return <tt>True</tt> if there is a currently active expansion task.
     */
    static boolean isExpanding(ContextWrapper cw) {
        // These checks read the persisted status, not the field, so they reflect the last state
        // written even when no service instance is at hand.
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * @param cw A {@link ContextWrapper} for reading SharedPreferences
     * @return <tt>True</tt> if there is a currently active load or expansion task<br>
     * (NOTE: <tt>True</tt> whenever {@link #isExpanding(ContextWrapper)} returns <tt>True</tt>)
     */
    static boolean isLoading(ContextWrapper cw) {
        PlaylistStatus s = readStatus(cw);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }
    
    /**
     * @param cw A {@link ContextWrapper} for reading SharedPreferences
     * @return <tt>True</tt> if there is a currently active save or expansion task<br>
     * (NOTE: <tt>True</tt> whenever {@link #isExpanding(ContextWrapper)} returns <tt>True</tt>)
     */
    static boolean isSaving(ContextWrapper cw) {
        PlaylistStatus s = readStatus(cw);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

	@Override
	public void onCreate() {
	    super.onCreate();
	    // Must be set before any onHandleIntent call, since every branch there broadcasts.
	    broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override 
	public void onDestroy() {
	    // A loader still running or pending is marked cancelled unless a save is in progress; an
	    // active expander is cancelled as well.
	    if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() 
	            || storage.isPending()))
	        storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    if (expander != null
	            && (expander.isRunning() || expander.isPending()))
	        expander.cancel();
	    super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	    if (intent != null) {
	        final String action = intent.getAction();
	        // The status becomes LOADING before validation, so a missing or empty filename moves
	        // it from LOADING to ERROR_LOADING.
	        if (ACTION_LOAD_PLAYLIST.equals(action)) {
	            setStatus(PlaylistStatus.LOADING);
	            final String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
	            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
	                    86400000L);
	            if (filename != null && !"".equals(filename)) {
        	        final Playlist p = loadPlaylist(filename, maxAge);
        	        // Cancellation is checked before success, so a load that was cancelled reports
        	        // CANCELLED_LOADING even if a playlist came back.
        	        if (cancelled || (storage != null && storage.isCancelled())
        	                || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
        	            broadcastError(filename, null);
        	        }
        	        else if (p != null) {
        	            if (p != null) {
        	                final Intent i = new Intent();
        	                i.setAction(BROADCAST_PLAYLIST_LOADED);
        	                i.addCategory(Intent.CATEGORY_DEFAULT);
        	                Shoutcastradio_1581528834_b965e46221_PlaylistManager.currentPlaylist = p;
        	                i.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        	                i.putExtra(EXTRA_PLAYLIST_ID, p.id);
        	                broadcastManager.sendBroadcast(i);
        	            }
        	        }
        	        else {
            	          final Intent i = new Intent();
                          i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            	          i.addCategory(Intent.CATEGORY_DEFAULT);
            	          i.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
            	          i.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
            	          broadcastManager.sendBroadcast(i);
        	        }
	            }
	            else {
	                setStatus(PlaylistStatus.ERROR_LOADING);
	                broadcastError(filename, null);
	            }
	        }
	        else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                // With no current playlist there is nothing to expand, so the request ends at
                // ERROR_EXPANDING with no ids attached.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist current = currentPlaylist;
	            if (current != null) {
	                final String srcId = current.id;
    	            // Each resource id defaults to 0 when the extra is absent.
    	            final int filesResourceId = intent.getIntExtra(EXTRA_FILES_ARRAY_RES_ID, 0);
    	            final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_ARRAY_RES_ID, 0);
    	            final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_ARRAY_RES_ID, 0);
    	            final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_ARRAY_RES_ID, 0);
    	            final String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
    	            // A null filename passes this check, because "".equals(null) is false;
    	            // savePlaylist then rejects it with ERROR_SAVING.
    	            final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
    	            final Playlist p;
    	            // A cancel that came in earlier stops the expand before any resources are
    	            // read.
    	            if (cancelled) {
    	                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        p = null;
                        return;
    	            }
    	            else if (current != null) {
    	                final Resources res = getResources();
    	                if (res != null) {
                            expander = new Playlist.PlaylistExpander(current.id, 
                                    current.title);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResourceId);
                                final String[] titles = res.getStringArray(titlesResourceId);
                                final String[] descriptions = res.getStringArray(descriptionsResourceId);
                                final String[] trackTypes = res.getStringArray(trackTypesResourceId);
                                // The new playlist inherits category, author, description and
                                // cover image from the current one; only the tracks come from the
                                // resource arrays.
                                expander.category = current.category;
                                expander.author = current.author;
                                expander.description = current.description;
                                expander.coverImage = current.coverImage;
                                p = expander.expand(files, titles, descriptions,
                                        trackTypes).build();
                            }
                            else
                                p = null;
    	                }
    	                else
    	                    p = null;
    	            }
    	            else
    	                p = null;
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, srcId);
                    }
                    else if (p != null) {
                        // The order is: set the status, notify AudioService, replace
                        // currentPlaylist, broadcast, then save the new playlist if requested.
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist.
                        AudioService.onPlaylistExpanded(p);
                        if (p != null) {
                            final Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            Shoutcastradio_1581528834_b965e46221_PlaylistManager.currentPlaylist = p;
                            i.putExtra(EXTRA_PLAYLIST_ID, p.id);
                            broadcastManager.sendBroadcast(i);
                        }
                        if (save)
                            savePlaylist(p, filename);
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, srcId);
                    }
	            }
	            else {
	                setStatus(PlaylistStatus.ERROR_EXPANDING);
	                broadcastError(null, null);
	            }
	        }
	        else if (ACTION_SAVE_PLAYLIST.equals(action)) {
	            // Saves whatever currentPlaylist holds at this moment, which may be a playlist
	            // from an earlier load or expand.
	            setStatus(PlaylistStatus.SAVING);
	            savePlaylist(currentPlaylist,
	                    intent.getStringExtra(EXTRA_PLAYLIST_FILENAME));
	        }
	        else if (ACTION_CANCEL.equals(action)) {
	            // cancelling is handled in onStartCommand
	        }
	    }
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	    // This runs on the main thread when the intent arrives, so it can reach a task that is
	    // already running on the worker thread. The cancel intent is still passed to super and
	    // queued; onHandleIntent treats it as a no-op.
	    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
	        cancelled = true;
	        if (storage != null)
	            storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        if (expander != null)
	            expander.cancel();
	        stopSelf();
	    }
        return super.onStartCommand(intent, flags, startId);
    }

}

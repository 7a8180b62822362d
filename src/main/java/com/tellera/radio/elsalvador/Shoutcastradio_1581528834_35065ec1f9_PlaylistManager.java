/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread: LOAD reads a stored
 * playlist through a Playlist.PlaylistLoader and keeps it if it is fresh enough, EXPAND builds a
 * new playlist from four string-array resources on top of the current one, and SAVE writes the
 * current playlist to a file. Each step records a PlaylistStatus both in the instance field and in
 * private shared preferences, so other components can poll it through the static readStatus
 * helpers. Results go out as local broadcasts that carry the filename, the playlist id or the
 * status name. The loaded or expanded playlist is held in a static field shared across instances,
 * so EXPAND and SAVE depend on an earlier LOAD or EXPAND having set it. CANCEL is caught in
 * onStartCommand, before the intent is queued, so it can flag a job that is already running.
 */
package com.tellera.radio.elsalvador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581528834_35065ec1f9_PlaylistManager extends IntentService
{
    /**
     * Set in onCreate; every broadcast helper sends through it, so it must exist before any intent
     * is handled.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Holds the loader of the current load or save job; volatile because onStartCommand and
     * onDestroy run on the main thread and touch it while onHandleIntent runs on the worker
     * thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Holds the expander of the current EXPAND job so the main-thread cancel paths can reach it
     * while it runs.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and not cleared anywhere in this class; LOAD checks it after loading
     * and EXPAND checks it before expanding.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the latest status; setStatus keeps it in step with the stored preference,
     * and the error and not-loaded broadcasts report its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives the service instance that set it; LOAD and EXPAND replace it, EXPAND
     * and SAVE read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Returns the common prefix that the ACTION_ and BROADCAST_ constants start with; the EXTRA_
     * keys use a shorter prefix and do not start with it.
     */
    public static String getActionPrefix()
    {
        return "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_35065ec1f9.PlaylistManager.";
    }

    /**
     * IntentService needs a name for its worker thread; the simple class name is used.
     */
    public Shoutcastradio_1581528834_35065ec1f9_PlaylistManager()
    {
        super(Shoutcastradio_1581528834_35065ec1f9_PlaylistManager.class.getSimpleName());
    }

    // Reads the last status stored in the shared preferences.

    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        // Falls back to UNKNOWN when nothing has been stored yet; stored values come from
        // setStatus via name(), so valueOf maps them back to the same constant.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Same preference file and mode as saveStatus, so this static reader sees what any
        // instance wrote.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_35065ec1f9.PlaylistManager", Context.MODE_PRIVATE);

        if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
        {
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so during an expand both checks
     * return true.
     */
    static boolean isLoading(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * The loader is not flagged while status is SAVING, so a save in progress can finish; a
     * pending or running expander is cancelled whatever the status.
     */
    @Override
    public void onDestroy()
    {
        // If the loading operation is running, cancel.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null && (loader.isPending() || loader.isRunning()))
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // If the expanding operation is running, cancel.
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Null intents are ignored.
        if (intent == null) return;

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action))
        {
            // LOADING is stored before the filename is checked, so pollers see the job start even
            // if it fails at once.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra, the limit is 86400000 ms, that is 24 hours; createLoadIntent
            // passes 0, which loadPlaylist treats as no age limit.
            long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

            // An empty or missing filename ends the job with ERROR_LOADING; when the filename is
            // null the error broadcast carries no filename extra.
            if (filename == null || "".equals(filename))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // loadPlaylist returns a playlist only in its FRESH branch; if the loader was
            // cancelled or failed, status stays LOADING and null comes back.
            Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

            // Cancellation wins over any result: a playlist that did load is dropped and
            // CANCELLED_LOADING is reported instead.
            if (cancelled || (loader != null && loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            else if (playlist != null)
            {
                if (playlist != null)
                {
                    Intent playlistLoadedIntent = new Intent();
                    playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored as current before the broadcast goes out, so receivers can fetch it
                    // at once with getCurrentPlaylist.
                    setCurrentPlaylist(playlist);
                    playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(playlistLoadedIntent);
                }

                return;
            }
            else
            {
                // Reached for STALE, NOT_FOUND, ERROR_LOADING or a failed load that left LOADING;
                // the status name lets receivers tell these apart.
                Intent playlistNotLoadedIntent = new Intent();
                playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                return;
            }
        }
        else if (ACTION_EXPAND.equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = getCurrentPlaylist();

            // Needs an earlier LOAD or EXPAND in this process to have set the static current
            // playlist.
            if (playlist == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Kept before expanding so the error broadcasts below name the playlist that was being
            // expanded.
            String previousPlaylistId = playlist.id;
            // Resource ids of the four string arrays read in expandPlaylist; each defaults to 0
            // when the extra is absent.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving needs the flag and a filename that is not empty; a null filename passes this
            // test and savePlaylist then ends with ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist p;

            // A CANCEL that arrived before this point skips the expansion entirely.
            if (cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                p = null;
                return;
            }
            else
            {
                p = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
            }

            // Checked after expanding because a cancel from onStartCommand can land while expand
            // runs on this thread; the built playlist is then discarded.
            if (this.expander != null && this.expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, previousPlaylistId);
                return;
            }
            else if (p != null)
            {
                // EXPANDED is stored before AudioService is notified and before the broadcast is
                // sent.
                setStatus(PlaylistStatus.EXPANDED);
                // This receives the expanded playlist p.
                AudioService.onPlaylistExpanded(p);

                if (p != null)
                {
                    Intent playlistExpandedIntent = new Intent();
                    playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaces the current playlist, so a later SAVE writes the expanded one.
                    setCurrentPlaylist(p);
                    playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
                    broadcastManager.sendBroadcast(playlistExpandedIntent);
                }

                if (saveAfterExpanding)
                {
                    // savePlaylist moves status on to SAVING and then SAVED or ERROR_SAVING, and
                    // sends its own broadcast.
                    savePlaylist(p, filename);
                }
            }
            else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, previousPlaylistId);
                return;
            }
        }
        else if (ACTION_SAVE.equals(action))
        {
            // SAVING is set here and again inside savePlaylist; a null current playlist or
            // filename ends in ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            return;
        }
        else if (ACTION_CANCEL.equals(action))
        {
            // Cancellation is handled in onStartCommand.
        }
    }

    /**
     * Runs on the main thread for each startService call before the intent is queued, which lets
     * CANCEL reach a job already running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action))
            {
                // Mark as cancelled.
                cancelled = true;

                // Cancel the loader and the expander if present.
                if (loader != null)
                {
                    // Flags whichever job holds the loader, which can be a load or a save, since
                    // savePlaylist also stores its loader in this field.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                // Asks the system to stop the service, which leads to onDestroy; the CANCEL intent
                // is still handed to super below and reaches onHandleIntent, where it does
                // nothing.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates a new loader for each call and keeps it in the field so the cancel paths can reach
     * it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds)
    {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {
                // Taken before load, so the age is measured from when loading began.
                long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    // Example: a timestamp 1000 ms before now under the 86400000 ms default is
                    // fresh; a timestamp after now gives a negative age and counts as stale unless
                    // the limit is 0 or less.
                    long plstAge = now - loader.timestamp;

                    // Return the Playlist loaded only if it is fresh enough.
                    // If not, set the status accordingly.

                    if (maxAgeMilliseconds <= 0 || (plstAge >= 0 && plstAge <= maxAgeMilliseconds))
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent checks for cancellation, so
                        // it can receive a playlist that is then reported as cancelled.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // A missing file gets its own NOT_FOUND status; other I/O failures fall to the
                // IOException branch.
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

    /**
     * Written by LOAD and EXPAND; the static field is shared by every instance and any caller in
     * the package.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        Shoutcastradio_1581528834_35065ec1f9_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Writes through a loader built around the playlist and kept in the loader field, so CANCEL
     * can flag it while onDestroy leaves it alone during SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);

        if (loader == null)
        {
            return;
        }

        try
        {
            loader.save(this, filename);
            // SAVED is stored before the broadcast so a receiver that calls readStatus sees it.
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

    /**
     * Returns null when the source playlist or Resources is missing; otherwise the result keeps
     * the source id and title and copies its cover image, description, author and category.
     */
    private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId)
    {
        Playlist.PlaylistExpander task;
        Playlist p = null;

        if (playlist == null) return null;

        Resources resources = getResources();

        if (resources == null) return null;

        // Stored in the field before expanding so onStartCommand or onDestroy can cancel it
        // mid-run.
        expander = task = new Playlist.PlaylistExpander(playlist.id, playlist.title);

        if (task != null)
        {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);

            task.coverImage = playlist.coverImage;
            task.description = playlist.description;
            task.author = playlist.author;
            task.category = playlist.category;
            p = task.expand(files, titles, descriptions, trackTypes).build();
        }

        return p;
    }

    /**
     * Each status change goes through here, keeping the field and the stored preference in step.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus value)
    {
        SharedPreferences sharedPreferences = getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_35065ec1f9.PlaylistManager", Context.MODE_PRIVATE);

        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit writes synchronously, so readStatus elsewhere sees the new value once
                // setStatus returns; the jobs that call it run on the worker thread.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String name)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, name);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sends the current status name, plus the filename and playlist id only when they are not
     * null, so receivers must test which extras are present.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Actions handled by onHandleIntent; they are private, and of the four only LOAD has a factory
     * here.
     */
    private static final String ACTION_LOAD = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_35065ec1f9.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_35065ec1f9.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_35065ec1f9.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_35065ec1f9.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_35065ec1f9.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_35065ec1f9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_35065ec1f9.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_35065ec1f9.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_35065ec1f9.PlaylistManager.broadcast.ERROR";

    /**
     * EXTRA_STATUS and EXTRA_PLAYLIST_ID are public because receivers read them from the
     * broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Sets a max age of 0, which turns off the freshness check, so any stored playlist that loads
     * is accepted.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528834_35065ec1f9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
}

/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome through local broadcasts. LOAD reads a file through a PlaylistLoader and accepts it
 * only if its timestamp is within the requested age. EXPAND builds a new playlist from the static
 * current playlist plus four string-array resources, and SAVE writes the current playlist to a
 * file. Every step records a PlaylistStatus both in a field and in private SharedPreferences, so
 * static helpers such as isExpanding can check progress from any context. A CANCEL request sets a
 * flag and cancels the active loader or expander, and the handlers check for that after their work
 * finishes.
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

public class Shoutcastradio_1581528837_fc6caabc70_PlaylistManager extends IntentService
{
    // Prefix of the actions and broadcasts of this service
    private static final String PLAYLIST_MANAGER_PACKAGE = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_fc6caabc70.PlaylistManager.";
    // Prefix of the intent extras
    private static final String EXTRA_PREFIX = "com.tellera.radio.elsalvador.PlaylistManager.";

    /**
     * Playlist most recently loaded, expanded or set through setCurrentPlaylist. It is static so
     * it outlives each service instance, and it is the input for EXPAND and SAVE requests, which
     * therefore need an earlier load or setCurrentPlaylist call.
     */
    private static Playlist lastPlaylist = null;

    private static String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528837_fc6caabc70.PlaylistManager";
    private static String STATUS_KEY = "STATUS";

    /**
     * Latest status of this instance. sendError and the not-loaded broadcast copy its name, so set
     * it through setStatus before sending. It is volatile because onStartCommand and onDestroy run
     * on the main thread while onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status;
    /**
     * The loader and expander currently in use are kept in fields so that a CANCEL handled on the
     * main thread can reach work running on the worker thread.
     */
    private volatile Playlist.PlaylistLoader fileLoader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a CANCEL request; LOAD and EXPAND check it to report a cancelled outcome.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager = null;

    public Shoutcastradio_1581528837_fc6caabc70_PlaylistManager()
    {
        super("Shoutcastradio_1581528837_fc6caabc70_PlaylistManager");

        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds a LOAD request for the given file with a maximum age of 0, which loadPlaylist treats
     * as no age limit, so the file is accepted however old it is.
     */
    static Intent createLoadIntent(Context packageContext, String filename)
    {
        Intent intent = new Intent(PLAYLIST_MANAGER_PACKAGE + "action.LOAD", null, packageContext, Shoutcastradio_1581528837_fc6caabc70_PlaylistManager.class);
        intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
        intent.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 0l);
        return(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Obtained here and not in the constructor because the service's context is attached only
        // after construction.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();

            if ((PLAYLIST_MANAGER_PACKAGE + "action.LOAD").equals(action))
            {
                // Status goes to LOADING before any check so that isLoadingOrExpanding reports
                // true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
                // defaults to one day
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS",
                    86400000L);

                // A missing or empty filename fails at once with ERROR_LOADING, without touching
                // any file.
                if ((filename == null) || ("".equals(filename)))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked after loading finishes, so a cancelled load reports
                    // CANCELLED_LOADING even if a playlist came back, and that playlist is not
                    // broadcast.
                    if (cancelled || ((fileLoader != null) && fileLoader.isCancelled()) || ((expander != null) && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(filename, null);

                        return;
                    }

                    if (playlist != null)
                    {
                        sendPlaylistLoaded(playlist, filename);
                    }
                    else
                    {
                        // A null playlist here carries the status loadPlaylist left. That is STALE
                        // when the file is older than the maximum age, NOT_FOUND or ERROR_LOADING
                        // after an exception, or still LOADING if the loader failed without
                        // throwing.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_MANAGER_PACKAGE + "broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
                        broadcastIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }

                return;
            }

            if ((PLAYLIST_MANAGER_PACKAGE + "action.EXPAND").equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always starts from the static current playlist. With none set, the
                // request ends in ERROR_EXPANDING and the error carries neither a filename nor an
                // id.
                Playlist originalPlaylist = lastPlaylist;
                Playlist expandedPlaylist = null;

                if (originalPlaylist != null)
                {
                    String originalPlaylistId = originalPlaylist.id;
                    Resources resources = getResources();
                    // Each resource id defaults to 0 when its extra is absent, and all four arrays
                    // are read from the ids passed in the request.
                    int filesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
                    // Saving is skipped when the filename is empty. A null filename with the flag
                    // set still reaches savePlaylist and ends in ERROR_SAVING.
                    boolean saveAfterExpanding = ("".equals(filename)) ?
                        false :
                        (intent.getBooleanExtra(EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING", false));

                    // Checked before the expander is built, so a CANCEL that arrived while this
                    // request waited in the queue stops it early.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, originalPlaylistId);
                        return;
                    }
                    else if (resources != null)
                    {
                        expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);

                        if (expander != null)
                        {
                            String[] localFiles = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            expander.description = originalPlaylist.description;
                            expander.category = originalPlaylist.category;
                            expander.author = originalPlaylist.author;
                            expander.coverImage = originalPlaylist.coverImage;
                            expandedPlaylist = expander.expand(localFiles, titles, descriptions, trackTypes).build();
                        }
                    }

                    // A cancel that reached the expander while expand ran is reported as
                    // CANCELLED_EXPANDING, and the built playlist is discarded.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, originalPlaylistId);

                        return;
                    }

                    if (expandedPlaylist != null)
                    {
                        // AudioService gets the expanded playlist. sendPlaylistExpanded then makes
                        // it current.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        sendPlaylistExpanded(expandedPlaylist);

                        // Saving happens after the broadcast, so the status moves on from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendError(null, originalPlaylistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                }

                return;
            }

            if ((PLAYLIST_MANAGER_PACKAGE + "action.SAVE").equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // Saves the static current playlist, so a LOAD, EXPAND or setCurrentPlaylist must
                // come first; otherwise the save fails with ERROR_SAVING.
                savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME"));

                return;
            }
            // The CANCEL intent still reaches this queue after onStartCommand has acted on it, so
            // nothing is left to do here.
            if ((PLAYLIST_MANAGER_PACKAGE + "action.CANCEL").equals(action))
            {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // A loader used for saving is left alone so that a write in progress is not marked
        // cancelled. Only a loader that is still running or pending is flagged.
        if ((status != PlaylistStatus.SAVING) && (fileLoader != null) &&
            (fileLoader.isRunning() || fileLoader.isPending()))
        {
            fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expander != null) && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued. A CANCEL therefore takes effect while
     * an earlier request is still being handled on the worker thread, instead of waiting behind
     * it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();

            if ((PLAYLIST_MANAGER_PACKAGE + "action.CANCEL").equals(action))
            {
                cancelled = true;

                if (fileLoader != null)
                {
                    fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                // The CANCEL intent is still passed to super.onStartCommand below, which queues it
                // like any other request.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    static boolean isExpanding(ContextWrapper packageContext)
    {
        PlaylistStatus status = readStatus(packageContext);

        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Status comes from shared preferences, not a live instance, so it can be read from any
     * context while the service is idle or gone. It is UNKNOWN when nothing was ever stored.
     * saveStatus writes enum names, which valueOf maps back.
     */
    static PlaylistStatus readStatus(ContextWrapper packageContext)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = packageContext.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if ((prefs != null) && prefs.contains(STATUS_KEY))
        {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, "UNKNOWN"));
        }

        return(status);
    }

    static boolean isLoadingOrExpanding(ContextWrapper packageContext)
    {
        PlaylistStatus status = readStatus(packageContext);

        return ((status == PlaylistStatus.LOADING) ||
            (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper packageContext)
    {
        PlaylistStatus status = readStatus(packageContext);

        return ((status == PlaylistStatus.SAVING) ||
            (status == PlaylistStatus.EXPANDING));
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        lastPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist()
    {
        return(lastPlaylist);
    }

    /**
     * Each change is committed synchronously, so readStatus in another component sees it once this
     * method returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    public static String getPackagePrefix()
    {
        return(PLAYLIST_MANAGER_PACKAGE);
    }

    private void saveStatus(String tag, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString(tag, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Age is the time captured before loading minus the loader's timestamp. With maxAgeMillisecs
     * 86400000 and a file stamped 3 hours (10800000 ms) earlier, the playlist is FRESH. At 25
     * hours it is STALE and null is returned. A timestamp later than now also counts as STALE,
     * while a maxAgeMillisecs of 0 or less accepts any age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        long millisecsSinceLastDownload;

        fileLoader = new Playlist.PlaylistLoader();

        if (fileLoader != null)
        {
            try
            {
                long now = System.currentTimeMillis();

                fileLoader.load(this, filename);

                if (!fileLoader.isCancelled() && !fileLoader.hasFailed())
                {
                    millisecsSinceLastDownload = now - fileLoader.timestamp;

                    if ((maxAgeMillisecs <= 0) || ((millisecsSinceLastDownload >= 0) &&
                        (millisecsSinceLastDownload <= maxAgeMillisecs)))
                    {
                        // AudioService is told about the playlist here, before the caller checks
                        // for cancellation or broadcasts it.
                        playlist = fileLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException fnf)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe)
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                ioe.printStackTrace();
            }
        }

        return(playlist);
    }

    /**
     * Besides broadcasting, this makes the loaded playlist the static current one used by later
     * EXPAND and SAVE requests; a null playlist sends nothing.
     */
    private void sendPlaylistLoaded(Playlist playlist, String filename)
    {
        String action, category, playlistId;

        if (playlist != null)
        {
            Intent intent = new Intent();
            action = PLAYLIST_MANAGER_PACKAGE + "broadcast.PLAYLIST_LOADED";
            category = Intent.CATEGORY_DEFAULT;
            playlistId = playlist.id;
            intent.setAction(action);
            intent.addCategory(category);
            lastPlaylist = playlist;
            intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
            intent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlistId);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Fails with ERROR_SAVING and an error broadcast when there is no playlist or no filename.
     * Otherwise it writes through a new loader wrapping the playlist, which onDestroy leaves
     * running because the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist == null) || (filename == null) || ("".equals(filename)))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            fileLoader = new Playlist.PlaylistLoader(playlist);

            if (fileLoader == null)
            {
                return;
            }

            try
            {
                fileLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSaved(filename);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);

                sendError(filename, null);
            }
        }
    }

    private void sendPlaylistSaved(String filename)
    {
        String action = PLAYLIST_MANAGER_PACKAGE + "broadcast.PLAYLIST_SAVED";
        String category = Intent.CATEGORY_DEFAULT;
        Intent intent = new Intent();

        intent.setAction(action);
        intent.addCategory(category);
        intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Also replaces the static current playlist with the expanded one, so a later EXPAND or SAVE
     * works on this result.
     */
    private void sendPlaylistExpanded(Playlist expandedPlaylist)
    {
        String action = PLAYLIST_MANAGER_PACKAGE + "broadcast.PLAYLIST_EXPANDED";
        String category, playlistId;
        Intent intent;

        if (expandedPlaylist != null)
        {
            intent = new Intent();
            category = Intent.CATEGORY_DEFAULT;
            playlistId = expandedPlaylist.id;
            intent.setAction(action);
            intent.addCategory(category);
            lastPlaylist = expandedPlaylist;
            intent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlistId);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Reports the current status name together with whichever of filename and playlist id is
     * known. Null values are left out of the intent, not sent as empty extras.
     */
    private void sendError(String filename, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_MANAGER_PACKAGE + "broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());

        if (filename != null)
        {
            broadcastIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME",
                filename);
        }

        if (playlistId != null)
        {
            broadcastIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID",
                playlistId);
        }

        broadcastManager.sendBroadcast(broadcastIntent);
    }
}

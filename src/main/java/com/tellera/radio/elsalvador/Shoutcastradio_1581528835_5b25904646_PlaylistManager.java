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
 * An {@link IntentService} subclass for handling playlist-related operations:
 * LOAD, EXPAND, SAVE and CANCEL.
 * Incoming LOAD intents load a playlist file and broadcast a PLAYLIST_LOADED
 * when loading succeeds or PLAYLIST_NOT_LOADED otherwise.
 * EXPAND intents build an expanded playlist from the current playlist and the
 * given string-array resources, and broadcast PLAYLIST_EXPANDED on success.
 * SAVE intents write the playlist owned by the service to a given file.
 * CANCEL intents are handled in onStartCommand().
 * The current status is also persisted in shared preferences, so that other
 * components can read it with readStatus().
 */
public class Shoutcastradio_1581528835_5b25904646_PlaylistManager extends IntentService {
    // Actions supported by this service:
    private static final String ACTION_LOAD =
        "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_5b25904646.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
        "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_5b25904646.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
        "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_5b25904646.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
        "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_5b25904646.PlaylistManager.action.CANCEL";

    // Broadcasts sent by this service:
    public static final String BROADCAST_PLAYLIST_LOADED =
        "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_5b25904646.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_5b25904646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
        "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_5b25904646.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_5b25904646.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
        "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_5b25904646.PlaylistManager.broadcast.ERROR";

    // Parameters defined for intents incoming to this service:
    private static final String EXTRA_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Other parameters passed into various broadcast messages:
    private static final String EXTRA_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // The loader (also used for saving) and the expander of the running
    // operation, kept so that they can be cancelled.
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    // Set when a CANCEL intent arrives; checked by the running operations.
    private volatile boolean cancelled;

    // Tracks the state of the service's operations:
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Sends the local broadcasts of this service.
    private LocalBroadcastManager broadcaster;

    // The most recently loaded or expanded playlist:
    private static Playlist lastPlaylist;

    /**
     * Matches the leading part of every ACTION_ and BROADCAST_ name above, but not of the EXTRA_
     * keys, which use a shorter prefix.
     */
    public static String getPrefix() {
        return "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_5b25904646.PlaylistManager.";
    }

    /**
     * The playlist is static, so it outlives this service instance and is shared with any caller
     * in the process.
     */
    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    /**
     * These read the persisted status, not the field, so other components can call them without a
     * service instance. They see only the last committed value.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return ((s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return ((s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING));
    }

    public Shoutcastradio_1581528835_5b25904646_PlaylistManager() {
        super("Shoutcastradio_1581528835_5b25904646_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * While SAVING, the loader is left alone so the file write can finish. The expander is
     * cancelled whatever the status.
     */
    @Override
    public void onDestroy() {
        // Cancel a pending or running load, but let a save operation finish.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Creates an intent that starts this service to load the given playlist
     * file. If the service is already performing a task this action will be
     * queued.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528835_5b25904646_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 disables the staleness check.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Returns UNKNOWN until a status has been stored. valueOf needs an exact enum name, which
     * saveStatus guarantees by writing name(). The preference file name must match the one in
     * saveStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(
            "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_5b25904646.PlaylistManager", Context.MODE_PRIVATE);
        if ((pref != null) && pref.contains("STATUS")) {
            s = PlaylistStatus.valueOf(pref.getString(
                "STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return s;
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. CANCEL is acted on from
     * onStartCommand on the main thread, so the flags it touches are volatile.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Intent intentBroadcast;

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum playlist age: one day.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                Playlist playlist = null;
                // A null or empty name ends with ERROR_LOADING and no loader is created.
                if ((fileName != null) && !("".equals(fileName))) {
                    playlist = loadPlaylist(fileName, maxAgeMillisecs);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                // This is checked after loading returns, so a cancel during the load discards a
                // playlist that was read successfully.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        intentBroadcast = new Intent();
                        intentBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before broadcasting so receivers calling getLastPlaylist() get the
                        // new playlist.
                        lastPlaylist = playlist;
                        intentBroadcast.putExtra(EXTRA_FILENAME, fileName);
                        intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(intentBroadcast);
                    }
                } else {
                    intentBroadcast = new Intent();
                    intentBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status tells receivers why nothing was loaded: STALE, NOT_FOUND or
                    // ERROR_LOADING. If the loader failed without throwing, it is still LOADING.
                    intentBroadcast.putExtra(EXTRA_STATUS, status.name());
                    intentBroadcast.putExtra(EXTRA_FILENAME, fileName);
                    broadcaster.sendBroadcast(intentBroadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expanding operates on the last loaded or expanded playlist.
                setStatus(PlaylistStatus.EXPANDING);
                // Null means nothing has been loaded or expanded yet in this process.
                Playlist p = getLastPlaylist();
                if (p == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = p.id;
                // A missing resource extra gives 0, which getStringArray rejects with
                // Resources.NotFoundException. Callers must pass all four ids.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int audioTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // An empty file name turns saving off. A null one does not, and savePlaylist then
                // reports ERROR_SAVING.
                final boolean saveAfterExpanding = (!"".equals(fileName)) && intent
                    .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist playlist = null;
                // A cancel that arrived before this point skips the expansion entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, p.id);
                    return;
                } else if (p != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // Kept in the field so onStartCommand and onDestroy can cancel it.
                        this.expander = new Playlist.PlaylistExpander(
                            p.id, p.title);
                        if (expander != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descs = res.getStringArray(descsResId);
                            final String[] audioTypes = res.getStringArray(audioTypesResId);
                            // The source playlist's metadata is copied so the expanded playlist
                            // keeps the same category, author, description and cover image.
                            this.expander.category = p.category;
                            expander.author = p.author;
                            expander.description = p.description;
                            expander.coverImage = p.coverImage;
                            Playlist.PlaylistExpander pe = expander.expand(
                                files, titles, descs, audioTypes);
                            playlist = pe.build();
                        }
                    }
                }
                // The cancel check comes first so the result of a cancelled expansion is never
                // published.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    // Publish the expanded playlist:
                    if (playlist != null) {
                        intentBroadcast = new Intent();
                        intentBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before broadcasting, as for LOAD.
                        lastPlaylist = playlist;
                        intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(intentBroadcast);
                    }
                    // Saving follows the EXPANDED broadcast, so the status moves on to SAVING and
                    // then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, fileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // SAVE always writes the last loaded or expanded playlist. If there is none, it
                // ends with ERROR_SAVING.
                Playlist playlist = getLastPlaylist();
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    /**
     * Returns null when loading is cancelled, fails, finds nothing or finds a stale file. The
     * status set here records which of these happened.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured from when the load
                // began.
                long startTime = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: modified at 1,000 ms and started at 5,000 ms gives an age of 4,000
                    // ms. A negative age, from a timestamp later than the start, counts as stale
                    // unless the check is disabled.
                    long localFileAge = (startTime - loader.timestamp);
                    // A maximum age of 0 or less accepts a file of any age.
                    if (maxAgeMillisecs <= 0 || (localFileAge >= 0 && localFileAge <= maxAgeMillisecs)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves the given playlist to the file specified.
     * @param playlist The Playlist from which data will be saved.
     * @param fileName The target file name.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean error = true;
        if ((playlist != null) && (fileName != null) && !("".equals(fileName))) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    error = false; // No exception was thrown, write was successful
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Helper for setting the status while also persisting it.
     * @param status The new status value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Broadcasts that the playlist was saved.
     * @param fileName    The file name related to the broadcast.
     */
    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Stores the given status in the service's shared preferences.
     * @param prefKey The preference key to store the status under.
     */
    private void saveStatus(String prefKey, PlaylistStatus status) {
        SharedPreferences pref = this.getSharedPreferences(
            "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_5b25904646.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString((prefKey), status.name());
                // commit() writes synchronously, so readStatus() sees the new value as soon as
                // this returns.
                editor.commit();
            }
        }
    }

    /**
     * Helper for broadcasting an error together with the current status.
     * @param fileName   The optional name of the file being handled.
     * @param playlistId The optional playlist ID.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A CANCEL intent flags the running operation as cancelled, cancels
        // the loader and the expander and stops the service.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                this.cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

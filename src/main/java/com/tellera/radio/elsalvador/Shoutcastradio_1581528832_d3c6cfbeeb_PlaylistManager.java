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
 * An IntentService subclass for handling asynchronous task requests in a service on a separate
 * handler thread.
 */
public class Shoutcastradio_1581528832_d3c6cfbeeb_PlaylistManager extends IntentService {

    /**
     * Each action and broadcast name is a suffix. The full string is getActionPrefix() plus the
     * suffix, so senders and receivers must build it the same way.
     */
    private static final String ACTION_LOAD = "action.LOAD";
    private static final String ACTION_EXPAND = "action.EXPAND";
    private static final String ACTION_CANCEL = "action.CANCEL";
    private static final String ACTION_SAVE = "action.SAVE";
    private static final String BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_ERROR = "broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";

    private static final String STATUS_KEY = "STATUS";
    private static final String EXTRA_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000. This is used as the maximum age only when a load intent
     * carries no max-age extra.
     */
    private static final long MILLISECS_PER_DAY = 86400000;

    private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528832_d3c6cfbeeb.PlaylistManager";

    /**
     * Static, so the loaded or expanded playlist outlives this service instance and receivers can
     * fetch it with getCurrentPlaylist after a broadcast.
     */
    private static Playlist _currentPlaylist;

    /**
     * Volatile because onStartCommand writes the cancel state on the main thread while
     * onHandleIntent reads it on the worker thread.
     */
    private volatile Playlist.PlaylistLoader _loader;
    private volatile boolean _cancelled;

    private volatile PlaylistStatus _status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistExpander _builder;
    private LocalBroadcastManager _broadcastManager;


    /**
     * Return the prefixes shared by all Actions defined in this class.
     *
     * @return the common prefix for Actions defined in this class.
     */
    public static String getActionPrefix() {
        // The prefix ends in ".", so for example ACTION_LOAD becomes
        // "...PlaylistManager.action.LOAD".
        String prefix = "com.tellera.radio.elsalvador.Shoutcastradio_1581528832_d3c6cfbeeb.PlaylistManager";
        prefix += ".";

        return prefix;
    }

    /**
     * Return whether or not the playlist is currently being expanded.
     *
     * @return whether the playlist is currently being expanded.
     */
    static boolean isExpanding(ContextWrapper context) {
        // The status comes from SharedPreferences rather than the field, so an activity recreated
        // after a rotation still sees it.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Return whether or not the playlist is currently being loaded.
     * <p/>
     * (Used by the calling activity to handle orientation changes.)
     * <p/>
     * param  context used to read the SharedPreferences.
     *
     * @return whether the playlist is currently being loaded or expanded.
     */
    static boolean isBusyLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Return whether or not the playlist is currently being saved.
     * <p/>
     * (Used by the calling activity to handle orientation changes.)
     *
     * @return whether the playlist is currently being saved or expanded.
     */
    static boolean isBusySaving(ContextWrapper context) {
        // EXPANDING counts as saving because an expand can end with a save.
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Read the current PlaylistManager Status from SharedPreferences and return it.
     * <p/>
     * (Used by the calling activity to handle orientation changes.)
     * <p/>
     * param  context used to read the SharedPreferences.
     *
     * @return a PlaylistStatus value indicating the current status of this class.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // By default the status is Unknown.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        if (prefs != null) {

            // With no stored key the result stays UNKNOWN. Only names written by storeStatus
            // belong under this key, because valueOf throws IllegalArgumentException for any other
            // string.
            if (prefs.contains(STATUS_KEY)) {

                String statusName = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }

        }

        return status;
    }

    /**
     * mutator for _currentPlaylist;
     * <p/>
     * param playlist Playlist object to replace _currentPlaylist member on the PlaylistManager
     */
    static void setCurrentPlaylist(Playlist playlist) {
        _currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return _currentPlaylist;
    }

    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent loadIntent = new Intent(context, Shoutcastradio_1581528832_d3c6cfbeeb_PlaylistManager.class);
        loadIntent.setAction(Shoutcastradio_1581528832_d3c6cfbeeb_PlaylistManager.getActionPrefix() + ACTION_LOAD);
        loadIntent.putExtra(EXTRA_FILENAME, playlistFilename);
        // A max age of 0 turns off the staleness check in loadPlaylist. This differs from the
        // one-day default applied when the extra is absent.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }


    /**
     * Loads a Playlist from a file.
     * <p/>
     * Initiates a new PlaylistLoader with the specified filename, and attempts to load the
     * Playlist into memory. Must be called on a background thread, due to IO operations in
     * the loader.
     * <p/>
     * param playlistFilename - the filename of the playlist to be loaded, with or without path or extension.
     *
     * @param maxAgeMillisecs - maximum number of milliceconds back in time since which the saved
     *                        playlist can have been saved.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {

        Playlist playlist = null;
        PlaylistStatus status;

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        _loader = loader;

        if (loader == null) {
            return playlist;
        }

        try {
            // The time is taken before the read, so the time spent reading does not count toward
            // the playlist's age.
            long currentTimeMillisecs = System.currentTimeMillis();

            loader.load(this, playlistFilename);

            // A cancelled or failed read returns null without touching the status, which stays as
            // the caller set it.
            if (!loader.isCancelled() && !loader.hasFailed()) {

                // For example, a file saved two days ago gives an age of 172,800,000, which
                // exceeds a one-day limit of 86,400,000, so the load is STALE and returns null. A
                // negative age, with the saved time after now, is also STALE.
                long ageInMillisecs = currentTimeMillisecs - loader.timestamp;

                if ((maxAgeMillisecs > 0) &&
                        ((ageInMillisecs < 0) ||
                                (ageInMillisecs > maxAgeMillisecs))) {
                    updateStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                playlist = loader.getPlaylist(this);
                updateStatus(PlaylistStatus.FRESH);
                // AudioService is told before onHandleIntent sends the loaded broadcast.
                AudioService.onPlaylistLoaded(playlist);
            }

            return playlist;

        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // yield NOT_FOUND instead of ERROR_LOADING.
            status = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            status = PlaylistStatus.ERROR_LOADING;
        }

        updateStatus(status);

        return playlist;

    }


    /**
     * Handle the Save action, making a broadcast announcing completion of the save action.
     * <p/>
     * Saves the current playlist. Must be called on a background thread, due to IO operations in
     * the loader.
     * <p/>
     * param playlistFilename - the filename for the output playlist, with or without path or extension.
     *
     * @param playlist - the current playlist to save.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {

        // A null playlist, or a null or empty filename, falls through to ERROR_SAVING and an error
        // broadcast carrying that filename.
        if ((playlist == null) ||
                (playlistFilename == null) ||
                "".equals(playlistFilename)) {
        } else {

            // While the status is SAVING, onDestroy leaves the loader running so the write can
            // finish.
            updateStatus(PlaylistStatus.SAVING);
            Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader(playlist);
            _loader = loader;

            if (loader == null) {
                return;
            }

            try {
                loader.save(this, playlistFilename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(playlistFilename);
                // Returning here skips the error status and error broadcast below.
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFilename, null);

    }

    /**
     * Broadcast action to indicate the playlist has been saved.
     *
     * @param playlistFilename - the filename which the playlist was saved to.
     */
    private void broadcastPlaylistSaved(String playlistFilename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        _broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast an error occurred during loading, expanding or saving.
     *
     * @param playlistFilename - full path and filename for the file that generated the error.
     * @param playlistId       - the playlistID for the playlist being expanded.
     */
    private void broadcastError(String playlistFilename, String playlistId) {

        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read from the field, so callers must call updateStatus before
        // broadcastError for the receiver to see the right reason.
        intent.putExtra(EXTRA_STATUS, _status.name());
        if (playlistFilename != null) {
            intent.putExtra(EXTRA_FILENAME, playlistFilename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        _broadcastManager.sendBroadcast(intent);

    }

    /**
     * Update the _status field and write it to the SharedPreferences.
     * <p/>
     * param newStatus - the new value of the status
     */
    private void updateStatus(PlaylistStatus newStatus) {

        // Update the field value to allow quick reference checks.
        _status = newStatus;
        // Store in the shared preferences.
        storeStatus(STATUS_KEY, newStatus);


    }

    /**
     * Store a Status in the Shared Preferences file.
     * <p/>
     * param  key - the key to use to store the status in the shared prefs.
     * param  status - the new value of the status, or updated value if same.
     */
    private void storeStatus(String key, PlaylistStatus status) {

        SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {

                editor.putString(key, status.name());
                // commit writes synchronously. This runs on the worker thread, and readStatus sees
                // the new value as soon as this returns.
                editor.commit();
            }
        }

    }

    @SuppressWarnings("WeakerAccess")
    public Shoutcastradio_1581528832_d3c6cfbeeb_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1581528832_d3c6cfbeeb_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Local broadcasts reach only receivers registered in this app's process.
        _broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // Cancel the loader, unless it is saving.
        if ((this._status != PlaylistStatus.SAVING) &&
                (this._loader != null) &&
                (this._loader.isRunning() || this._loader.isPending())) {
            // The loader is cancelled by setting its state directly.
            _loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((_builder != null) &&
                (_builder.isRunning() || _builder.isPending())) {
            _builder.cancel();

        }

        super.onDestroy();
    }


    /**
     * Handle the load, expand and save actions.
     * <p/>
     * param intent Intent information, including action and extras
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService delivers intents one at a time on its worker thread. A cancel queued here
        // would wait behind the running job, so cancelling happens in onStartCommand.
        if (intent != null) {
            final String action = intent.getAction();

            if ((Shoutcastradio_1581528832_d3c6cfbeeb_PlaylistManager.getActionPrefix() + ACTION_LOAD).equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An absent extra means a one-day limit, and 0 means no limit.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_PER_DAY);

                if ((filename == null) || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Cancellation is checked before the null check, so a cancelled load reports
                // CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
                if (_cancelled ||
                        ((_loader != null) && _loader.isCancelled()) ||
                        ((_builder != null) && _builder.isCancelled())) {
                    // Loading was cancelled. Cease processing.
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist == null) {

                    Intent failureIntent = new Intent();
                    failureIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_NOT_LOADED);
                    failureIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status tells the receiver why the load failed, for example STALE,
                    // NOT_FOUND or ERROR_LOADING.
                    failureIntent.putExtra(EXTRA_STATUS, _status.name());
                    failureIntent.putExtra(EXTRA_FILENAME, filename);
                    _broadcastManager.sendBroadcast(failureIntent);

                    return;
                }


                if (playlist != null) {

                    Intent successIntent = new Intent();
                    successIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_LOADED);
                    successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Store the playlist object here, so it can be picked back up again via getCurrentPlaylist.
                    setCurrentPlaylist(playlist);
                    successIntent.putExtra(EXTRA_FILENAME, filename);
                    successIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    // This is sent after setCurrentPlaylist, so a receiver calling
                    // getCurrentPlaylist gets the playlist just loaded.
                    _broadcastManager.sendBroadcast(successIntent);
                }

            } else if ((Shoutcastradio_1581528832_d3c6cfbeeb_PlaylistManager.getActionPrefix() + ACTION_EXPAND).equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // The resource ID's for the Arrays are stored as Extras.
                Playlist playlist = getCurrentPlaylist();

                if (playlist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String playlistId = playlist.id;

                // A missing extra gives resource ID 0. Resources.getStringArray throws
                // NotFoundException for it, so all four IDs must be supplied.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing filename is not caught here. If saving was requested, savePlaylist
                // then reports ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(playlistFilename)) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);


                Playlist newPlaylist = null;

                if (_cancelled) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {

                    Resources resources = getResources();

                    if (resources != null) {

                        _builder = new Playlist.PlaylistExpander(
                                playlist.id, playlist.title);

                        if (_builder != null) {

                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // The id and title go to the constructor; the remaining metadata is
                            // copied from the current playlist.
                            _builder.description = playlist.description;
                            _builder.author = playlist.author;
                            _builder.category = playlist.category;
                            _builder.coverImage = playlist.coverImage;

                            newPlaylist = _builder
                                    .expand(files, titles, descriptions, trackTypes)
                                    .build();

                        }

                    }

                }


                // The expander was cancelled. Cease processing.
                if ((_builder != null) && _builder.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (newPlaylist != null) {

                    updateStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(newPlaylist);

                    if (newPlaylist != null) {

                        Intent successIntent = new Intent();
                        successIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_EXPANDED);
                        successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the current one before the broadcast, so
                        // receivers fetch the new version.
                        setCurrentPlaylist(newPlaylist);
                        successIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        _broadcastManager.sendBroadcast(successIntent);
                    }


                    // Saving runs after the EXPANDED broadcast and moves the status on to SAVING
                    // and then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(newPlaylist, playlistFilename);
                    }

                } else {
                    // Failed to expand the playlist.  Broadcast an error.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else if ((Shoutcastradio_1581528832_d3c6cfbeeb_PlaylistManager.getActionPrefix() + ACTION_SAVE).equals(action)) {

                // savePlaylist sets SAVING again. This earlier call makes isBusySaving true before
                // the current playlist is fetched.
                updateStatus(PlaylistStatus.SAVING);

                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);

            } else if ((Shoutcastradio_1581528832_d3c6cfbeeb_PlaylistManager.getActionPrefix() + ACTION_CANCEL).equals(action)) {
                // Cancellation is performed in onStartCommand.
            }
        }

    }


    /**
     * Handles the cancel action as soon as it is requested, cancelling the loader and the expander
     * and stopping the service.
     * <p/>
     * param  intent The original intent object that was used to request this service.
     * param  flags - additional data about this start request.
     * param  startId A unique integer representing this specific request to start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            String action = intent.getAction();

            // onStartCommand runs on the main thread as soon as the intent arrives, so cancelling
            // here interrupts a job still running on the worker thread.
            if ((Shoutcastradio_1581528832_d3c6cfbeeb_PlaylistManager.getActionPrefix() + ACTION_CANCEL).equals(action)) {

                // Cancel both the loader and the expander.
                _cancelled = true;
                if (_loader != null) {
                    _loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (_builder != null) {
                    _builder.cancel();
                }

                // Stopping the service also runs onDestroy, which cancels the loader and the
                // expander again unless a save is in progress.
                this.stopSelf();

            }

        }

        // The cancel intent is still passed on and queued, and it does nothing when it reaches
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}

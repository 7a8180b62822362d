/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. A load request sets the static currentPlaylist,
 * an expand request reads it and replaces it with the expanded list, and a save request writes it
 * out, so expand and save depend on an earlier load or a call to setCurrentPlaylist. Each step's
 * status is kept in a volatile field and also committed to shared preferences under "STATUS",
 * which lets the static readStatus helpers answer from any component. A cancel request is handled
 * in onStartCommand on the main thread, so it reaches the running loader or expander without
 * waiting in the queue.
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
 * A service which handles playlist load, expand, and save operations in a background thread.
 * <p/>
 * The service sends warning when there's an error loading, expanding, or saving.
 */
public class PlaylistManager extends IntentService {

    // Prefix of the actions handled and broadcast by this service
    public static String getActionPrefix() {
        // Every action and broadcast name below is built from this prefix, so changing it renames
        // all of them and any receiver must match the new names.
        return "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_4ddc7f2e0c.PlaylistManager.";
    }
    /**
     * These are sent through LocalBroadcastManager, so only receivers registered in this process
     * get them.
     */
    private static final String BC_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BC_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BC_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BC_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BC_ERROR = getActionPrefix() + "broadcast.ERROR";
    // Static Strings passed as Intent actions and extras
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    /**
     * CANCEL is acted on in onStartCommand; onHandleIntent has no branch for it, so the queued
     * cancel intent does nothing when it is dequeued.
     */
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    /**
     * Extra keys use their own fixed prefix and not getActionPrefix().
     */
    private static final String EXTRA_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
     * cancel them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;

    /**
     * This field is what broadcasts report; setStatus also mirrors it to shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only onStartCommand sets this, and nothing in this class clears it, so once it is set, later
     * load and expand intents handled by the same instance end as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static, so the playlist lives beyond a single service instance for as long as the process
     * lives.
     */
    private static Playlist currentPlaylist;
    public PlaylistManager() {
        // The name given to the IntentService worker thread.
        super("Shoutcastradio_1581528833_4ddc7f2e0c_PlaylistManager");
    }

    /**
     * The intent is meant for startService and is handled by the LOAD branch of onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent i = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 disables the age check of the cached playlist.
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * This and the next two checks read the persisted status, not the field, so they work from
     * outside the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus (contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus (contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding (ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }


    //============
    //  Helpers
    //============


    /**
     * Reads the last playlist status persisted in the shared preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // The preferences file name must stay identical to the one used in saveStatus, or the
        // status written there is never read here.
        SharedPreferences sharedPref = contextWrapper.getSharedPreferences(
                "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_4ddc7f2e0c.PlaylistManager", MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains("STATUS")) {
            final String statusName = sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // Enum.valueOf throws IllegalArgumentException if the stored name is not a current
            // PlaylistStatus constant, for example after a constant is renamed.
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }


    //===========================
    //  Service-Related Methods
    //===========================


    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast helpers rely on this being set, and IntentService runs onCreate before any
        // onHandleIntent call.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels the running loader (unless a save is in progress) and the running expander.
     */
    @Override
    public void onDestroy() {
        // The loader is left alone while SAVING so an in-progress save is not cut off, and it is
        // cancelled only while reading or parsing.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isParsing()))
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;

        if (expander != null && (expander.isPreparing() || expander.isExpanding()))
            expander.cancel();

        super.onDestroy();
    }


    //=======================
    //  Main Action Methods
    //=======================

    @Override
    protected void onHandleIntent(Intent i) {
        // IntentService can pass a null intent when the service is restarted, so null is ignored.
        if (i != null) {
            String action = i.getAction();
            if (ACTION_LOAD.equals(action)) {

                // Status goes to LOADING first so the error paths below can overwrite it before
                // broadcastError reports it.
                setStatus(PlaylistStatus.LOADING);

                final String filename = i.getStringExtra(EXTRA_FILENAME);
                // The default 1000*60*60*24 = 86,400,000 ms (one day) applies only when the extra
                // is missing, and createLoadIntent always puts 0.
                final long maxAgeMilliSecs = i.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);

                // With a null filename the error broadcast carries no filename extra, because
                // broadcastError skips null values.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Obtain the playlist:
                final Playlist list = loadPlaylist (filename, maxAgeMilliSecs);

                // Ensure operation was not cancelled.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    // Checks both the flag set by onStartCommand and the loader's and expander's
                    // own cancelled states.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // A null list means loadPlaylist set NOT_FOUND, STALE or ERROR_LOADING, or that
                // the loader failed and status stayed LOADING; the status name in the broadcast
                // tells receivers which one.
                if (list != null) {
                    // Broadcast our loaded playlist.
                    if (list != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BC_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist is stored before the broadcast, so receivers that call
                        // getCurrentPlaylist see the new list.
                        currentPlaylist = list;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, list.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    Intent broadcastIntent = new Intent();

                    broadcastIntent.setAction(BC_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                final Playlist list = getCurrentPlaylist();
                // Nothing can be expanded until a load or setCurrentPlaylist has provided a
                // current playlist.
                if (list == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError (null, null);
                    return;
                }
                final String listId = list.id;

                // All four ids must be supplied, because Resources.getStringArray throws
                // Resources.NotFoundException for id 0.
                final int filesResId = i.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = i.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = i.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = i.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = i.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test, since "".equals(null) is false, and
                // savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename)
                        && i.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // This check runs before any work starts, while the check after expansion catches
                // a cancel that arrives during it.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError (null, listId);
                    return;
                } else if (list != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // A new expander is made for each request and kept in the field so
                        // onStartCommand and onDestroy can cancel it mid-expansion.
                        expander = new Playlist.PlaylistExpander (list.id, list.name);
                        if (expander != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            // Copy the playlist properties into the expander:
                            expander.version = list.version;
                            expander.author = list.author;
                            expander.description = list.description;
                            expander.baseUrl = list.baseUrl;
                            // Expand the playlist.
                            playlist = expander.expand(files,
                                    titles,
                                    descriptions,
                                    trackTypes).getPlaylist();
                        }
                    }
                }

                // Ensure operation was not cancelled.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError (null, listId);
                    return;
                }

                if (playlist != null) {
                    // AudioService learns of the expanded list before the broadcast goes out.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    // Broadcast our expanded playlist
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BC_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded list replaces the current one, so a later SAVE request
                        // writes the expanded version.
                        setCurrentPlaylist (playlist);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // Save if needed
                    if (saveAfterExpanding) {
                        // The save runs on the same worker thread, so the SAVED or error broadcast
                        // always comes after the EXPANDED broadcast.
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError (null, listId);
                }
            } else if (ACTION_SAVE.equals(action)) {

                // savePlaylist sets SAVING again; a null current playlist or a null or empty
                // filename ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final String filename = i.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            }
        }
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, before IntentService
        // queues it, so a cancel acts while earlier work is still running.
        if (i != null) {
            String action = i.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // Deactivate loader
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    // Deactivate expander
                    expander.cancel();
                }

                // Stop this service
                stopSelf();

            }
        }
        // The superclass queues every intent, cancel included, and IntentService stops itself once
        // the queue is empty.
        return super.onStartCommand(i, flags, startId);
    }

    // Broadcasts an error with the current status
    private void broadcastError (final String filename, final String playlistId) {
        // Receivers read the reason from EXTRA_STATUS, so callers set the error status before
        // calling this.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BC_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    // Persists a status value under the given key
    private void saveStatus(final String key, PlaylistStatus status) {
        SharedPreferences sharedPref = getSharedPreferences(
                "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_4ddc7f2e0c.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            final SharedPreferences.Editor e = sharedPref.edit();
            if (e != null) {
                e.putString(key, status.name());
                // commit writes synchronously, so the status is on disk before setStatus returns
                // and readStatus calls made after that see it.
                e.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        // The field is set before the value is persisted, so a broadcast sent after this call
        // reports the new status.
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void savePlaylist(Playlist finalPlaylist, final String filename) {
        // If any of the three checks fails, control skips to the ERROR_SAVING path at the end.
        if (finalPlaylist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The save gets its own loader in the shared field, and onDestroy leaves it running
            // because status is SAVING.
            loader = new Playlist.PlaylistLoader(finalPlaylist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Broadcast our save notification.
                broadcastPlaylistSaved (filename);
                // Returning here skips the error path; an IOException falls through and ends as
                // ERROR_SAVING.
                return;
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError (filename, null);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BC_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs)
    {
        // Each load uses a new loader kept in the field, so a cancel can set its state while it
        // reads or parses.
        loader = new Playlist.PlaylistLoader();
        Playlist ret = null;
        try {
            if (loader != null) {
                // The time is taken before the file is opened, so the time spent opening does not
                // add to the measured age.
                final long nowTimeInMills = System.currentTimeMillis();
                loader.openFile(this, filename);
                // When the loader is cancelled or has failed, no status is set here and null is
                // returned, so status stays LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long fileTimeInMills = loader.timestamp;
                    // Check the age of the playlist.
                    final long deltaTime = nowTimeInMills - fileTimeInMills;
                    // With a one-day maximum, a file stamped two hours ago gives deltaTime
                    // 7,200,000 ≤ 86,400,000 and is loaded. A future timestamp gives a negative
                    // delta and is STALE unless maxAgeMilliSecs ≤ 0.
                    if (maxAgeMilliSecs <= 0 || (deltaTime >= 0 && deltaTime <= maxAgeMilliSecs)) {

                        ret = loader.load(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the loaded list before onHandleIntent checks for
                        // cancellation, so it is told even if the load then ends as cancelled.
                        AudioService.onPlaylistLoaded(ret);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is an IOException, so it must be caught first to report
            // NOT_FOUND and not ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return ret;
    }

}

/*
 * Runs playlist work on the IntentService worker thread: onHandleIntent takes a load, expand or
 * save action one intent at a time, drives a Playlist.PlaylistLoader or Playlist.PlaylistExpander,
 * and reports each outcome as a local broadcast. Each status change goes both to a volatile field
 * and to private SharedPreferences under "STATUS", so the static getStatus and is… helpers can
 * answer from any component, even when no instance is running. A static current playlist links the
 * actions: a successful load sets it, expand reads and replaces it, and save writes it out. A
 * cancel intent is caught in onStartCommand on the main thread, which flags and cancels the
 * running loader and expander and stops the service.
 */
package com.tellera.radio.elsalvador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, saving and expanding playlists.
 */
public class Shoutcastradio_1581528831_adc5fff62b_PlaylistManager extends IntentService {

    /**
     * Action for cancelling the running work
     */
    private static final String ACTION_CANCEL = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_adc5fff62b.PlaylistManager.action.CANCEL";
    /**
     * The three work actions dispatched in onHandleIntent.
     */
    private static final String ACTION_LOAD = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_adc5fff62b.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_adc5fff62b.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_adc5fff62b.PlaylistManager.action.SAVE";

    /**
     * Actions of the local broadcasts that report results; PLAYLIST_NOT_LOADED means a load
     * finished uncancelled but gave no playlist, while ERROR also covers cancellations, with the
     * status extra telling them apart.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_adc5fff62b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_adc5fff62b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_adc5fff62b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_adc5fff62b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_ERROR = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_adc5fff62b.PlaylistManager.broadcast.ERROR";

    /**
     * Every extra key is this prefix plus a suffix such as FILENAME, MAX_AGE_MILLISECS, STATUS or
     * PLAYLIST_ID, so senders and receivers must build keys the same way; it lacks the segment the
     * other constants carry.
     */
    private static final String EXTRA_PREFIX = "com.tellera.radio.elsalvador.PlaylistManager.extra.";

    /**
     * Name of the preferences file holding the persisted status under the key "STATUS".
     */
    private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_adc5fff62b.PlaylistManager";
    private static final String KEY_PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_adc5fff62b.PlaylistManager.";





    /**
     * IntentService uses this name for its worker thread.
     */
    public Shoutcastradio_1581528831_adc5fff62b_PlaylistManager() {
        super("Shoutcastradio_1581528831_adc5fff62b_PlaylistManager");
    }





    /**
     * Max age 0 makes loadPlaylist skip the staleness check; without this extra onHandleIntent
     * would fall back to DateUtils.DAY_IN_MILLIS.
     */
    static Intent createLoadIntent(Context context, String playlistFile) {
        Intent ret = new Intent(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.ACTION_LOAD, null, context, Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.class);
        ret.putExtra(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.EXTRA_PREFIX + "FILENAME", playlistFile);
        ret.putExtra(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);
        return ret;
    }



    /**
     * Loads a playlist and checks its age.
     *
     * @param filename the playlist file
     * @param maxAgeInMsec if <= 0, doesn't check for staleness
     * @return the loaded playlist, or null if it could not be loaded, is stale or loading was cancelled
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMsec) {
        Playlist playlist = null;
        // Kept in a field so onStartCommand and onDestroy can mark it cancelled from the main
        // thread while it loads.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            PlaylistStatus status;
            try {
                // Taken before loading, so the age is measured from the start of this load.
                long loadTime = System.currentTimeMillis();
                loader.load(this, filename);
                // On cancel or failure without an exception, no status is set here, so LOADING
                // from onHandleIntent stays and null is returned.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: timestamp 1,000 ms before loadTime with a one-day limit gives age
                    // 1,000, which is fresh; a timestamp after loadTime gives a negative age,
                    // which counts as stale unless maxAgeInMsec <= 0.
                    long ageInMsec = loadTime - loader.timestamp;
                    // no staleness limit, or the playlist is young enough and has a valid age
                    if ((maxAgeInMsec <= 0) || ((ageInMsec >= 0) && (ageInMsec <= maxAgeInMsec))) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist before onHandleIntent broadcasts
                        // it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                // Returning inside the try means the setStatus below runs only after an exception.
                return playlist;
            }
            catch(FileNotFoundException fnfe) {
                // This catch must come before the IOException one, since FileNotFoundException is
                // a subclass and Java rejects the reverse order as unreachable.
                status = PlaylistStatus.NOT_FOUND;
            }
            catch(IOException ioe) {
                ioe.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(status);
        }
        return playlist;
    }



    /**
     * Reads the last saved status.
     */
    static
    PlaylistStatus getStatus(ContextWrapper CW) {
        // Falls back to UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException
        // for a string that is not a constant name, and saveStatus only writes name().
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = CW.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((preferences != null) && preferences.contains("STATUS")) {
            ret = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return ret;
    }

    public static
    String getKeyPrefix() {
        return KEY_PREFIX;
    }



    /**
     * Static, so it outlives one service instance and is shared with callers of the getter and
     * setter.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Setter
     */
    static
    void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Getter
     */
    static
    Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }



    /**
     * Succeeds only with a playlist and a non-empty path; a null or empty input or an IOException
     * ends in ERROR_SAVING and an error broadcast, where a null path is simply left out.
     */
    private void savePlaylist(Playlist playlist, String filepath) {
        // check we've got a playlist and a path
        if ((playlist != null) && (filepath != null) && (!"".equals(filepath))) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a cancel during the save reaches the save loader,
            // though onDestroy leaves it alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filepath);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filepath);
                    return;
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filepath, null);
    }


    /**
     * Receivers get the path that was written under the FILENAME extra.
     */
    private void broadcastPlaylistSaved(String filepath) {
        Intent intent = new Intent();
        intent.setAction(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.EXTRA_PREFIX + "FILENAME", filepath);
        localBroadcastManager.sendBroadcast(intent);
    }



    /**
     * These read the persisted status, so they report the last status written by any instance
     * until the next setStatus overwrites it.
     */
    static boolean isExpanding(ContextWrapper CW) {
        return (getStatus(CW) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper CW) {
        PlaylistStatus status = getStatus(CW);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper CW) {
        PlaylistStatus status = getStatus(CW);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * The field serves broadcasts and onDestroy in this instance; the persisted copy serves the
     * static readers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;




    private void saveStatus(String k, PlaylistStatus statusValue) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(k, statusValue.name());
                // commit() writes synchronously, so the status is stored before any following
                // broadcast goes out.
                editor.commit();
            }
        }
    }




    /**
     * The STATUS extra is the current field value, so callers must call setStatus with the error
     * or cancel state first.
     */
    private void broadcastError(String filepath, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.ACTION_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.EXTRA_PREFIX + "STATUS", status.name());
        if (filepath != null) {
            intent.putExtra(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.EXTRA_PREFIX + "FILENAME", filepath);
        }
        if (playlistId != null) {
            intent.putExtra(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }



    /**
     * Set in onCreate; every broadcast goes through it, so it is ready before the first intent is
     * handled.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Called on create.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }



    /** {@inheritDoc} */
    @Override
    public void onDestroy() {

        // While saving, the loader is left running so destroying the service doesn't cut a save
        // short; a running expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Volatile because the main thread cancels them while the worker thread creates and uses them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;


    /**
     * Handles the load, expand and save actions and reports the results by local broadcast.
     *
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the path is checked, so an empty path still passes
                // through LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filepath = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                // The one-day default applies only when the extra is absent; createLoadIntent
                // always sends 0.
                final long maxAgeInMsec = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if ((filepath != null) && (!"".equals(filepath))) {
                    final Playlist playlist = loadPlaylist(filepath, maxAgeInMsec);
                    // cancelled is never cleared, so once set, every later load handled by this
                    // instance takes the cancelled branch.
                    if ((!cancelled)
                            && (((loader == null) || (!loader.isCancelled())) && ((expander == null) || (!expander.isCancelled())))) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent successIntent = new Intent();
                                successIntent.setAction(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.ACTION_PLAYLIST_LOADED);
                                successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so receivers can read it at once
                                // through getCurrentPlaylist.
                                setCurrentPlaylist(playlist);
                                successIntent.putExtra(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.EXTRA_PREFIX + "FILENAME", filepath);
                                successIntent.putExtra(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
                                localBroadcastManager.sendBroadcast(successIntent);
                            }
                        }
                        else {
                            Intent failureIntent = new Intent();
                            failureIntent.setAction(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
                            failureIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND, ERROR_LOADING, or LOADING when
                            // the loader failed without throwing.
                            failureIntent.putExtra(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.EXTRA_PREFIX + "STATUS", status.name());
                            failureIntent.putExtra(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.EXTRA_PREFIX + "FILENAME", filepath);
                            localBroadcastManager.sendBroadcast(failureIntent);
                        }
                    }
                    else {
                        // got cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filepath, null);
                        return;
                    }
                }
                else {
                    // A missing or empty file name is reported as a load error.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filepath, null);
                    return;
                }
            }

            else if (ACTION_EXPAND.equals(action)) {
                Playlist rootPlaylist = null;
                Playlist expandedPlaylist = null;

                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the playlist from an earlier load or expand; with none it
                // ends in ERROR_EXPANDING with no id.
                rootPlaylist = currentPlaylist;
                if (rootPlaylist != null) {
                    final String rootId = rootPlaylist.id;
                    // Ids default to 0, and Resources.getStringArray throws NotFoundException for
                    // 0, so all four must be supplied.
                    final int filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
                    final int typesResId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
                    final String filepath = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                    // A null path passes the empty-string test, so the flag then rests on the
                    // extra alone and savePlaylist reports ERROR_SAVING for the null path.
                    final boolean saveAfterExpanding = (!"".equals(filepath)) && intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false);


                    // The cancel flag is checked once before building; a cancel arriving during
                    // expand is caught by the expander check below.
                    if (!cancelled) {
                        if (rootPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Kept in the field so a cancel can reach it; the new playlist
                                // keeps the root's id and title, and the lines below copy the rest
                                // of the root's metadata.
                                expander = new Playlist.PlaylistExpander(rootPlaylist.id, rootPlaylist.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(typesResId);

                                    expander.author = rootPlaylist.author;
                                    expander.description = rootPlaylist.description;
                                    expander.category = rootPlaylist.category;
                                    expander.coverImage = rootPlaylist.coverImage;
                                    // The arrays go in the order files, titles, descriptions,
                                    // track types, which differs from the order the ids were read.
                                    expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    else {
                        // got cancelled!
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, rootId);
                        expandedPlaylist = null;
                        return;
                    }

                    if (((expander == null) || (!expander.isCancelled()))) {
                        // now we are either done, or encountered an error
                        if (expandedPlaylist == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, rootId);
                            return;
                        }
                        else {
                            // Order: persist EXPANDED, notify AudioService, swap the current
                            // playlist for the expanded one and broadcast it, then save if asked,
                            // which moves the status on to SAVING and SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(expandedPlaylist);
                                expandedIntent.putExtra(Shoutcastradio_1581528831_adc5fff62b_PlaylistManager.EXTRA_PREFIX + "PLAYLIST_ID", expandedPlaylist.id);
                                localBroadcastManager.sendBroadcast(expandedIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filepath);
                            }
                        }
                    }
                    else {
                        // the expander was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, rootId);
                        return;
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

            }


            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the current playlist is; a null playlist or path ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_PREFIX + "FILENAME"));
                return;
            }

            else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand()
            }
        }
    }


    /**
     * Called every time the service is started; cancels the running work at once on a cancel action.
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, not queued behind the running
        // work, so a cancel can stop a load or expand in progress.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The cancel intent is still passed to super and queued, but onHandleIntent does
                // nothing for it.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Written on the main thread by onStartCommand and read on the worker thread.
     */
    private volatile boolean cancelled;

}

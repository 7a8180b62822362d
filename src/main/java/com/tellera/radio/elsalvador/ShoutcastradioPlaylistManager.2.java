/*
 * Loads, expands and saves a playlist in the background, handling one intent at a time on the
 * IntentService worker thread. LOAD reads a file, checks its age and stores the result in the
 * static currentPlaylist. EXPAND builds a new playlist from four string-array resources on top of
 * currentPlaylist and may then save it, and SAVE writes currentPlaylist to a file. Each step
 * records a PlaylistStatus both in a volatile field and in private shared preferences, which the
 * static query methods read, and reports its outcome through local broadcasts. CANCEL is caught in
 * onStartCommand so it can stop a running loader or expander at once.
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

public class ShoutcastradioPlaylistManager extends IntentService {

    /**
     * Last status set by setStatus; other components read the persisted copy through getStatus
     * rather than this field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Used for both loading and saving; volatile because onStartCommand and onDestroy run on the
     * main thread and cancel it while onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by CANCEL and never cleared in this class, so any later LOAD or EXPAND handled by the
     * same instance is treated as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static so it outlives each service instance; it holds the last loaded or expanded playlist,
     * which EXPAND and SAVE work on.
     */
    private static Playlist currentPlaylist;

    public ShoutcastradioPlaylistManager() {
        // The name is used only for the IntentService worker thread.
        super("Shoutcastradio_1581528832_72510eed2c_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service; the max age of 0 turns off the staleness
     * check in loadPlaylist, so the file is accepted however old its timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = null;
        result = new Intent("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_72510eed2c.PlaylistManager.action.LOAD",
                null, context, ShoutcastradioPlaylistManager.class);
        result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
        result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return result;
    }

    /**
     * Common prefix of every action and broadcast name used in this class.
     */
    public static String getActionPrefix() {
        return "com.tellera.radio.elsalvador.Shoutcastradio_1581528832_72510eed2c.PlaylistManager.";
    }

    /**
     * Sends the ERROR broadcast with the current status name, so receivers learn which step
     * failed; the filename and id extras are added only when non-null.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_72510eed2c.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
        if (playlistFilename != null) {
            intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", playlistFilename);
        }
        if (playlistId != null) {
            intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * These three checks read the status stored in shared preferences, not the field, so callers
     * need only a ContextWrapper and no running service instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Loads the file through a new PlaylistLoader kept in the loader field so it can be cancelled,
     * and returns the playlist only when it is fresh; otherwise it returns null with status STALE,
     * NOT_FOUND or ERROR_LOADING, or still LOADING after a cancel or stop.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillis) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading, so time spent reading the file does not add to
                // the measured age.
                long currentTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.isStopped()) {
                    // Loading was cancelled or stopped; the caller decides what to broadcast.
                } else {
                    // Example: with the LOAD default maximum of 86400000 ms, a file stamped
                    // 90000000 ms ago is STALE, and a timestamp in the future gives a negative age
                    // that is also STALE.
                    long playlistAge = currentTime - loader.timestamp;
                    // A maximum age of zero or less disables the staleness check.
                    if ((maxPlaylistAgeMillis > 0) && ((playlistAge < 0) || (playlistAge > maxPlaylistAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told only about playlists that passed the age check.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own NOT_FOUND status; this catch must stay ahead of the
                // IOException one because FileNotFoundException is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onHandleIntent call, so every broadcast helper can rely on this
        // being set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader field is also used for saving, so this status check keeps a save in progress
        // from being marked cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && (loader.isPending() || loader.isRunning())) {
                // Cancel a load that is still in progress unless a save is running.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            // Cancel expansion unless we're already finished.
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are handled one at a time on the worker thread, so LOAD, EXPAND and SAVE never
        // overlap within an instance; a null intent or an unknown action does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_72510eed2c.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding reports true while the file
                // is read.
                setStatus(PlaylistStatus.LOADING);

                final String playlistFilename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
                // A caller that omits the extra gets a one-day limit of 86400000 ms;
                // createLoadIntent always passes 0, which disables the check.
                long maxPlaylistAgeMillis = intent.getLongExtra(
                    "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L
                );

                // A missing or empty filename fails at once without creating a loader.
                if ((playlistFilename == null) || "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                } else {

                    Playlist playlist = loadPlaylist(playlistFilename, maxPlaylistAgeMillis);

                    // Cancellation is tested before the null check because a cancelled load also
                    // returns null; this way it reports CANCELLED_LOADING rather than
                    // PLAYLIST_NOT_LOADED.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        // Loading has been cancelled.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else if (playlist == null) {
                        // A null playlist here means STALE, NOT_FOUND, ERROR_LOADING, or LOADING
                        // after a stop; the status extra tells receivers which one.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_72510eed2c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", playlistFilename);

                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_72510eed2c.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast is sent, so a
                            // receiver can already fetch the new playlist with getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", playlistFilename);
                            broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_72510eed2c.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND needs a playlist from an earlier LOAD, EXPAND or setCurrentPlaylist;
                // without one it fails with ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist expandThisPlaylist = currentPlaylist;
                if (expandThisPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {

                    String playlistId = expandThisPlaylist.id;

                    // An absent extra gives id 0, which getStringArray cannot resolve and reports
                    // with Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String playlistFilename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");

                    boolean saveAfterExpanding = false;
                    // The save flag is read unless the filename is the empty string; a null
                    // filename still reads it, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(playlistFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);
                    }

                    Playlist playlist = null;
                    // A CANCEL received earlier skips the expansion entirely.
                    if (cancelled) {
                        // Expansion has been cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandThisPlaylist.id);
                    } else if (expandThisPlaylist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander is stored in the field before it runs, so CANCEL or
                            // onDestroy can cancel it midway; it gets the source id and name plus
                            // copies of its description, genre, author and language.
                            expander = new Playlist.PlaylistExpander(expandThisPlaylist.id, expandThisPlaylist.name);
                            if (expander != null) {
                                String[] files =
                                    resources.getStringArray(filesResId);
                                String[] titles =
                                    resources.getStringArray(titlesResId);
                                String[] descriptions =
                                    resources.getStringArray(descriptionsResId);
                                String[] trackTypes =
                                    resources.getStringArray(trackTypesResId);
                                expander.description = expandThisPlaylist.description;
                                expander.genre = expandThisPlaylist.genre;
                                expander.author = expandThisPlaylist.author;
                                expander.language = expandThisPlaylist.language;
                                playlist = expander.expand(
                                    files, titles, descriptions,
                                    trackTypes
                                ).getPlaylist();
                            }
                        }
                    }

                    // A cancel that arrives during expand() takes precedence over any playlist it
                    // returned.
                    if ((expander != null) && expander.isCancelled()) {
                        // Expansion has been cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded result.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_72510eed2c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces currentPlaylist, so a later SAVE
                            // writes the expanded version.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Saving comes after the EXPANDED broadcast; savePlaylist then moves the
                        // status to SAVING and then SAVED or ERROR_SAVING, and sends its own
                        // broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, playlistFilename);
                        }
                    } else {
                        // A null result without cancellation, including when resources are null,
                        // ends as ERROR_EXPANDING.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_72510eed2c.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever currentPlaylist holds; a null playlist or a missing or
                // empty filename ends as ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                String playlistFilename =
                    intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, playlistFilename);
            } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_72510eed2c.PlaylistManager.action.CANCEL".equals(action)) {
                // CANCEL is handled in onStartCommand(); nothing is left to do here.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL must act at once instead of waiting in the IntentService queue.
        if ((intent != null) && "com.tellera.radio.elsalvador.Shoutcastradio_1581528832_72510eed2c.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // The flag covers requests still waiting in the queue, while marking the loader
            // CANCELLED and cancelling the expander covers the one running on the worker thread.
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        // The CANCEL intent is still passed on and queued for onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Writes both the field and the shared preference, so getStatus called from other components
     * matches this instance.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    /**
     * Returns UNKNOWN until some status has been saved; valueOf throws IllegalArgumentException if
     * the stored string names no PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences settings =
            contextWrapper.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_72510eed2c.PlaylistManager", Context.MODE_PRIVATE);
        if ((settings != null) && settings.contains("STATUS")) {
            result = PlaylistStatus.valueOf(
                settings.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()
                )
            );
        }
        return result;
    }

    /**
     * commit writes synchronously on the calling thread, so the new status is stored before the
     * next step or broadcast.
     */
    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences settings = this.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_72510eed2c.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Wraps the playlist in a new PlaylistLoader, which replaces the loader field, and writes it
     * out. Success broadcasts PLAYLIST_SAVED; a null playlist, a null or empty filename, or an
     * IOException broadcasts ERROR with status ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlistToSave, String playlistFilename) {
        if ((playlistToSave == null) || (playlistFilename == null) || "".equals(playlistFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        } else {
            // SAVING is set again here because EXPAND reaches this method without passing through
            // the SAVE branch, and onDestroy relies on this status to leave the loader alone
            // during the write.
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlistToSave);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, playlistFilename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(playlistFilename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(playlistFilename, null);
            }
        }
    }

    /**
     * Unlike the error broadcast, it carries no status or playlist id.
     */
    private void broadcastPlaylistSaved(String playlistFilename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_72510eed2c.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", playlistFilename);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets a caller supply the playlist that EXPAND and SAVE will use without running a LOAD
     * first.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        ShoutcastradioPlaylistManager.currentPlaylist = playlist;
    }

}

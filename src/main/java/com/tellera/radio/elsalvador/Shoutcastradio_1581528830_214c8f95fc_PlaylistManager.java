/*
 * Loads a playlist from a file, expands the current playlist from array resources and saves it
 * back, handling one queued intent at a time on IntentService's worker thread. Each step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so static helpers like
 * isLoading can read progress without a reference to the service. Results go out as local
 * broadcasts carrying the filename, the playlist id or the status. A successful load or expansion
 * replaces the static current playlist, which EXPAND and SAVE then read. A CANCEL intent is acted
 * on in onStartCommand, which sets the cancel flag and marks the loader and expander cancelled
 * while the worker is still busy.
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

public class Shoutcastradio_1581528830_214c8f95fc_PlaylistManager extends IntentService
{
    /**
     * Action names start with getActionPrefix(), as do the broadcast action strings used below,
     * while extras use the shorter com.tellera.radio.elsalvador.PlaylistManager.extra. prefix.
     */
    private static final String ACTION_CANCEL;
    private static final String ACTION_EXPAND;
    private static final String ACTION_LOAD;
    private static final String ACTION_SAVE;
    /**
     * Static, so it outlives each service instance; it is set by a successful load or expansion or
     * by setCurrentPlaylist, and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the main thread by onStartCommand and read by the worker. It is only ever set to
     * true, so after a CANCEL every later LOAD or EXPAND handled by this instance takes the
     * cancelled path.
     */
    private volatile boolean cancelled;
    /**
     * Volatile because onStartCommand and onDestroy cancel these from the main thread while the
     * worker is using them.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Kept in step with the stored STATUS preference by setStatus.
     */
    private volatile PlaylistStatus status;

    static {
        ACTION_LOAD = "com.tellera.radio.elsalvador.Shoutcastradio_1581528830_214c8f95fc.PlaylistManager.action.LOAD";
        ACTION_EXPAND = "com.tellera.radio.elsalvador.Shoutcastradio_1581528830_214c8f95fc.PlaylistManager.action.EXPAND";
        ACTION_SAVE = "com.tellera.radio.elsalvador.Shoutcastradio_1581528830_214c8f95fc.PlaylistManager.action.SAVE";
        ACTION_CANCEL = "com.tellera.radio.elsalvador.Shoutcastradio_1581528830_214c8f95fc.PlaylistManager.action.CANCEL";
    }

    /**
     * The name is given to IntentService's worker thread. UNKNOWN stays in memory only, until the
     * first setStatus stores a value.
     */
    public Shoutcastradio_1581528830_214c8f95fc_PlaylistManager() {
        super("Shoutcastradio_1581528830_214c8f95fc_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Max age 0 turns off the freshness check in loadPlaylist, so a saved playlist of any age is
     * accepted. An intent built without this extra gets a one-day limit in onHandleIntent instead.
     * The action literal equals ACTION_LOAD.
     */
    static Intent buildLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_214c8f95fc.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1581528830_214c8f95fc_PlaylistManager.class);
        intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the loader neither failed nor was cancelled and the file is
     * fresh enough; in that case it sets FRESH and notifies AudioService. A cancelled or failed
     * load returns null without changing the status, which leaves the caller's LOADING in place.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The current time is taken before loading, so the time the load itself takes does
                // not count toward age.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, filename);
                Playlist playlist;
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // Example: with maxAge 86400000 and a timestamp two hours old, age is 7200000
                    // and the playlist is accepted; with a timestamp 25 hours old, age is 90000000
                    // and the result is STALE.
                    final long age = currentTimeMillis - this.loader.timestamp;
                    // a positive max age rejects playlists that are too old or dated in the future
                    if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
                        playlist = this.loader.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                        return playlist;
                    }
                    // STALE also returns null, so callers see the same null as for a cancelled or
                    // failed load and must read the status to tell these cases apart.
                    this.setStatus(PlaylistStatus.STALE);
                }
                playlist = null;
                return playlist;
            }
            catch (FileNotFoundException ex) {
                // This handler sits ahead of the IOException one because FileNotFoundException is
                // a subclass, so a missing file reports NOT_FOUND rather than ERROR_LOADING.
                this.setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        }
        return null;
    }

    /**
     * Reads the value stored by setStatus and gives UNKNOWN when the key is absent. Values are
     * stored with name(), so valueOf maps them back; any other string would make valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_214c8f95fc.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * On success it sets SAVED and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
     * filename, or an IOException all fall through to ERROR_SAVING and an error broadcast. The
     * loader is replaced with one that wraps this playlist, and onDestroy leaves it alone while
     * the status is SAVING.
     */
    private void savePlaylist(final Playlist currentPlaylist, final String filename) {
        if (currentPlaylist != null) {
            if (filename != null && !"".equals(filename)) {
                this.setStatus(PlaylistStatus.SAVING);
                this.loader = new Playlist.PlaylistLoader(currentPlaylist);
                if (this.loader == null) {
                    return;
                }
                try {
                    this.loader.save(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    this.broadcastPlaylistSaved(filename);
                    return;
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * The field and the stored preference change together, so the worker's own checks and
     * readStatus elsewhere agree.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.persistStatus("STATUS", status);
    }

    public static String getActionPrefix() {
        return "com.tellera.radio.elsalvador.Shoutcastradio_1581528830_214c8f95fc.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return Shoutcastradio_1581528830_214c8f95fc_PlaylistManager.currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Shoutcastradio_1581528830_214c8f95fc_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The ERROR broadcast carries the current status name, such as CANCELLED_LOADING or
     * ERROR_EXPANDING, which tells receivers which operation failed and how. Filename and playlist
     * id are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_214c8f95fc.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_214c8f95fc.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set here because every broadcast helper uses it; onCreate runs before any intent
        // reaches onHandleIntent.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Runs when the queue is empty or after stopSelf. A pending or running loader is marked
        // cancelled unless a save is in progress, and a pending or running expander is cancelled.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Each labeled block checks one action and breaks out when it does not match, so LOAD,
            // EXPAND and SAVE work like an if-else chain.
            loadAction: {
                if (!Shoutcastradio_1581528830_214c8f95fc_PlaylistManager.ACTION_LOAD.equals(action)) {
                    break loadAction;
                }
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
                // The 86400000 ms (24 hour) default applies only when the extra is absent;
                // buildLoadIntent always puts 0, which turns the check off.
                final long maxAgeMillisecs = intent.getLongExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = this.loadPlaylist(filename, maxAgeMillisecs);
                    // Any cancellation, whether from the service flag, the loader or the expander,
                    // overrides the result, so even a playlist that did load is discarded as
                    // CANCELLED_LOADING.
                    if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_214c8f95fc.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory("android.intent.category.DEFAULT");
                                // The current playlist is replaced only by a successful load that
                                // was not cancelled, so a failed load keeps the previous playlist
                                // for EXPAND and SAVE.
                                Shoutcastradio_1581528830_214c8f95fc_PlaylistManager.currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
                                broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                this.broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        }
                        else {
                            // STATUS gives the reason nothing loaded: STALE, NOT_FOUND,
                            // ERROR_LOADING, or still LOADING when the loader reported failure
                            // without throwing.
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_214c8f95fc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory("android.intent.category.DEFAULT");
                            broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", this.status.name());
                            broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
                            this.broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            }
            expandAction: {
                if (!Shoutcastradio_1581528830_214c8f95fc_PlaylistManager.ACTION_EXPAND.equals(action)) {
                    break expandAction;
                }
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPlaylist = Shoutcastradio_1581528830_214c8f95fc_PlaylistManager.currentPlaylist;
                // EXPAND works on the static current playlist, so a LOAD or setCurrentPlaylist
                // must come first; without one it ends with ERROR_EXPANDING and an error broadcast
                // carrying neither filename nor id.
                if (currentPlaylist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                final String playlistId = currentPlaylist.id;
                // All four array resource ids must be supplied: the 0 defaults are never valid
                // resource ids, and getStringArray throws Resources.NotFoundException for them.
                final int filesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
                // Only an empty filename turns saving off; a null filename with the flag set still
                // reaches savePlaylist, which reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist playlist = null;
                expandBuild: {
                    // A CANCEL seen before expansion starts exits at once with
                    // CANCELLED_EXPANDING, and the return also skips the save step.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, currentPlaylist.id);
                        playlist = null;
                        return;
                    }
                    else {
                        if (currentPlaylist != null) {
                            final Resources resources = this.getResources();
                            if (resources != null) {
                                // The expander starts from the current playlist's id and title and
                                // copies its description, cover, author and category, so the
                                // expanded playlist keeps that metadata alongside the tracks built
                                // from the four arrays.
                                this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                                playlist = null;
                                if (this.expander != null) {
                                    final String[] paths = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    final Playlist.PlaylistExpander playlistExpander = this.expander;
                                    playlistExpander.description = currentPlaylist.description;
                                    playlistExpander.coverImage = currentPlaylist.coverImage;
                                    playlistExpander.author = currentPlaylist.author;
                                    playlistExpander.category = currentPlaylist.category;
                                    playlist = playlistExpander.expand(paths, titles, descriptions, trackTypes).build();
                                }
                                break expandBuild;
                            }
                        }
                        playlist = null;
                    }
                }
                // A cancel that reached the expander during expand overrides its result and
                // reports CANCELLED_EXPANDING with the earlier playlist's id.
                if (this.expander == null || !this.expander.isCancelled()) {
                    if (playlist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_214c8f95fc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory("android.intent.category.DEFAULT");
                            Shoutcastradio_1581528830_214c8f95fc_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving afterwards moves the status on through SAVING to SAVED or
                        // ERROR_SAVING, so in that case EXPANDED is not the final status.
                        if (saveAfterExpanding) {
                            this.savePlaylist(playlist, filename);
                            return;
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                    break expandAction;
                }
                else {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
            }
            if (Shoutcastradio_1581528830_214c8f95fc_PlaylistManager.ACTION_SAVE.equals(action)) {
                // For valid input savePlaylist sets SAVING again; a null current playlist or a
                // missing filename ends in ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Shoutcastradio_1581528830_214c8f95fc_PlaylistManager.currentPlaylist, intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME"));
                return;
            }
            // A CANCEL intent still arrives here after onStartCommand has already acted on it, and
            // nothing more is done with it.
            Shoutcastradio_1581528830_214c8f95fc_PlaylistManager.ACTION_CANCEL.equals(action);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // onStartCommand runs on the main thread as each intent arrives, while onHandleIntent
        // works through queued intents on the worker, so handling CANCEL here takes effect during
        // a running load or expand instead of waiting in the queue. The intent is still passed to
        // super, which queues it.
        if (intent != null && Shoutcastradio_1581528830_214c8f95fc_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf() with no start id stops the service regardless of other start requests,
            // and onDestroy then cancels whatever is still pending.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stores the enum name so readStatus can restore it with valueOf. commit() writes before
     * returning, so the new status is readable as soon as setStatus finishes.
     */
    private void persistStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528830_214c8f95fc.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }
}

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
 * IntentService that handles LOAD, EXPAND, SAVE and CANCEL one at a time on its worker thread.
 * Each status change is also written to shared preferences, so the static status helpers can
 * report it without a service instance.
 */
public class Shoutcastradio_1581528836_9407f4457a_PlaylistManager
extends IntentService {
    private static final String DESCRIPTIONS_RES_ID_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String FILENAME_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
    private static final String FILES_RES_ID_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
    private static final String MAX_AGE_MILLISECS_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PLAYLIST_ID_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager";
    private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String STATUS_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
    private static final String STATUS_KEY = "STATUS";
    private static final String TITLES_RES_ID_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Static, so the playlist is shared by every instance and outlives a destroyed service for as
     * long as the process lives.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread in onStartCommand and read on the worker thread, hence volatile.
     * Nothing resets it, so an instance stays cancelled once a CANCEL arrives.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1581528836_9407f4457a_PlaylistManager() {
        super("Shoutcastradio_1581528836_9407f4457a_PlaylistManager");
    }

    /**
     * A maximum age of 0 turns off the age check, so any saved playlist is accepted however old it
     * is.
     */
    static Intent createLoadIntent(Context context, String string2) {
        Intent intent = new Intent("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1581528836_9407f4457a_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, string2);
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
        return intent;
    }

    /**
     * Returns null when loading is cancelled, fails, finds a stale playlist, finds no file or hits
     * an I/O error. For cancel or failure the status stays as the caller left it, which is
     * LOADING.
     */
    private final Playlist loadPlaylist(String string2, long l) {
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader != null) {
            try {
                long l2 = System.currentTimeMillis();
                this.playlistLoader.load(this, string2);
                if (!this.playlistLoader.isCancelled() && !this.playlistLoader.hasFailed()) {
                    // Age is now minus the saved timestamp. With now 1,000,000 and timestamp
                    // 400,000 the age is 600,000 ms, which passes a one-day limit of 86,400,000. A
                    // timestamp in the future gives a negative age.
                    long l3 = l2 - this.playlistLoader.timestamp;
                    // A positive maximum age rejects playlists that are too old or dated in the future
                    if (l <= 0L || l3 >= 0L && l3 <= l) {
                        Playlist playlist = this.playlistLoader.getPlaylist(this);
                        // FRESH is set and AudioService is told before the caller checks for
                        // cancellation, which can still overwrite the status afterwards.
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                        return playlist;
                    }
                    this.setStatus(PlaylistStatus.STALE);
                    return null;
                }
                return null;
            }
            catch (FileNotFoundException fileNotFoundException) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        }
        return null;
    }

    /**
     * UNKNOWN is returned when the preferences or the key are missing. The literal key must match
     * STATUS_KEY. valueOf throws if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    public static String getActionPrefix() {
        return "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.";
    }

    /**
     * A null playlist or a null or empty filename goes straight to ERROR_SAVING with an error
     * broadcast. An IOException ends up in the same place.
     */
    private final void savePlaylist(Playlist playlist, String string2) {
        if (playlist != null && string2 != null && !"".equals(string2)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (this.playlistLoader == null) return;
            try {
                this.playlistLoader.save(this, string2);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(string2);
                return;
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(string2, null);
    }

    /**
     * commit() writes synchronously, so a status read through getStatus right after this call
     * already sees the new value.
     */
    private final void setStatus(PlaylistStatus a2) {
        this.status = a2;
        this.saveStatus(STATUS_KEY, a2);
    }

    private void broadcastPlaylistSaved(String string2) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(FILENAME_EXTRA, string2);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String string2, String string3) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        // The error broadcast carries the current status, so setStatus must run before
        // broadcastError for receivers to get the right cause.
        intent.putExtra(STATUS_EXTRA, this.status.name());
        if (string2 != null) {
            intent.putExtra(FILENAME_EXTRA, string2);
        }
        if (string3 != null) {
            intent.putExtra(PLAYLIST_ID_EXTRA, string3);
        }
        this.localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return Shoutcastradio_1581528836_9407f4457a_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers read the persisted status rather than the instance field, so a value written
     * before the process ended is still reported.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Shoutcastradio_1581528836_9407f4457a_PlaylistManager.getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Shoutcastradio_1581528836_9407f4457a_PlaylistManager.getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    private void saveStatus(String string2, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = this.getSharedPreferences(PREFS_NAME, 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor == null) return;
            editor.putString(string2, playlistStatus.name());
            editor.commit();
            return;
        }
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast uses this manager. onCreate runs before any intent is handled, so the
        // manager is always set by then.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone. Only a pending or running load is marked
        // cancelled.
        if (this.status != PlaylistStatus.SAVING && this.playlistLoader != null && (this.playlistLoader.isPending() || this.playlistLoader.isRunning())) {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent5) {
        if (intent5 != null) {
            String string2 = intent5.getAction();
            if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.action.LOAD".equals(string2)) {
                this.setStatus(PlaylistStatus.LOADING);
                String string3 = intent5.getStringExtra(FILENAME_EXTRA);
                // Without the extra the maximum age is 86,400,000 ms, which is 24 hours.
                long l = intent5.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 86400000L);
                if (string3 == null || "".equals(string3)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(string3, null);
                    return;
                }
                Playlist playlist = this.loadPlaylist(string3, l);
                // Cancellation wins over the result. A playlist that loaded is dropped and its
                // FRESH status is replaced.
                if (this.cancelled || this.playlistLoader != null && this.playlistLoader.isCancelled() || this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(string3, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist == null) return;
                    Intent intent2 = new Intent();
                    intent2.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    intent2.addCategory("android.intent.category.DEFAULT");
                    // The current playlist is set before the broadcast, so receivers calling
                    // getCurrentPlaylist see the new one.
                    Shoutcastradio_1581528836_9407f4457a_PlaylistManager.setCurrentPlaylist(playlist);
                    intent2.putExtra(FILENAME_EXTRA, string3);
                    intent2.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                    this.localBroadcastManager.sendBroadcast(intent2);
                    return;
                } else {
                    Intent intent3 = new Intent();
                    intent3.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent3.addCategory("android.intent.category.DEFAULT");
                    // The status tells receivers why no playlist came back: STALE, NOT_FOUND,
                    // ERROR_LOADING, or LOADING if the loader failed or was cancelled.
                    intent3.putExtra(STATUS_EXTRA, this.status.name());
                    intent3.putExtra(FILENAME_EXTRA, string3);
                    this.localBroadcastManager.sendBroadcast(intent3);
                    return;
                }
            }
            if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.action.EXPAND".equals(string2)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Expanding works on the playlist left by an earlier LOAD or setCurrentPlaylist.
                // If there is none, the request fails.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                String string4 = playlist.id;
                // Resource ids default to 0, which names no resource, so the caller must supply
                // all four arrays.
                int n = intent5.getIntExtra(FILES_RES_ID_EXTRA, 0);
                int n2 = intent5.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                int n3 = intent5.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                int n4 = intent5.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                String string5 = intent5.getStringExtra(FILENAME_EXTRA);
                // Saving needs the flag and a filename that is not empty. A null filename passes
                // this test and savePlaylist then reports ERROR_SAVING.
                boolean bl = !"".equals(string5) && intent5.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                Playlist expanded;
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlist.id);
                    expanded = null;
                    return;
                } else if (playlist != null) {
                    Resources resources = this.getResources();
                    if (resources != null) {
                        this.playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (this.playlistExpander != null) {
                            String[] arrstring = resources.getStringArray(n);
                            String[] arrstring2 = resources.getStringArray(n2);
                            String[] arrstring3 = resources.getStringArray(n3);
                            String[] arrstring4 = resources.getStringArray(n4);
                            Playlist.PlaylistExpander playlistExpander = this.playlistExpander;
                            Playlist.PlaylistExpander playlistExpander2 = this.playlistExpander;
                            Playlist.PlaylistExpander playlistExpander3 = this.playlistExpander;
                            Playlist.PlaylistExpander playlistExpander4 = this.playlistExpander;
                            playlistExpander.description = playlist.description;
                            playlistExpander2.author = playlist.author;
                            playlistExpander3.category = playlist.category;
                            playlistExpander4.coverImage = playlist.coverImage;
                            expanded = playlistExpander.expand(arrstring, arrstring2, arrstring3, arrstring4).build();
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }
                } else {
                    expanded = null;
                }
                // A cancel that arrived during expansion discards the expanded result.
                if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, string4);
                    return;
                }
                if (expanded != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent intent4 = new Intent();
                        intent4.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intent4.addCategory("android.intent.category.DEFAULT");
                        // The expanded playlist replaces the current one before receivers are
                        // told.
                        currentPlaylist = expanded;
                        intent4.putExtra(PLAYLIST_ID_EXTRA, expanded.id);
                        this.localBroadcastManager.sendBroadcast(intent4);
                    }
                    // The save runs after the EXPANDED broadcast, so the status moves on to SAVING
                    // and then SAVED or ERROR_SAVING.
                    if (bl) {
                        this.savePlaylist(expanded, string5);
                        return;
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, string4);
                }
                return;
            } else {
                if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.action.SAVE".equals(string2)) {
                    // If there is no current playlist or filename, savePlaylist turns this into
                    // ERROR_SAVING.
                    this.setStatus(PlaylistStatus.SAVING);
                    this.savePlaylist(currentPlaylist, intent5.getStringExtra(FILENAME_EXTRA));
                    return;
                }
                // All cancel work is done in onStartCommand, so nothing remains to do when the
                // intent reaches the queue.
                if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.action.CANCEL".equals(string2)) return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int n, int n2) {
        // Cancel requests act at once instead of waiting behind queued work
        if (intent != null && "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_9407f4457a.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistLoader != null) {
                this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            // Destroying the service also discards requests still queued behind the current one.
            this.stopSelf();
        }
        return super.onStartCommand(intent, n, n2);
    }
}

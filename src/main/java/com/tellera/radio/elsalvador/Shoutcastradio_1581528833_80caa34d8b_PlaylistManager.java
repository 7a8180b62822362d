/*
 * An IntentService that runs playlist load, expand and save requests one at a time on its worker
 * thread and reports each outcome as a local broadcast. Every step records a PlaylistStatus both
 * in a volatile field and in private SharedPreferences, so other components can poll it through
 * readStatus and its helpers. The static sharedPlaylist carries playlists between requests: a
 * successful load or expand stores it, and the expand and save requests read it. Cancel intents
 * are acted on in onStartCommand on the main thread, which flags the service and cancels the
 * current loader and expander while the worker is still busy.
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
 * PlaylistManager loads, expands and saves a playlist in a background thread.
 */
@SuppressWarnings("deprecation")
public class Shoutcastradio_1581528833_80caa34d8b_PlaylistManager extends IntentService {
    /**
     * Set in onCreate; the broadcasts it sends stay inside the app's own process.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread by setStatus and read on the main thread in onDestroy, hence
     * volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced on each load or save, and read from the main thread so that a cancel can reach the
     * running loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Assigned before expansion starts, so that a cancel can stop it while expand is still
     * running.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel intent and never cleared in this instance; both load and expand check it.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives each service instance and is shared with callers through the static
     * accessors.
     */
    private static Playlist sharedPlaylist;

    private static final String EXTRA_PREFIX;
    private static final String BROADCAST_PREFIX;
    private static final String ACTION_LOAD;
    private static final String ACTION_SAVE;
    private static final String ACTION_EXPAND;
    private static final String ACTION_CANCEL;
    private static final String BROADCAST_PLAYLIST_LOADED;
    private static final String BROADCAST_PLAYLIST_SAVED;
    private static final String BROADCAST_PLAYLIST_NOT_LOADED;
    private static final String BROADCAST_PLAYLIST_EXPANDED;
    private static final String BROADCAST_ERROR;
    private static final String STATUS_PREFERENCES;
    private static final String PREFERENCE_STATUS;
    private static final String EXTRA_FILENAME;
    private static final String EXTRA_PLAYLIST_ID;
    private static final String EXTRA_MAX_AGE_MILLISECS;
    private static final String EXTRA_FILES_RES_ID;
    private static final String EXTRA_TITLES_RES_ID;
    private static final String EXTRA_DESCRIPTIONS_RES_ID;
    private static final String EXTRA_TRACK_TYPES_RES_ID;
    private static final String EXTRA_STATUS;
    private static final String EXTRA_SAVE_AFTER_EXPANDING;
    static {
        EXTRA_PREFIX = "com.example.radio.elsalvador" + ".PlaylistManager.extra.";
        BROADCAST_PREFIX = "com.example.radio.elsalvador" + ".Shoutcastradio_1581528833_80caa34d8b.PlaylistManager.broadcast";
        // Action names use getActionPrefix, which ends in a dot, so ACTION_LOAD is that prefix
        // followed by "action.LOAD".
        ACTION_LOAD = getActionPrefix() + "action.LOAD";
        ACTION_SAVE = getActionPrefix() + "action.SAVE";
        ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
        ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
        BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
        BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
        BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
        BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
        BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";
        STATUS_PREFERENCES = "com.example.radio.elsalvador" + ".Shoutcastradio_1581528833_80caa34d8b.PlaylistManager";
        PREFERENCE_STATUS = "STATUS";
        EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
        EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
        EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
        EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
        EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
        EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
        EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
        EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
        EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    }
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, the default maximum age when a load intent has no
     * max-age extra.
     */
    private static final long ONE_DAY_MILLISECS = 1000L * 60 * 60 * 24;

    public Shoutcastradio_1581528833_80caa34d8b_PlaylistManager() {
        // IntentService takes this name for its worker thread.
        super("Shoutcastradio_1581528833_80caa34d8b_PlaylistManager");
    }

    public static String getActionPrefix() {
        return "com.example.radio.elsalvador.Shoutcastradio_1581528833_80caa34d8b.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Get the broadcast manager instance
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop the loader unless it's saving, and stop any running expansion
        if ((! PlaylistStatus.SAVING.equals(status)) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            // The loader is marked cancelled only when it is pending or running and no save is
            // under way, so an in-flight save is left to finish.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread, so a cancel takes effect at once instead of waiting behind
        // the queued request. The cancel intent still goes to super and is queued, but
        // onHandleIntent ignores it.
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                this.stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means one day. createLoadIntent passes 0, which loadPlaylist
                // treats as no age limit.
                final long expirePlaylistAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS); // In milliseconds
                Playlist playlist = null;

                // A null or empty filename ends the request with ERROR_LOADING and an error
                // broadcast that has no filename extra when the name was null.
                if ((filename != null) && (! "".equals(filename))) {
                    playlist = loadPlaylist(filename, expirePlaylistAgeMillis);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                    return;
                }

                // A cancel raised by any of the service flag, the loader or the expander turns the
                // result into CANCELLED_LOADING. This holds even if loadPlaylist has already
                // handed a fresh playlist to AudioService.
                if ((! cancelled) && ((loader == null) || (! loader.isCancelled())) && ((expander == null) || (! expander.isCancelled()))) {
                    if (playlist != null) {
                        sendPlaylistLoaded(playlist, filename);
                    } else {
                        // The status extra tells receivers why nothing loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING. It stays LOADING when the loader reported failure or
                        // cancellation.
                        sendPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on whatever the last load or expand stored; with none, the
                // request ends with ERROR_EXPANDING.
                Playlist initialPlaylist = Shoutcastradio_1581528833_80caa34d8b_PlaylistManager.sharedPlaylist;
                Playlist playlist = null;
                String playlistId = null;
                String filename = null;

                if (initialPlaylist != null) {
                    playlistId = initialPlaylist.id;
                    // All four resource ids must be supplied, because getStringArray throws
                    // Resources.NotFoundException for an id that does not exist.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // The save is skipped when the filename is empty or the flag is absent. A null
                    // filename passes this check, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = ((! "".equals(filename))
                            && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));

                    // A cancel that arrived before expansion began ends the request without
                    // touching the resources.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, initialPlaylist.id);
                        return;
                    } else if (initialPlaylist != null) {
                        final Resources res = this.getResources();

                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(initialPlaylist.id, initialPlaylist.title);
                            if (expander != null) {
                                final String[] playlistAudioUris = res.getStringArray(filesResId);
                                final String[] playlistAudioTitles = res.getStringArray(titlesResId);
                                final String[] playlistAudioDescriptions = res.getStringArray(descsResId);
                                final String[] playlistAudioTrackTypes = res.getStringArray(trackTypesResId);
                                expander.description = initialPlaylist.description;
                                expander.coverImage = initialPlaylist.coverImage;
                                expander.author = initialPlaylist.author;
                                expander.category = initialPlaylist.category;
                                // Expansion runs synchronously on the worker thread, and build()
                                // yields the playlist used below.
                                playlist = expander.expand(playlistAudioUris, playlistAudioTitles, playlistAudioDescriptions, playlistAudioTrackTypes).build();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a playlist built during a
                    // cancel is discarded and sendPlaylistExpanded is never called.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService, the broadcast and sharedPlaylist all get the expanded
                        // one.
                        AudioService.onPlaylistExpanded(playlist);
                        sendPlaylistExpanded(playlist);

                        // The save comes after the EXPANDED broadcast, so receivers see EXPANDED
                        // before SAVING and SAVED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = Shoutcastradio_1581528833_80caa34d8b_PlaylistManager.sharedPlaylist;
                // A null sharedPlaylist or a null or empty filename ends in ERROR_SAVING, because
                // savePlaylist rejects both.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when it loads and is fresh; in every other case it returns null and
     * leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long expiryAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The clock is read before loading, so time spent reading the file does not age
                // the playlist.
                final long now = System.currentTimeMillis();
                this.loader.load(this, filename);

                // If the load was cancelled or failed, the status stays LOADING and null is
                // returned.
                if (loader.isCancelled() || loader.hasFailed()) {
                } else {
                    // With a one-day limit, a playlist saved 90,000,000 ms ago gives an age above
                    // 86,400,000 and becomes STALE. A timestamp in the future gives a negative age
                    // and is STALE too.
                    final long playlistAgeMillis = now - loader.timestamp;

                    // A limit of zero or less accepts the saved playlist whatever its age.
                    if ((expiryAgeMillis <= 0) || ((playlistAgeMillis >= 0) && (playlistAgeMillis <= expiryAgeMillis))) {
                        // The playlist is not stale so load it
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist here, before the caller broadcasts it
                        // or checks for cancellation.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because FileNotFoundException is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Only a non-null playlist and a non-empty filename are written; anything else goes straight
     * to the error path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = (playlist != null) && (filename != null) && (! "".equals(filename));

        if (saved) {
            // Set again here because the expand path calls this directly while the status is still
            // EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // The wrapping loader becomes the current one, and the SAVING status keeps onDestroy
            // from cancelling it.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing the flag sends the failure through the shared ERROR_SAVING branch
                    // below.
                    saved = false;
                }
            }
        }

        if (! saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
        }
    }

    private void sendPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist is stored before the broadcast goes out, so receivers calling
            // getSharedPlaylist see the new one. The intent itself carries only the filename and
            // id.
            Shoutcastradio_1581528833_80caa34d8b_PlaylistManager.sharedPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void sendPlaylistNotLoaded(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void sendPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // As with a load, the shared playlist is updated before receivers are told; they get
            // only its id.
            Shoutcastradio_1581528833_80caa34d8b_PlaylistManager.sharedPlaylist = playlist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    /**
     * The filename and id extras are added only when non-null. Load and save errors pass a
     * filename; expand errors pass an id.
     */
    private void sendError(String filename, String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcast);
    }

    private void sendPlaylistSaved(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The field and the stored preference are updated together, so readStatus from any
        // component matches the service's view.
        putStatus(PREFERENCE_STATUS, status);
    }

    private void putStatus(String name, PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences(STATUS_PREFERENCES, Context.MODE_PRIVATE);

        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(name, status.name());
                // commit writes synchronously, so a readStatus call made right after this returns
                // already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored. valueOf accepts only enum names, which
     * putStatus is the only one here to write.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(STATUS_PREFERENCES, Context.MODE_PRIVATE);

        if ((preferences != null) && (preferences.contains(PREFERENCE_STATUS))) {
            status = PlaylistStatus.valueOf(preferences.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * True while a load or expand is recorded as under way, judged only from the stored status.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return ((PlaylistStatus.LOADING.equals(status)) || (PlaylistStatus.EXPANDING.equals(status)));
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (PlaylistStatus.EXPANDING.equals(readStatus(contextWrapper)));
    }

    /**
     * Pairs SAVING with EXPANDING, since an expand can go on to save.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return ((PlaylistStatus.SAVING.equals(status)) || (PlaylistStatus.EXPANDING.equals(status)));
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    static void setSharedPlaylist(Playlist playlist) {
        Shoutcastradio_1581528833_80caa34d8b_PlaylistManager.sharedPlaylist = playlist;
    }

    /**
     * Max age 0 disables the expiry check, so a saved playlist of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        final Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528833_80caa34d8b_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, playlistFilename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return loadIntent;
    }

}

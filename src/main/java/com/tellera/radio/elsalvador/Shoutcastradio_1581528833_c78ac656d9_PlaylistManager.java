/*
 * Runs playlist work on an IntentService worker thread, driven by LOAD, EXPAND and SAVE intents
 * and cut short by CANCEL, which onStartCommand handles on the main thread before the worker sees
 * it. Each step records a PlaylistStatus through setStatus, which keeps it in memory and also
 * writes it to shared preferences, so the static isLoading, isSaving and isExpanding checks can
 * read it from any ContextWrapper. Results go out as local broadcasts: a loaded, expanded, saved
 * or not-loaded event, or an ERROR event carrying the current status name. The static current
 * playlist links the actions: LOAD and EXPAND store into it, and EXPAND and SAVE read from it, so
 * EXPAND and SAVE need an earlier successful LOAD or EXPAND.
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

public class Shoutcastradio_1581528833_c78ac656d9_PlaylistManager extends IntentService {
    /**
     * The action and broadcast names used below all begin with this prefix, followed by "action."
     * or "broadcast."; the extra keys use a shorter prefix without the generated segment.
     */
    public static String getActionPrefix() {
        return ("com.tellera.radio.elsalvador.Shoutcastradio_1581528833_c78ac656d9.PlaylistManager.");
    }

    
    /**
     * Written on the worker thread by setStatus and read in onDestroy on the main thread, hence
     * volatile; it starts as UNKNOWN from the constructor.
     */
    private volatile PlaylistStatus status;
    
    /**
     * Holds the loader of the latest load or save, so CANCEL and onDestroy can mark it cancelled
     * from the main thread while the worker uses it.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    
    /**
     * Replaced at each EXPAND; CANCEL and onDestroy call cancel on it while expansion runs on the
     * worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives a single service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Set only by CANCEL and cleared nowhere in this class, so later LOAD and EXPAND intents
     * handled by the same instance report cancellation.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every result event goes through this local broadcaster, so only receivers registered in
        // this app process get them.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    public Shoutcastradio_1581528833_c78ac656d9_PlaylistManager() {
        // The name only labels the worker thread that IntentService creates.
        super(Shoutcastradio_1581528833_c78ac656d9_PlaylistManager.class.getSimpleName());
        this.status = PlaylistStatus.UNKNOWN;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for each start request, before the intent is queued, so CANCEL
        // takes effect while an earlier intent is still running on the worker thread.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528833_c78ac656d9.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                // Marks whichever loader or expander is current, so the checks the worker makes
                // after load or expand see the cancel.
                if (this.playlistFile != null) {
                    this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels anything still pending or
                // running.
                this.stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    
    /**
     * Runs on the worker thread, one queued intent at a time, and branches on the action; each
     * branch sets its status before any broadcast, because broadcastError sends the status in
     * effect at that moment.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist pl = null;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528833_c78ac656d9.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is written before the filename check, so isLoading reads true for the
                // whole load and a bad name moves LOADING straight to ERROR_LOADING.
                this.setStatus(PlaylistStatus.LOADING);
                final String file = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
                // The default 86400000 ms is 24 hours (24 × 60 × 60 × 1000); createLoadIntent
                // sends 0 instead, which turns the age check off.
                long maxAgeMillis = intent.getLongExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename stops here with ERROR_LOADING and an ERROR broadcast.
                if ( file != null && !"".equals(file) ) {
                    pl = this.loadPlaylist(file, maxAgeMillis);
                } else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(file, null);
                    return;
                }
                // Checked after loading because the cancel flag or a cancelled loader can be set
                // from the main thread while loadPlaylist runs; a cancel wins even when a playlist
                // came back.
                if (this.cancelled ||
                        ( (this.playlistFile != null && this.playlistFile.isCancelled()) ||
                                ( this.expander != null) && (this.expander.isCancelled()) ) ) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(file, null);
                    return;
                } else {
                    // A null playlist means stale, missing, unreadable or failed; the NOT_LOADED
                    // broadcast carries the status (for example STALE or NOT_FOUND), and a loader
                    // failure leaves it at LOADING.
                    if (pl != null) {
                        Intent newIntent = new Intent();
                        newIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528833_c78ac656d9.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before broadcasting so a receiver that calls getCurrentPlaylist
                        // gets the new playlist.
                        setCurrentPlaylist(pl);
                        newIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", file);
                        newIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", pl.id);
                        this.localBroadcastManager.sendBroadcast(newIntent);
                    } else {
                        Intent newIntent = new Intent();
                        newIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528833_c78ac656d9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        newIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", this.status.name());
                        newIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", file);
                        this.localBroadcastManager.sendBroadcast(newIntent);
                    }
                }
            } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528833_c78ac656d9.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist inPl = getCurrentPlaylist();
                String inPlId = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String file = null;
                boolean saveAfterExpanding = false;
                // Without a current playlist there is nothing to expand, so this ends with
                // ERROR_EXPANDING and an ERROR broadcast with neither filename nor id.
                if (inPl != null) {
                    inPlId = inPl.id;

                    // Each id must name a string-array resource; a missing extra gives 0, and
                    // getStringArray throws Resources.NotFoundException for an id with no
                    // resource.
                    filesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    file = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
                    // Only a non-empty filename can turn saving on; with no FILENAME extra (null)
                    // the flag is still read, and savePlaylist then ends with ERROR_SAVING.
                    saveAfterExpanding = !"".equals(file) ?
                            (boolean) intent.getBooleanExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                // Catches a CANCEL that arrived before expansion began.
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, inPl.id);
                    return;
                } else if (inPl != null) {
                    Shoutcastradio_1581528833_c78ac656d9_PlaylistManager playlistManager = this;
                    Resources r = playlistManager.getResources();
                    if (r != null) {
                        // A new expander per request takes the id and title; the fields set below
                        // copy the rest of the metadata so the expanded playlist keeps it.
                        playlistManager.expander = new Playlist.PlaylistExpander(inPl.id, inPl.title);
                        if (playlistManager.expander != null) {
                            String[] files = r.getStringArray(filesResId);
                            String[] titles = r.getStringArray(titlesResId);
                            String[] descriptions = r.getStringArray(descriptionsResId);
                            String[] trackTypes = r.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander localExpander = playlistManager.expander;
                            localExpander.description = inPl.description;
                            localExpander.coverImage = inPl.coverImage;
                            localExpander.author = inPl.author;
                            localExpander.category = inPl.category;
                            // The four arrays go to expand side by side, and build produces the
                            // expanded playlist.
                            pl = localExpander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel during expansion is reported even when build returned a playlist.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, inPlId);
                } else if (pl != null) {
                    // Expansion was successful.
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // This is passed the expanded result.
                    AudioService.onPlaylistExpanded(pl);
                    if (pl != null) {
                        Intent newIntent = new Intent();
                        newIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528833_c78ac656d9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaces the current playlist, so a later EXPAND starts from this
                        // expanded one and SAVE writes it.
                        setCurrentPlaylist(pl);
                        newIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", pl.id);
                        this.localBroadcastManager.sendBroadcast(newIntent);
                    }
                    // Saving runs in the same worker call, moving status from EXPANDED through
                    // SAVING to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        this.savePlaylist(pl, file);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, inPlId);
                }
            } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528833_c78ac656d9.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again and checks the playlist and filename itself, so
                // having no current playlist ends as ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                final Playlist currentPl = getCurrentPlaylist();
                final String file = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
                this.savePlaylist(currentPl, file);
            } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528833_c78ac656d9.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Reads the status last persisted by any instance and gives UNKNOWN when none is stored; a
     * stored name not in PlaylistStatus makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sp = contextWrapper.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528833_c78ac656d9.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("STATUS")) {
                String lastStatus = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(lastStatus);
            }
        }
        return status;
    }
    /**
     * commit writes synchronously, so the status is stored before the caller goes on, for example
     * before the broadcast that follows.
     */
    private void persistStatus(String key, PlaylistStatus status) {
        final SharedPreferences sp = this.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528833_c78ac656d9.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
    /**
     * LOADING and EXPANDING both count as loading.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        boolean loading = false;
        final PlaylistStatus status = readStatus(contextWrapper);
        loading = (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING) ? true : false;
        return loading;
    }
    /**
     * SAVING and EXPANDING both count as saving, so during EXPANDING isLoading, isSaving and
     * isExpanding are all true.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        boolean saving = false;
        final PlaylistStatus status = readStatus(contextWrapper);
        saving = (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING) ? true : false;
        return saving;
    }
    static boolean isExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        final boolean expanding = status == PlaylistStatus.EXPANDING;
        return expanding;
    }

    /**
     * Returns null on cancel, failure, stale data, a missing file or an I/O error. All but a
     * cancel change the status.
     */
    private Playlist loadPlaylist(final String file, final long maxAgeMillis) {
        // Status changes made here are what onHandleIntent later reports in its NOT_LOADED
        // broadcast.
        Playlist pl = null;
        // A new loader per load replaces any earlier one, and it is this object that CANCEL and
        // onDestroy mark.
        this.playlistFile = new Playlist.PlaylistLoader();
        if (this.playlistFile != null) {
            try {
                // The time is taken before loading, so the age is measured against the start of
                // the load.
                long now = System.currentTimeMillis();
                this.playlistFile.load(this, file);
                // The status is left unchanged here, so it stays LOADING.
                if (this.playlistFile.isCancelled() || this.playlistFile.hasFailed()) {
                    return pl;
                }
                // With the 24-hour default, a file stamped 25 hours ago gives 90000000 > 86400000
                // and is STALE; a timestamp later than now gives a negative age and is STALE too;
                // with maxAgeMillis 0 or less any age is accepted.
                long loadedAge = now - this.playlistFile.timestamp;
                if (maxAgeMillis > 0 &&
                        ( (loadedAge < 0) ||
                                ( (maxAgeMillis > 0) && (loadedAge > maxAgeMillis) ) ) ) {
                    this.setStatus(PlaylistStatus.STALE);
                    return pl;
                }
                // Only a fresh playlist is reported to AudioService.
                pl = this.playlistFile.getPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(pl);
            } catch (FileNotFoundException fnfe) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Every status change goes through here so memory and preferences agree; the in-memory value
     * is what the ERROR and NOT_LOADED broadcasts send.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.persistStatus("STATUS", status);
    }

    private void savePlaylist(final Playlist pl, final String file) {
        // A missing playlist or a null or empty filename fails before any loader is made.
        if (pl == null || file == null || "".equals(file)){
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(file, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        // Stored in the shared field, which onDestroy leaves alone while the status is SAVING.
        this.playlistFile = new Playlist.PlaylistLoader(pl);
        if (this.playlistFile == null) { return; }
        try {
            this.playlistFile.save(this, file);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastSaved(file);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(file, null);
        }
    }

    private void broadcastSaved(final String file) {
        final Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528833_c78ac656d9.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", file);
        this.localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * Sends the status in effect at the call, so callers set the status first; filename and id are
     * added only when non-null.
     */
    private void broadcastError(final String file, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528833_c78ac656d9.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", this.status.name());
        if (file != null) {
            intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", file);
        }
        if (playlistId != null) {
            intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Skips cancelling the loader while SAVING so a save under way is not interrupted; pending or
     * running load and expand work is cancelled.
     */
    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING &&
                this.playlistFile != null &&
                (this.playlistFile.isPending() || this.playlistFile.isRunning()) ) {
            this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null) {
        	if (this.expander.isRunning() || this.expander.isPending()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }
    /**
     * Builds an explicit LOAD intent addressed to this service class.
     */
    static Intent createLoadIntent(final Context context, final String file) {
        final Intent intent = new Intent("com.tellera.radio.elsalvador.Shoutcastradio_1581528833_c78ac656d9.PlaylistManager.action.LOAD", null, context,
                Shoutcastradio_1581528833_c78ac656d9_PlaylistManager.class);
        intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", file);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a load from this intent
        // accepts a file of any age.
        final long defaultMaxAgeMillis = 0;
        intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", defaultMaxAgeMillis);
        return intent;
    }

    /**
     * Shared by every service instance and by callers in the same process.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
}

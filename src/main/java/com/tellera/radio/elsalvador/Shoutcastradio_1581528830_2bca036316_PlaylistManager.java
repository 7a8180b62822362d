/*
 * Background worker that loads, expands and saves a playlist, one queued request at a time, and
 * keeps the current playlist in a static field shared by all instances. LOAD reads a named file
 * and can reject it by age. EXPAND builds a larger playlist from four string-array resources on
 * top of the current one and can then save it. SAVE writes the current one to a file. Each step
 * records a status in a volatile field and in private shared preferences, which the static query
 * methods read, and reports its outcome as a local broadcast. A CANCEL request is caught on
 * arrival and flags the running loader or expander.
 */
package com.tellera.radio.elsalvador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581528830_2bca036316_PlaylistManager extends IntentService
{

    /**
     * The name passed up names the IntentService worker thread. The initial UNKNOWN status is held
     * in memory only and is not written to preferences until setStatus runs.
     */
    public Shoutcastradio_1581528830_2bca036316_PlaylistManager()
    {
        super("Shoutcastradio_1581528830_2bca036316_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds a LOAD request for the given file name. The maximum age is set to 0, so loadPlaylist
     * skips its age check and accepts a file of any age; a LOAD intent without this extra gets a
     * one-day limit instead.
     */
    static Intent newLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent("com.example.radio.elsalvador.Shoutcastradio_1581528830_2bca036316.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1581528830_2bca036316_PlaylistManager.class);
        intent.putExtra("com.example.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.example.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Loads the named file through a new loader kept in the loader field, so CANCEL and onDestroy
     * can reach it while it runs. It returns the playlist only when the load was not cancelled,
     * did not fail and passed the age check; every other path returns null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        loader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader currentLoader = loader;
        Playlist playlist = null;
        if (currentLoader != null)
        {
            PlaylistStatus failure;
            try
            {
                // The time is taken before loading, so a slow load does not add to the file's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // If the loader reports cancelled or failed, null is returned without a new
                // status, which leaves LOADING in place for onHandleIntent to act on.
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    // Example: with a one-day limit of 86400000 and a file timestamped 25 hours
                    // earlier, age is 90000000, which exceeds the limit, so the status becomes
                    // STALE and null is returned.
                    long age = now - loader.timestamp;
                    // A positive maximum age rejects files that are too old or dated in the future
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // Only on success does the status become FRESH and AudioService hear of the
                    // new playlist; the caller still has to store it as current.
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            }
            catch (FileNotFoundException filenotfoundexception)
            {
                failure = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
                failure = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(failure);
        }
        return playlist;
    }

    /**
     * Reads the status from shared preferences rather than from an instance, so callers holding
     * only a context can see it. A missing key gives UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper contextwrapper)
    {
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.example.radio.elsalvador.Shoutcastradio_1581528830_2bca036316.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedpreferences != null && sharedpreferences.contains("STATUS"))
        {
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // name.
            return PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        } else
        {
            return PlaylistStatus.UNKNOWN;
        }
    }

    /**
     * The prefix matches this class's action and broadcast names but not the extra keys, which use
     * a shorter package prefix.
     */
    public static String getPrefix()
    {
        return "com.example.radio.elsalvador.Shoutcastradio_1581528830_2bca036316.PlaylistManager.";
    }

    /**
     * Writes the playlist to the file and broadcasts PLAYLIST_SAVED on success. A null playlist, a
     * null or empty file name, or an IOException each end with ERROR_SAVING and an error broadcast
     * that carries the file name.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // The new loader replaces any earlier one in the field, so from here on CANCEL or
            // onDestroy act on this save.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
            {
                return;
            }
            try
            {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change goes through here, so the in-memory value and the stored value stay
     * equal.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        saveStatus("STATUS", playliststatus);
    }

    private void broadcastSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.radio.elsalvador.Shoutcastradio_1581528830_2bca036316.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.example.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends the current status under the STATUS extra, so setStatus must be called first. The file
     * name and playlist id are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.example.radio.elsalvador.Shoutcastradio_1581528830_2bca036316.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.example.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            intent.putExtra("com.example.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            intent.putExtra("com.example.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus playliststatus)
    {
        SharedPreferences sharedpreferences = getSharedPreferences("com.example.radio.elsalvador.Shoutcastradio_1581528830_2bca036316.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString(key, playliststatus.name());
                // commit writes synchronously on the calling thread, so the status is stored
                // before the broadcast that follows.
                editor.commit();
            }
        }
    }

    static Playlist getPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return getStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * LOADING and EXPANDING both count as loading.
     */
    static boolean isLoading(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
    }

    /**
     * SAVING and EXPANDING both count as saving, so during an expansion isLoading and isSaving
     * both return true.
     */
    static boolean isSaving(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static void setPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Runs on the IntentService worker thread, one queued intent at a time, and dispatches on the
     * action. LOAD, EXPAND and SAVE do work; CANCEL and unknown actions do nothing here, and a
     * null intent is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        String action = intent.getAction();
        if ("com.example.radio.elsalvador.Shoutcastradio_1581528830_2bca036316.PlaylistManager.action.LOAD".equals(action))
        {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.example.radio.elsalvador.PlaylistManager.extra.FILENAME");
            // Without the extra, the limit defaults to 86400000 milliseconds, which is one day.
            // newLoadIntent always passes 0, which turns the check off.
            long maxAgeMillis = intent.getLongExtra("com.example.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            // A missing or empty file name fails at once with ERROR_LOADING, before any loader is
            // created.
            if (filename == null || "".equals(filename))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // After loading, cancellation is checked from three sources: the cancelled flag, the
            // loader's state and any expander left from an earlier EXPAND. If any of them reports
            // cancelled, the result is CANCELLED_LOADING instead of a result.
            if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
            {
                if (playlist != null)
                {
                    if (playlist != null)
                    {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.example.radio.elsalvador.Shoutcastradio_1581528830_2bca036316.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // The loaded playlist becomes current before the broadcast, so receivers
                        // that call getPlaylist see it.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra("com.example.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
                        loadedIntent.putExtra("com.example.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                    return;
                }
                // A null result reports PLAYLIST_NOT_LOADED with the status loadPlaylist left
                // behind: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the loader failed
                // without an exception.
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction("com.example.radio.elsalvador.Shoutcastradio_1581528830_2bca036316.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                notLoadedIntent.putExtra("com.example.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
                notLoadedIntent.putExtra("com.example.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
                broadcastManager.sendBroadcast(notLoadedIntent);
                return;
            }
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            return;
        }
        if ("com.example.radio.elsalvador.Shoutcastradio_1581528830_2bca036316.PlaylistManager.action.EXPAND".equals(action))
        {
            // Expansion works on the current playlist. With none set, it fails at once with
            // ERROR_EXPANDING and an error broadcast with no file name or id.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = currentPlaylist;
            if (playlist == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = playlist.id;
            boolean saveAfterExpanding = false;
            int filesResId = intent.getIntExtra("com.example.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.example.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.example.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.example.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.example.radio.elsalvador.PlaylistManager.extra.FILENAME");
            // Saving happens only if the SAVE_AFTER_EXPANDING extra is true and the file name is
            // not empty. A null name still passes this test and then fails in savePlaylist with
            // ERROR_SAVING.
            if (!"".equals(filename) && intent.getBooleanExtra("com.example.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
            {
                saveAfterExpanding = true;
            }
            Playlist expanded;
            // The cancelled flag is checked before any work, so a CANCEL that arrived earlier ends
            // the expansion with CANCELLED_EXPANDING.
            if (cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                expanded = null;
                return;
            } else
            if (playlist != null)
            {
                Resources resources = getResources();
                if (resources != null)
                {
                    // The expander is stored in its field before it runs, so CANCEL and onDestroy
                    // can stop it partway. The id and title go to its constructor; author,
                    // description, cover image and category are copied onto it from the current
                    // playlist.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander != null)
                    {
                        // The four resource ids come from extras and default to 0 when absent.
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        Playlist.PlaylistExpander currentExpander = expander;
                        currentExpander.author = playlist.author;
                        currentExpander.description = playlist.description;
                        currentExpander.coverImage = playlist.coverImage;
                        currentExpander.category = playlist.category;
                        expanded = currentExpander.expand(files, titles, descriptions, trackTypes).build();
                    } else
                    {
                        expanded = null;
                    }
                } else
                {
                    expanded = null;
                }
            } else
            {
                expanded = null;
            }
            // A cancel during expansion takes precedence over any result: a built playlist is
            // dropped and CANCELLED_EXPANDING is reported.
            if (expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (expanded != null)
            {
                // On success, the status, AudioService and currentPlaylist are all updated before
                // PLAYLIST_EXPANDED is sent. The save, if requested, runs last and moves the
                // status on to SAVING, then SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expanded);
                if (expanded != null)
                {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction("com.example.radio.elsalvador.Shoutcastradio_1581528830_2bca036316.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expandedIntent.addCategory("android.intent.category.DEFAULT");
                    currentPlaylist = expanded;
                    expandedIntent.putExtra("com.example.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                    broadcastManager.sendBroadcast(expandedIntent);
                }
                if (saveAfterExpanding)
                {
                    savePlaylist(expanded, filename);
                    return;
                }
            } else
            {
                // A null build result or missing resources end with ERROR_EXPANDING.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
            return;
        }
        if ("com.example.radio.elsalvador.Shoutcastradio_1581528830_2bca036316.PlaylistManager.action.SAVE".equals(action))
        {
            // SAVING is set here and again inside savePlaylist. With no current playlist, the save
            // fails with ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra("com.example.radio.elsalvador.PlaylistManager.extra.FILENAME"));
            return;
        }
        // Cancelling is handled in onStartCommand
        if ("com.example.radio.elsalvador.Shoutcastradio_1581528830_2bca036316.PlaylistManager.action.CANCEL".equals(action))
        {
            return;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The broadcast manager is created before any intent is handled, because every result is
        // sent through it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While a save is in progress, the loader is left alone so the write can finish.
        // Otherwise, a pending or running loader or expander is marked cancelled before the
        // service goes away.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread when the intent arrives, before it is queued, so a CANCEL
        // reaches a LOAD or EXPAND already running on the worker thread.
        if (intent != null && "com.example.radio.elsalvador.Shoutcastradio_1581528830_2bca036316.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if (loader != null)
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            // stopSelf asks the system to stop the service, which leads to onDestroy.
            stopSelf();
        }
        // The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Static, so the current playlist outlives a single service instance. LOAD and EXPAND set it;
     * EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * The expander and loader are written on the worker thread and read from onStartCommand and
     * onDestroy on the main thread, which is why they are volatile.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    private volatile PlaylistStatus status;
    /**
     * Set only by CANCEL and never cleared in this class, so later LOAD and EXPAND requests
     * handled by the same instance end as cancelled.
     */
    private volatile boolean cancelled;
}

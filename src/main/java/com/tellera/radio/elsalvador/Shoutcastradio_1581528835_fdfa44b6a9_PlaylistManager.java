/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step is recorded as a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so the static getStatus and is* queries work from any Context. Results go out
 * as local broadcasts. A successful load or expand stores the playlist in the static
 * sharedPlaylist, which EXPAND and SAVE then read, so one of those or setSharedPlaylist must come
 * first. CANCEL is handled in onStartCommand on the main thread, because the worker only reaches a
 * queued intent after the work before it ends.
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

/**
 * This IntentService loads, expands and saves playlists in the background.
 * <p/>
 * To trigger a load, use {@link #createLoadIntent(android.content.Context, String)} to create an
 * Intent with the appropriate parameters and call {@link android.content.Context#startService(android.content.Intent)}
 */
public class Shoutcastradio_1581528835_fdfa44b6a9_PlaylistManager extends IntentService {

  // *********************************************************************************************
  // Constants
  // *********************************************************************************************
  private static final String ACTION_CANCEL = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_fdfa44b6a9.PlaylistManager.action.CANCEL";
  private static final String ACTION_EXPAND = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_fdfa44b6a9.PlaylistManager.action.EXPAND";
  private static final String ACTION_LOAD = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_fdfa44b6a9.PlaylistManager.action.LOAD";
  private static final String ACTION_SAVE = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_fdfa44b6a9.PlaylistManager.action.SAVE";
  private static final String BROADCAST_ERROR = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_fdfa44b6a9.PlaylistManager.broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_fdfa44b6a9.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_fdfa44b6a9.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_fdfa44b6a9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_fdfa44b6a9.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
  private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_fdfa44b6a9.PlaylistManager.";
  /**
   * Name of the private preferences file that holds the persisted status under the STATUS key;
   * every reader and writer in this class uses it.
   */
  private static final String PREFERENCES_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528835_fdfa44b6a9.PlaylistManager";
  private static final String STATUS = "STATUS";

  // *********************************************************************************************
  // Shared Members
  // *********************************************************************************************
  private static Playlist sharedPlaylist;

  // *********************************************************************************************
  // Object Members
  // *********************************************************************************************
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  /**
   * The task fields, cancelled and status are volatile because onStartCommand and onDestroy run on
   * the main thread while onHandleIntent runs on the worker thread.
   */
  private volatile Playlist.PlaylistExpander expandTask;
  /**
   * Nothing in this class resets it, so once CANCEL sets it, every later LOAD or EXPAND handled by
   * this instance ends as cancelled.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistLoader loadTask;
  /**
   * Per-instance copy of the last status; broadcastError and the not-loaded broadcast read it,
   * while the static queries read the persisted copy.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * IntentService uses this name for its worker thread.
   */
  public Shoutcastradio_1581528835_fdfa44b6a9_PlaylistManager() {
    super("Shoutcastradio_1581528835_fdfa44b6a9_PlaylistManager");
  }

  /**
   * Creates an Intent to load a stream.
   *
   * @see android.content.Context#startService(android.content.Intent)
   */
  static Intent createLoadIntent(Context context, String playlistFilename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528835_fdfa44b6a9_PlaylistManager.class);
    // A maximum age of 0 disables the age check
    long maxAgeMillisecs = 0;
    intent.putExtra(EXTRA_FILENAME, playlistFilename);
    // Because the extra is always put, the one-day default in onHandleIntent never applies to
    // intents built here.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillisecs);
    return intent;
  }

  /**
   * Returns the playlist only if the loader finished without being cancelled or failing and the
   * age check passes; otherwise it returns null, and the status, either set here or left
   * unchanged, tells why.
   */
  private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {
    Playlist playlist = null;
    // Kept in a field rather than a local so that a CANCEL arriving on the main thread can mark it
    // cancelled mid-load.
    loadTask = new Playlist.PlaylistLoader();
    if (loadTask != null) {
      try {
        // Taken before loading, so the age is measured against the time the load began.
        long now = System.currentTimeMillis();
        loadTask.load(this, playlistFilename);
        // A cancelled or failed load returns null and leaves the status as it was, normally
        // LOADING.
        if (!loadTask.isCancelled() && !loadTask.hasFailed()) {
          /*
           * Reject the playlist if it is older than the maximum age
           */
          long ageMillisecs = now - loadTask.timestamp;
          // Example: with maxAge 86400000 and a timestamp 90000000 ms before now, the age 90000000
          // exceeds the limit and the playlist is STALE; a timestamp in the future gives a
          // negative age, also STALE; with maxAge 0 neither test runs and any age is accepted.
          if ((maxAgeMillisecs > 0) && ((ageMillisecs < 0) || (ageMillisecs > maxAgeMillisecs))) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = loadTask.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // Pass the loaded playlist to the audio service
            AudioService.onPlaylistLoaded(playlist);
          }
        }
      } catch (FileNotFoundException fnfe) {
        // FileNotFoundException is a subclass of IOException, so this catch must precede the
        // general one for a missing file to give NOT_FOUND rather than ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Static reader of the persisted status, usable from any ContextWrapper even when no service
   * instance exists. A missing key gives UNKNOWN. The stored name goes back through valueOf, which
   * throws IllegalArgumentException for a name that is not a PlaylistStatus constant.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences =
        contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      if (sharedPreferences.contains(STATUS)) {
        return PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
      }
    }
    return playlistStatus;
  }

  public static String getPrefix() {
    return PREFIX;
  }

  /**
   * Lets other code seed the playlist that later EXPAND and SAVE intents act on, without a LOAD.
   */
  static void setSharedPlaylist(Playlist playlist) {
    sharedPlaylist = playlist;
  }

  /**
   * A null playlist or a null or empty filename gets ERROR_SAVING and an error broadcast before
   * storage is touched. Otherwise the playlist is wrapped in a loader and saved, reporting SAVED,
   * or ERROR_SAVING if save throws IOException.
   */
  private void savePlaylist(Playlist playlist, String playlistFilename) {
    if ((playlist == null) || (playlistFilename == null) || "".equals(playlistFilename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(playlistFilename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      try {
        // Stored in the loadTask field, so while status is SAVING, onDestroy leaves this loader's
        // state alone.
        loadTask = new Playlist.PlaylistLoader(playlist);
        if (loadTask != null) {
          loadTask.save(this, playlistFilename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(playlistFilename);
        }
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFilename, null);
      }
    }
  }

  /**
   * Keeps the field and the preferences in step: the field feeds the status extras of broadcasts,
   * and the preferences feed the static queries.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    putStatus(STATUS, status);
  }

  private void broadcastPlaylistSaved(String playlistFilename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, playlistFilename);
    broadcastManager.sendBroadcast(intent);
  }

  private void putStatus(String key, PlaylistStatus status) {
    SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously; every caller runs on the worker thread inside
        // onHandleIntent, so the wait does not hold up the main thread.
        editor.commit();
      }
    }
  }

  /**
   * The status extra comes from the current field, so callers set the error status first. Filename
   * and id extras are added only when non-null, so receivers must allow either to be absent.
   */
  private void broadcastError(String playlistFilename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (playlistFilename != null) {
      intent.putExtra(EXTRA_FILENAME, playlistFilename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }

  static Playlist getSharedPlaylist() {
    return sharedPlaylist;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING counts as loading here and also as saving in isSaving.
   */
  static boolean isLoading(ContextWrapper contextWrapper) {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper contextWrapper) {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  /**
   * onCreate runs before any intent is handled, so every broadcast path in onHandleIntent finds
   * broadcastManager set.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    //=====================================================================================
    // Set the local broadcast manager
    //=====================================================================================
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // While saving, the loader's state is left untouched so the save is not marked cancelled; a
    // load or expand that is still pending or running is cancelled.
    if (status != PlaylistStatus.SAVING) {
      if ((loadTask != null) && (loadTask.isPending() || loadTask.isRunning())) {
        loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if ((expandTask != null) && (expandTask.isPending() || expandTask.isRunning())) {
      expandTask.cancel();
    }
    super.onDestroy();
  }

  /**
   * Runs on the worker thread, one intent at a time in arrival order; each branch sets a starting
   * status before doing work so the static queries report progress.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      // *********************************************************************************************
      // LOAD
      // *********************************************************************************************
      if (ACTION_LOAD.equals(action)) {
        // Set before the filename check, so isLoading reports true as soon as the request starts.
        setStatus(PlaylistStatus.LOADING);
        final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
        // The default maximum age is one day
        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        if ((playlistFilename == null) || "".equals(playlistFilename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(playlistFilename, null);
        } else {
          Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillisecs);
          // Cancellation is checked after loadPlaylist returns, so a playlist that loaded anyway
          // is discarded: no loaded broadcast is sent and sharedPlaylist keeps its old value.
          if (cancelled || ((loadTask != null) && loadTask.isCancelled()) || ((expandTask != null) && expandTask.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(playlistFilename, null);
          } else {
            if (playlist != null) {
              Intent loadedIntent = new Intent();
              loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Assigned before the broadcast so that a receiver calling getSharedPlaylist sees
              // the new playlist.
              Shoutcastradio_1581528835_fdfa44b6a9_PlaylistManager.sharedPlaylist = playlist;
              loadedIntent.putExtra(EXTRA_FILENAME, playlistFilename);
              loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(loadedIntent);
            } else {
              Intent notLoadedIntent = new Intent();
              notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The status gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if
              // the loader failed.
              notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
              notLoadedIntent.putExtra(EXTRA_FILENAME, playlistFilename);
              broadcastManager.sendBroadcast(notLoadedIntent);
            }
          }
        }
      }
      // *********************************************************************************************
      // EXPAND
      // *********************************************************************************************
      else if (ACTION_EXPAND.equals(action)) {
        // The following will set the status but doesn't broadcast it
        setStatus(PlaylistStatus.EXPANDING);
        // Retrieve the current shared playlist
        Playlist playlist = getSharedPlaylist();
        // Without a shared playlist there is nothing to expand, so the error broadcast carries
        // neither filename nor id.
        if (playlist != null) {
          String modifiedPlaylistId = playlist.id;
          Playlist expandedPlaylist = null;

          // Callers must supply all four array ids: the default 0 names no resource, and
          // getStringArray throws Resources.NotFoundException for it.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename still passes this test, since "".equals(null) is false; savePlaylist
          // then rejects it with ERROR_SAVING, so the EXPANDED broadcast is followed by an error
          // broadcast.
          boolean saveAfterExpanding = ("".equals(filename) == false) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          // Checked before building the expander, so after a prior CANCEL this returns at once
          // with CANCELLED_EXPANDING.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          } else {
            if (playlist != null) {
              Resources resources = getResources();
              if (resources != null) {
                // Stored in the field so CANCEL or onDestroy can cancel it mid-expand; the
                // original playlist's metadata is copied onto it before expand and build produce
                // the new playlist.
                expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                if (expandTask != null) {
                  String[] filePaths = resources.getStringArray(filesResId);
                  String[] titles = resources.getStringArray(titlesResId);
                  String[] descriptions = resources.getStringArray(descriptionsResId);
                  String[] trackTypes = resources.getStringArray(trackTypesResId);
                  expandTask.description = playlist.description;
                  expandTask.category = playlist.category;
                  expandTask.author = playlist.author;
                  expandTask.coverImage = playlist.coverImage;
                  expandedPlaylist = expandTask
                      .expand(filePaths, titles, descriptions, trackTypes)
                      .build();
                }
              }
            }
          }
          // A cancel during expansion wins over any result, so a built playlist is dropped and
          // sharedPlaylist is left unchanged.
          if ((expandTask != null) && expandTask.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, modifiedPlaylistId);
          } else if (expandedPlaylist != null) {
            // The audio service gets the expanded playlist; the shared playlist is replaced by
            // it below.
            setStatus(PlaylistStatus.EXPANDED);
            // Pass the expanded playlist to the audio service
            AudioService.onPlaylistExpanded(expandedPlaylist);
            playlist = expandedPlaylist;
            if (playlist != null) {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Replacing the shared playlist lets a following SAVE, or the save just below, write
              // the expanded version.
              Shoutcastradio_1581528835_fdfa44b6a9_PlaylistManager.sharedPlaylist = playlist;
              expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(expandedIntent);
            }
            // The save moves the status on from EXPANDED to SAVED or ERROR_SAVING and sends its
            // own broadcast after the expanded one.
            if (saveAfterExpanding) {
              savePlaylist(playlist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, modifiedPlaylistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      // *********************************************************************************************
      // SAVE
      // *********************************************************************************************
      else if (ACTION_SAVE.equals(action)) {
        // savePlaylist sets SAVING again, or replaces it with ERROR_SAVING when the shared
        // playlist or the filename is missing.
        setStatus(PlaylistStatus.SAVING);

        // Get the params
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Retrieve the current shared playlist
        Playlist playlist = getSharedPlaylist();
        savePlaylist(playlist, filename);
      }
      // *********************************************************************************************
      // CANCEL
      // *********************************************************************************************
      else if (ACTION_CANCEL.equals(action)) {
        // Ignore cancel by the handler thread
      }
    }
  }

  /**
   * Runs on the main thread as soon as startService is called, unlike onHandleIntent, which waits
   * its turn on the worker; this lets CANCEL reach a load or expand already in progress.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // ******************************************************************************************
    // Handle CANCEL on the main thread
    // ******************************************************************************************
    if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
      cancelled = true;
      if (loadTask != null) {
        loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expandTask != null) {
        expandTask.cancel();
      }
      // stopSelf asks the system to stop the service.
      stopSelf();
    }
    // The cancel intent is still queued here, which is why onHandleIntent has an empty CANCEL
    // branch.
    return super.onStartCommand(intent, flags, startId);
  }
}

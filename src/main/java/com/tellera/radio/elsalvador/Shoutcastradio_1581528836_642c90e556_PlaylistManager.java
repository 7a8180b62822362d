/*
 * Runs playlist load, expand, save and cancel requests as an IntentService, so each queued request
 * is handled in turn on one worker thread. Results go out as local broadcasts on the action
 * strings built below. Each status change is also committed to private SharedPreferences, so other
 * components can poll progress through the static readStatus helpers without a reference to the
 * service. The playlist lives in a static field that a fresh load or an expand replaces. Expand
 * and save both work on that field, so a playlist must be loaded or set with setCurrentPlaylist
 * before either can succeed.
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

public class Shoutcastradio_1581528836_642c90e556_PlaylistManager extends IntentService {
  /**
   * PREFIX namespaces the actions and broadcasts, and PREFS_NAME names the preferences file whose
   * single STATUS key holds the persisted PlaylistStatus name.
   */
  private static final String PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_642c90e556.PlaylistManager.";
  private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_642c90e556.PlaylistManager";
  private static final String EXTRA_PREFIX = "com.tellera.radio.elsalvador.PlaylistManager.extra.";
  private static final String ACTION_LOAD = PREFIX + "action.LOAD";
  private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
  private static final String ACTION_SAVE = PREFIX + "action.SAVE";
  private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
  private static final String EXTRA_FILE_NAME = EXTRA_PREFIX + "FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
  private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
  private static final String STATUS = "STATUS";
  private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
  private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    /**
     * Static, so it outlives each service instance. getCurrentPlaylist reads it, a fresh load or
     * an expand assigns it, and expand and save read it as their input.
     */
    private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcaster;
  /**
   * Holds the last value passed to setStatus. broadcastError and the not-loaded broadcast read it,
   * so setStatus must run before they do.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Written on the main thread in onStartCommand and read on the worker thread in onHandleIntent,
   * hence volatile.
   */
  private volatile boolean cancelled;
  /**
   * Kept as fields so that onStartCommand and onDestroy, which run on the main thread, can mark
   * work in progress on the worker thread as cancelled.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;

  public Shoutcastradio_1581528836_642c90e556_PlaylistManager() {
    super("Shoutcastradio_1581528836_642c90e556_PlaylistManager");
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Reads the persisted status rather than the instance field, so the answer reflects the last
   * committed setStatus from any service instance.
   */
  static boolean isExpanding(final ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(final ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(final ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  /**
   * Max age 0 makes loadPlaylist accept a saved playlist of any age. An intent built without this
   * extra would get the 86400000 ms default in onHandleIntent.
   */
  static Intent createLoadIntent(final Context context, final String fileName) {
    Intent retval = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528836_642c90e556_PlaylistManager.class);
    retval.putExtra(EXTRA_FILE_NAME, fileName);
    retval.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return retval;
  }

  /**
   * Returns UNKNOWN when no status has been stored yet. Otherwise it parses the enum name that
   * saveStatus wrote.
   */
  static PlaylistStatus readStatus(final ContextWrapper context) {
    PlaylistStatus retval = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (prefs != null && prefs.contains(STATUS)) {
      retval = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return retval;
  }

  public static String getPrefix() {
    return PREFIX;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Returns a playlist only when the loader neither failed nor was cancelled and the saved
   * timestamp is within the age limit. Otherwise it returns null and sets STALE, NOT_FOUND or
   * ERROR_LOADING. After a failure or cancellation without an exception, the status stays at
   * LOADING, as set by the caller.
   */
  private Playlist loadPlaylist(final String fileName, final long maxAgeMillisecs) {
    Playlist retval = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // The clock is read before loading, so the time spent reading the file is not counted in
        // the playlist's age.
        long time = System.currentTimeMillis();
        loader.load(this, fileName);
        if(!(loader.isCancelled() || loader.hasFailed())){
                // Example: with a max age of 86400000 and a playlist saved 90000000 ms ago, the
                // playlist is STALE. A negative elapsed time, meaning timestamp is later than now,
                // is also STALE unless the max age is non-positive.
                long elapsedTime = time - loader.timestamp;
                // A non-positive max age accepts a saved playlist of any age
                if (maxAgeMillisecs <= 0 || (elapsedTime >= 0 && elapsedTime <= maxAgeMillisecs)) {
                    retval = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told only about playlists that passed the age check.
                    AudioService.onPlaylistLoaded(retval);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            }
      } catch (final FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (final IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return retval;
  }

  /**
   * A null playlist or a null or empty file name skips the save and falls through to ERROR_SAVING
   * with an error broadcast. On success it sets SAVED and sends the saved broadcast with the file
   * name.
   */
  private void savePlaylist(final Playlist playlist, final String fileName) {
    boolean saved = false;
    if (playlist != null && fileName != null && !"".equals(fileName)) {
      setStatus(PlaylistStatus.SAVING);
      // Replacing the loader field lets onDestroy see this loader, but onDestroy leaves it alone
      // while the status is SAVING.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader != null) {
        try {
          loader.save(this, fileName);
          saved = true;
        } catch (final IOException e) {
          e.printStackTrace();
          saved = false;
        }
      } else {
        return;
      }
    }
    if (saved) {
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(fileName);
    } else {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }

  /**
   * commit writes the preferences synchronously, so readStatus callers see the new value as soon
   * as this returns.
   */
  private void setStatus(final PlaylistStatus status) {
    this.status = status;
    saveStatus(STATUS, status);
  }

  private void broadcastPlaylistSaved(final String fileName) {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_FILE_NAME, fileName);
    broadcaster.sendBroadcast(broadcast);
  }

  private void saveStatus(final String name, final PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(name, status.name());
        editor.commit();
      }
    }
  }

  /**
   * The current status name is always attached. The file name and playlist id are added only when
   * non-null.
   */
  private void broadcastError(final String fileName, final String playlistId) {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_ERROR);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_STATUS, status.name());
    if (fileName != null) {
      broadcast.putExtra(EXTRA_FILE_NAME, fileName);
    }
    if (playlistId != null) {
      broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcaster.sendBroadcast(broadcast);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Every broadcast goes through this manager, so it must be set before onHandleIntent runs.
    broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A pending or running loader is marked cancelled unless a save is in progress, so destroying
    // the service does not abort a save. The expander is cancelled in every case.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if (expander != null && (expander.isRunning() || expander.isPending())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    if (intent != null) {
      if (ACTION_CANCEL.equals(intent.getAction())) {
        cancelled = true;
        if (loader != null) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
        // Without the extra, the limit is 86400000 ms, which is 24 hours.
        final long maxAgeInMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        if (fileName != null && !"".equals(fileName)) {
          final Playlist newPlaylist = loadPlaylist(fileName, maxAgeInMilliSecs);
          // Cancellation takes priority even if loadPlaylist returned a playlist. That playlist is
          // then discarded and CANCELLED_LOADING is reported.
          if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          } else if(newPlaylist != null) {
            if (newPlaylist != null) {
              final Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = newPlaylist;
              broadcast.putExtra(EXTRA_FILE_NAME, fileName);
              broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
              broadcaster.sendBroadcast(broadcast);
            }
          } else {
            // Reached when the load returned null without cancellation. EXTRA_STATUS then carries
            // STALE, NOT_FOUND, ERROR_LOADING or LOADING, whichever loadPlaylist left.
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_STATUS, status.name());
            broadcast.putExtra(EXTRA_FILE_NAME, fileName);
            broadcaster.sendBroadcast(broadcast);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion starts from the static current playlist. If none is set, it ends at
        // ERROR_EXPANDING with an error broadcast carrying neither file name nor id.
        final Playlist unexpandedPlaylist = currentPlaylist;
        if (unexpandedPlaylist != null) {
          final String playlistId = unexpandedPlaylist.id;
            Playlist expandedPlaylist = null;
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId =  intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
            boolean save = false;
            // A save is requested only for a non-empty name. A null name still passes this test,
            // and savePlaylist then reports ERROR_SAVING.
            if (!"".equals(fileName)) {
              save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }
            if (cancelled) {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              broadcastError(null, unexpandedPlaylist.id);
              return;
            } else {
              if (unexpandedPlaylist != null) {
                Resources resources = getResources();
                if (resources != null) {
                  expander  = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
                  if (expander != null) {
                    final String[] files = resources.getStringArray(filesResId);
                    final String[] titles = resources.getStringArray(titlesResId);
                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                    final String[] trackTypes =  resources.getStringArray(trackTypesResId);
                      // Metadata is copied onto the expander so the built playlist carries the
                      // same description, author, category and cover as the source.
                      expander.description = unexpandedPlaylist.description;
                      expander.author = unexpandedPlaylist.author;
                      expander.category = unexpandedPlaylist.category;
                      expander.coverImage = unexpandedPlaylist.coverImage;
                    expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                  }
                }
              }
            }
          // A cancellation during expansion wins over any result that was built.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is passed the expanded playlist.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null) {
              final Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // The expanded playlist replaces the static one, so a later save or expand uses it.
              currentPlaylist = expandedPlaylist;
              broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              broadcaster.sendBroadcast(broadcast);
            }
            // The save runs after the expanded broadcast. It sends its own saved or error
            // broadcast and moves the status on from EXPANDED to SAVED or ERROR_SAVING.
            if (save) {
              savePlaylist(expandedPlaylist, fileName);
            }
            } else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, playlistId);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
          }
      } else if (ACTION_SAVE.equals(action)) {
        // If the current playlist or the file name is missing, savePlaylist moves this status
        // straight to ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILE_NAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand
      }
    }
  }
}

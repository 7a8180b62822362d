/*
 * Loads, expands and saves a playlist in the background, one intent at a time on the IntentService
 * worker thread, and reports each outcome through local broadcasts. Every status change goes
 * through setStatus, which keeps it in a volatile field and also commits it to private
 * SharedPreferences, so the static status checks can read it from any context. The loaded or
 * expanded playlist is held in the static currentPlaylist, which EXPAND and SAVE read, so a load
 * or setCurrentPlaylist must come first. A CANCEL intent is caught in onStartCommand, before it is
 * queued, to flag cancellation and stop the running loader or expander.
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

public class PlaylistManager extends IntentService {
  /**
   * Set in onCreate; every broadcast goes through it, so the broadcasts stay within the app's
   * process.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * One day (24 × 60 × 60 × 1000 ms), used only when a LOAD intent has no max-age extra;
   * createLoadIntent always supplies 0 instead.
   */
  private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
  /**
   * Volatile because onStartCommand and onDestroy touch it on the main thread while the worker
   * thread uses it.
   */
  private volatile Playlist.PlaylistLoader loader;
  
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Static, so the latest loaded or expanded playlist outlives any one service instance and is
   * shared through getCurrentPlaylist.
   */
  private static Playlist currentPlaylist = null;
  /**
   * Set only by a CANCEL intent; checked after loading and before expanding.
   */
  private volatile boolean cancelled;
  /**
   * In-memory copy of the last status, read by broadcastError and the not-loaded broadcast. Static
   * callers read the persisted copy instead.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public PlaylistManager() {
    super("Shoutcastradio_1581528831_6d2d154644_PlaylistManager");
  }
  
  /**
   * Builds an explicit LOAD intent for this service; a max age of 0 accepts the playlist whatever
   * its timestamp.
   */
  static Intent createLoadIntent(Context context, String newPlaylistFileName)
  {
    Intent intent = new Intent("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6d2d154644.PlaylistManager.action.LOAD", null, context, PlaylistManager.class);
    intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", newPlaylistFileName);
    intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns the playlist only when the load finishes uncancelled, without failure and within the
   * age limit. Otherwise it returns null, leaving status as STALE, NOT_FOUND or ERROR_LOADING, or
   * still LOADING after a cancelled or failed load.
   */
  private Playlist loadPlaylist(String filePath, long maxAgeMillisecs)
  {
    Playlist newPlaylist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // The time is taken before loading, so the age is measured against the start of the load.
        long loadTimeMillisecs = System.currentTimeMillis();
        loader.load(this, filePath);
        if ((!loader.isCancelled()) && (!loader.hasFailed()))
        {
          // Example: a max age of 86,400,000 and a timestamp 90,000,000 ms old gives STALE. A
          // negative age, from a timestamp in the future, is also STALE.
          long playlistAgeMillisecs = loadTimeMillisecs - loader.timestamp;
          // A max age of zero or less disables the staleness check
          if ((maxAgeMillisecs > 0L) && ((playlistAgeMillisecs < 0L) || (playlistAgeMillisecs > maxAgeMillisecs))) {
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            newPlaylist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService gets the playlist before onHandleIntent stores it in currentPlaylist
            // and broadcasts it.
            AudioService.onPlaylistLoaded(newPlaylist);
          }
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return newPlaylist;
  }
  
  /**
   * Reads the status persisted by saveStatus, so it needs no service instance and returns UNKNOWN
   * when nothing was stored. valueOf throws if the stored string matches no constant.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6d2d154644.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  public static String getPrefix() {
    return "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6d2d154644.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }
  
  /**
   * Writes the playlist with a new loader and broadcasts PLAYLIST_SAVED. A null playlist, a null
   * or empty file name, or an IOException ends in ERROR_SAVING and an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String fileName) {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName))) {
      setStatus(PlaylistStatus.SAVING);
      // Replaces the shared loader; onDestroy does not mark it cancelled while status is SAVING.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try {
        loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
        return;
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  /**
   * The field is updated first, then committed synchronously on the calling thread, so the static
   * readers see the change at once.
   */
  private void setStatus(PlaylistStatus newStatus) {
    status = newStatus;
    saveStatus("STATUS", newStatus);
  }
  
  private void broadcastPlaylistSaved(String fileName) {
    Intent intent = new Intent();
    intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6d2d154644.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", fileName);
    broadcastManager.sendBroadcast(intent);
  }
  
  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6d2d154644.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }
  
  /**
   * Carries the current status name so receivers can tell which failure occurred. The file name
   * and playlist id are added only when non-null.
   */
  private void broadcastError(String fileName, String playlistId) {
    Intent intent = new Intent();
    intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6d2d154644.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null)
      intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", fileName);
    if (playlistId != null)
      intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    broadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  /**
   * These static checks read the persisted status. isLoading also counts EXPANDING, and
   * isSavingOrExpanding counts both SAVING and EXPANDING.
   */
  static boolean isExpanding(ContextWrapper contextWrapper) {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoading(ContextWrapper contextWrapper) {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  public void onCreate()
  {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  /**
   * Marks a pending or running loader cancelled unless status is SAVING; a pending or running
   * expander is cancelled in every case.
   */
  public void onDestroy()
  {
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isPending()) || (loader.isRunning()))) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
      expander.cancel();
    }
    
    super.onDestroy();
  }
  
  /**
   * Runs on the worker thread and dispatches on the action. LOAD, EXPAND and SAVE each set their
   * working status first so static callers can see progress, and unknown actions do nothing.
   */
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6d2d154644.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
        // Falls back to one day when the extra is missing.
        long timeoutMillisecs = intent.getLongExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", DEFAULT_MAX_AGE_MILLISECS);
        Playlist playlist;
        // A null or empty file name skips loading and reports ERROR_LOADING.
        if ((fileName != null) && (!"".equals(fileName))) {
          playlist = loadPlaylist(fileName, timeoutMillisecs);
          // The result is dropped if a CANCEL arrived or if the loader, or an expander left from
          // an earlier intent, is cancelled. Status then becomes CANCELLED_LOADING.
          if ((!cancelled) && ((loader == null) || (!loader.isCancelled())) && ((expander == null) || (!expander.isCancelled())))
          {
            if (playlist != null) {
              if (playlist != null) {
                Intent broadcastInt = new Intent();
                broadcastInt.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6d2d154644.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcastInt.addCategory("android.intent.category.DEFAULT");
                currentPlaylist = playlist;
                broadcastInt.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", fileName);
                broadcastInt.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(broadcastInt);
              }
            } else {
              // A null playlist means stale, missing, unreadable or failed. The broadcast carries
              // whatever status loadPlaylist left, such as STALE, NOT_FOUND or still LOADING.
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6d2d154644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              broadcastIntent.addCategory("android.intent.category.DEFAULT");
              broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
              broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", fileName);
              broadcastManager.sendBroadcast(broadcastIntent);
            }
            
          }
          else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        }
      } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6d2d154644.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expanding needs an earlier load or setCurrentPlaylist; without one it reports
        // ERROR_EXPANDING with no id.
        Playlist playlist = currentPlaylist;
        if (playlist != null) {
          String playlistId = playlist.id;
          // Each resource id defaults to 0 when its extra is missing.
          int filesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
          // A null file name passes the empty test, so with the flag set savePlaylist still runs
          // and then reports ERROR_SAVING.
          boolean saveAfterExpanding = (!"".equals(fileName)) && (intent.getBooleanExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
          Playlist expandedPlaylist;
          // A cancellation flagged before any work begins returns at once with
          // CANCELLED_EXPANDING.
          if (cancelled) {
            expandedPlaylist = null;
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          } else {
            if (playlist != null) {
              Resources resources = getResources();
              if (resources != null) {
                // The expander takes the id and title plus the copied metadata, then builds the
                // expanded playlist from the four resource string arrays.
                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                if (expander != null) {
                  String[] paths = resources.getStringArray(filesResId);
                  String[] titles = resources.getStringArray(titlesResId);
                  String[] descriptions = resources.getStringArray(descriptionsResId);
                  String[] trackTypes = resources.getStringArray(trackTypesResId);
                  expander.description = playlist.description;
                  expander.author = playlist.author;
                  expander.category = playlist.category;
                  expander.coverImage = playlist.coverImage;
                  expandedPlaylist = expander.expand(paths, titles, descriptions, trackTypes).build();
                } else {
                  expandedPlaylist = null;
                }
              } else {
                expandedPlaylist = null;
              }
            } else {
              expandedPlaylist = null;
            }
          }
          // Cancellation is checked before the result, so an expander cancelled mid-run reports
          // CANCELLED_EXPANDING even if it returned a playlist.
          if ((expander != null) && (expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist. currentPlaylist is
            // replaced only afterwards.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6d2d154644.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = expandedPlaylist;
              broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              broadcastManager.sendBroadcast(broadcastIntent);
            }
            // The save runs inline after the expanded broadcast, so status moves from EXPANDED to
            // SAVING and then to SAVED or ERROR_SAVING.
            if (saveAfterExpanding) {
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
      }
      else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6d2d154644.PlaylistManager.action.SAVE".equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever currentPlaylist holds; with none, savePlaylist reports ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME"));
      } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6d2d154644.PlaylistManager.action.CANCEL".equals(action)) {
        // Cancellation is handled in onStartCommand
      }
    }
  }
  
  /**
   * Runs on the main thread before the intent joins the worker queue, so CANCEL takes effect while
   * a long load or expansion is still running. The intent still goes to super and later reaches
   * onHandleIntent, which ignores it.
   */
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_6d2d154644.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}

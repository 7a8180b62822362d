/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time, and reports
 * each outcome by local broadcast. LOAD reads a playlist file and can reject it by age. EXPAND
 * builds a larger playlist from string-array resources plus the loaded playlist's metadata. SAVE
 * writes the loaded playlist to a file. The static loadedPlaylist is shared by all three: load and
 * expand replace it, while expand and save read it. Every status change is also persisted to
 * shared preferences, so other components can poll progress through the static is* helpers. CANCEL
 * is acted on in onStartCommand, on the main thread, through volatile fields the worker checks.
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

public class Shoutcastradio_1581528833_8b0c65042e_PlaylistManager
  extends IntentService
{
  /**
   * Action and broadcast names are getPrefix() plus a suffix; the extra keys below use a separate
   * fixed prefix instead.
   */
  public static final String ACTION_CANCEL = String.valueOf(getPrefix()).concat("action.CANCEL");
  public static final String ACTION_EXPAND = String.valueOf(getPrefix()).concat("action.EXPAND");
  public static final String ACTION_LOAD = String.valueOf(getPrefix()).concat("action.LOAD");
  public static final String ACTION_SAVE = String.valueOf(getPrefix()).concat("action.SAVE");
  public static final String BROADCAST_ERROR = String.valueOf(getPrefix()).concat("broadcast.ERROR");
  public static final String BROADCAST_PLAYLIST_EXPANDED = String.valueOf(getPrefix()).concat("broadcast.PLAYLIST_EXPANDED");
  public static final String BROADCAST_PLAYLIST_LOADED = String.valueOf(getPrefix()).concat("broadcast.PLAYLIST_LOADED");
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = String.valueOf(getPrefix()).concat("broadcast.PLAYLIST_NOT_LOADED");
  public static final String BROADCAST_PLAYLIST_SAVED = String.valueOf(getPrefix()).concat("broadcast.PLAYLIST_SAVED");
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_FILENAME = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_FILES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS";
  public static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  public static final String EXTRA_STATUS = "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS";
  public static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  /**
   * Private preferences file; the only key it holds is PREF_STATUS, with a PlaylistStatus name as
   * its value.
   */
  private static final String PREFS_NAME = "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_8b0c65042e.PlaylistManager";
  private static final String PREF_STATUS = "STATUS";
  /**
   * Static, so it outlives any one service instance and is what expand and save operate on.
   */
  private static Playlist loadedPlaylist;
  /**
   * Written by onStartCommand on the main thread and read by onHandleIntent on the worker, hence
   * volatile; nothing in this instance sets it back to false.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Kept in fields so that a cancel request or onDestroy can reach the expander or loader while
   * the worker is using it.
   */
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  /**
   * In-memory copy of the last persisted status; error and not-loaded broadcasts copy its name
   * into EXTRA_STATUS.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Shoutcastradio_1581528833_8b0c65042e_PlaylistManager()
  {
    // Name given to the IntentService worker thread.
    super("Shoutcastradio_1581528833_8b0c65042e_PlaylistManager");
  }
  
  /**
   * A max age of 0 turns off the staleness check, because loadPlaylist tests only positive ages;
   * without this extra, onHandleIntent would default to one day.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581528833_8b0c65042e_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  
  /**
   * Returns null when the load is cancelled, fails, finds a stale file, finds no file, or hits an
   * IOException; only a successful load sets FRESH. For example, with maxAgeMillis 86400000 and a
   * file timestamp 90000000 ms before now, age exceeds the limit, so the status becomes STALE and
   * null is returned.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;
    // Replacing the field lets onStartCommand cancel this load.
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null)
    {
      try
      {
        // Captured before the load, so the age is measured from when loading began.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        // A cancelled or failed load returns null without touching the status, so it stays
        // LOADING; the caller decides what to broadcast.
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          long age = now - this.loader.timestamp;
          // A positive maximum age rejects files that are too old or dated in the future
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told before onHandleIntent sends the loaded broadcast.
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        // NOT_FOUND is kept apart from ERROR_LOADING so receivers of the not-loaded broadcast can
        // tell a missing file from a read failure.
        setStatus(PlaylistStatus.NOT_FOUND);
        return null;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
        return null;
      }
    }
    return playlist;
  }
  
  /**
   * Static, so any component can ask for progress; gives UNKNOWN when nothing is stored. valueOf
   * throws on an unknown name, but saveStatus only ever stores an enum name().
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper)
  {
    PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains(PREF_STATUS))) {
      return PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return defaultStatus;
  }
  
  public static String getPrefix()
  {
    return "com.tellera.radio.elsalvador.Shoutcastradio_1581528833_8b0c65042e.PlaylistManager.";
  }
  
  /**
   * Lets other code supply the playlist that a later EXPAND or SAVE will use.
   */
  static void setLoadedPlaylist(Playlist playlist)
  {
    loadedPlaylist = playlist;
  }
  
  /**
   * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING plus an
   * error broadcast; only a completed save gives SAVED and the saved broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      // While the status is SAVING, onDestroy leaves this loader uncancelled.
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        sendSavedBroadcast(filename);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendErrorBroadcast(filename, null);
  }
  
  /**
   * commit() writes synchronously, so once setStatus returns, readStatus in another component sees
   * the new value.
   */
  private void saveStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        editor.commit();
      }
    }
  }
  
  /**
   * Receivers learn which stage failed from EXTRA_STATUS; the filename and id extras are added
   * only when non-null.
   */
  private void sendErrorBroadcast(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra(EXTRA_STATUS, this.status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }
  
  private void sendSavedBroadcast(String filename)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra(EXTRA_FILENAME, filename);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * The key "STATUS" equals PREF_STATUS, so readStatus reads back exactly what is stored here.
   */
  private void setStatus(PlaylistStatus playlistStatus)
  {
    this.status = playlistStatus;
    saveStatus("STATUS", playlistStatus);
  }
  
  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return readStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * EXPANDING counts as loading here, and also as saving in isSaving below.
   */
  static boolean isLoading(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = readStatus(wrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = readStatus(wrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every send method relies on this manager, and onCreate runs before any intent is handled.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A running or pending loader is cancelled by setting its state directly, except during a
    // save.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending()))) {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        // Persisted before the filename is checked, so isLoading is true for the whole handling of
        // this intent.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // 86400000 ms is one day, used when the intent carries no max age.
        long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        if ((filename != null) && (!"".equals(filename)))
        {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // If any cancel flag was raised, the result is thrown away and CANCELLED_LOADING is
          // reported, even when a playlist did load.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
          {
            if (playlist != null)
            {
              if (playlist != null)
              {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                loadedIntent.addCategory("android.intent.category.DEFAULT");
                // Stored before the broadcast, so receivers calling getLoadedPlaylist already see
                // it.
                loadedPlaylist = playlist;
                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                this.broadcastManager.sendBroadcast(loadedIntent);
              }
              return;
            }
            // Reached when the load returned null without being cancelled; EXTRA_STATUS then holds
            // NOT_FOUND, STALE, ERROR_LOADING, or LOADING after a loader failure.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            notLoadedIntent.addCategory("android.intent.category.DEFAULT");
            notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
            this.broadcastManager.sendBroadcast(notLoadedIntent);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          sendErrorBroadcast(filename, null);
          return;
        }
        // A null or empty filename skips loading entirely.
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(filename, null);
        return;
      }
      if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion needs a playlist from an earlier load or setLoadedPlaylist; without one, the
        // error broadcast carries no filename or id.
        Playlist current = loadedPlaylist;
        if (current != null)
        {
          String playlistId = current.id;
          boolean saveAfterExpanding = false;
          // Each resource id defaults to 0 when its extra is absent.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Saving needs both the flag and a filename that is not empty; a null filename passes
          // this test, and savePlaylist then reports ERROR_SAVING.
          if ((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))) {
            saveAfterExpanding = true;
          }
          Playlist playlist;
          // Cancel arrived before expansion started.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, current.id);
            playlist = null;
            return;
          }
          else if (current != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // The expander takes the id and title, and the next lines copy author, description,
              // category and cover image, so the expanded playlist keeps the loaded one's
              // metadata.
              this.expander = new Playlist.PlaylistExpander(current.id, current.title);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                Playlist.PlaylistExpander currentExpander = this.expander;
                currentExpander.author = current.author;
                currentExpander.description = current.description;
                currentExpander.category = current.category;
                currentExpander.coverImage = current.coverImage;
                playlist = currentExpander.expand(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                playlist = null;
              }
            }
            else
            {
              playlist = null;
            }
          }
          else
          {
            playlist = null;
          }
          // A cancel during expansion overrides any playlist that was built.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, playlistId);
            return;
          }
          if (playlist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the built, expanded playlist.
            AudioService.onPlaylistExpanded(playlist);
            if (playlist != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              expandedIntent.addCategory("android.intent.category.DEFAULT");
              // Replacing the static playlist means a later SAVE writes the expanded version.
              loadedPlaylist = playlist;
              expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              this.broadcastManager.sendBroadcast(expandedIntent);
            }
            if (saveAfterExpanding)
            {
              // savePlaylist sends its own saved or error broadcast, so nothing more is sent here.
              savePlaylist(playlist, filename);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendErrorBroadcast(null, playlistId);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, null);
        return;
      }
      if (ACTION_SAVE.equals(action))
      {
        // Saves whatever loadedPlaylist holds at this moment; savePlaylist also sets SAVING again.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        return;
      }
      // Cancellation itself is handled in onStartCommand
      ACTION_CANCEL.equals(action);
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    // The superclass queues the intent for onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }
}

/*
 * Runs queued LOAD, EXPAND and SAVE requests for a playlist on the IntentService worker thread,
 * one at a time. Each step is recorded as a PlaylistStatus in private SharedPreferences, and its
 * outcome goes out as a local broadcast. The static loadedPlaylist links the actions: LOAD fills
 * it, EXPAND reads it and replaces it, and SAVE writes it out. EXPAND and SAVE therefore need an
 * earlier LOAD or a call to setLoadedPlaylist. A CANCEL intent is handled at once in
 * onStartCommand and reaches the running loader or expander through their fields.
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

public class Shoutcastradio_PlaylistManager
  extends IntentService
{
  /**
   * Static, so the playlist outlives each service instance and can be read by other components
   * through getLoadedPlaylist.
   */
  private static Playlist loadedPlaylist = null;
  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread and read these fields
   * while onHandleIntent assigns them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader playlistStore;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Only ever set to true in this class, so it stays true for the rest of this instance's life.
   */
  private volatile boolean cancelled;
  /**
   * In-memory copy of the status, which the broadcast methods read; getStatus reads the stored
   * copy instead.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Shoutcastradio_PlaylistManager()
  {
    super("Shoutcastradio_1581528834_a318185926_PlaylistManager");
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, so a playlist of any age loads.
   * The caller still has to start the service with this intent.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_a318185926.PlaylistManager.action.LOAD", null, context, Shoutcastradio_PlaylistManager.class);
    intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  private void setStatus(PlaylistStatus newStatus)
  {
    // The status is set in the field and also stored, so the broadcasts and other components'
    // getStatus calls agree.
    this.status = newStatus;
    putStatus("STATUS", newStatus);
  }

  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    // Falls back to UNKNOWN when the preferences or the key are missing. A stored string that
    // names no enum constant makes Enum.valueOf throw IllegalArgumentException.
    SharedPreferences prefs = wrapper.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_a318185926.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS")))
      playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return playlistStatus;
  }

  private void putStatus(String key, PlaylistStatus value)
  {
    SharedPreferences prefs = getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_a318185926.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        // Stored by name() so getStatus can turn it back into a constant with valueOf.
        editor.putString(key, value.name());
        // commit writes synchronously on the calling thread, so the value is stored before any
        // broadcast that follows.
        editor.commit();
      }
    }
  }

  static boolean isBusyLoading(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = getStatus(wrapper);
    // EXPANDING counts as busy loading and, in isSaving, as saving too.
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = getStatus(wrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  public static String getActionPrefix()
  {
    return "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_a318185926.PlaylistManager.";
  }

  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }

  static void setLoadedPlaylist(Playlist playlist)
  {
    loadedPlaylist = playlist;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast method uses this manager, so onCreate must run before any request is
    // handled.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A loader that is saving is not marked cancelled. Only a load that is pending or running is
    // stopped here.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistStore != null) && ((this.playlistStore.isPending()) || (this.playlistStore.isRunning())))
      this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Cancel requests are acted on at once instead of waiting in the work queue
    if ((intent != null) && ("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_a318185926.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      // onHandleIntent checks this flag after a load and before an expansion starts.
      this.cancelled = true;
      if (this.playlistStore != null)
        this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    // The CANCEL intent is still queued, but onHandleIntent has no branch for its action and
    // ignores it.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null)
      return;
    String action = intent.getAction();
    if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_a318185926.PlaylistManager.action.LOAD".equals(action))
    {
      // LOADING is set first, so isBusyLoading is true while the file is read.
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
      // Defaults to 86400000 ms (24 hours) when the extra is absent. Intents from createLoadIntent
      // always carry 0.
      long maxAgeMillis = intent.getLongExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      // A null name sends the error without a file name. An empty name is still put into the error
      // broadcast as "".
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
      // Cancellation is checked after loading and overrides the status loadPlaylist set, so even a
      // loaded playlist is dropped and loadedPlaylist is left unchanged.
      if ((this.cancelled) || ((this.playlistStore != null) && (this.playlistStore.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      // The status stays FRESH, as set in loadPlaylist.
      if (playlist != null)
      {
        if (playlist != null)
        {
          Intent loadedIntent = new Intent();
          loadedIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_a318185926.PlaylistManager.broadcast.PLAYLIST_LOADED");
          loadedIntent.addCategory("android.intent.category.DEFAULT");
          // Assigned before the broadcast, so receivers calling getLoadedPlaylist see the new
          // playlist.
          loadedPlaylist = playlist;
          loadedIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", fileName);
          loadedIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          this.broadcastManager.sendBroadcast(loadedIntent);
        }
        return;
      }
      // The status tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING. If the
      // loader failed without an exception, it is still LOADING.
      Intent notLoadedIntent = new Intent();
      notLoadedIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_a318185926.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      notLoadedIntent.addCategory("android.intent.category.DEFAULT");
      notLoadedIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", this.status.name());
      notLoadedIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", fileName);
      this.broadcastManager.sendBroadcast(notLoadedIntent);
      return;
    }
    if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_a318185926.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // The expansion works from a snapshot of the static playlist taken when the request is
      // handled.
      Playlist sourcePlaylist = loadedPlaylist;
      if (sourcePlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = sourcePlaylist.id;
      // Each id defaults to 0, and getStringArray throws Resources.NotFoundException for an id
      // that does not exist, so callers must supply all four.
      int filesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
      boolean saveAfterExpanding = false;
      // A null file name passes this check, but savePlaylist then rejects it and reports
      // ERROR_SAVING.
      if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
        saveAfterExpanding = true;
      Playlist expandedPlaylist;
      // This check only catches a cancel that arrived before expansion starts. A later cancel is
      // seen through expander.isCancelled below.
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, sourcePlaylist.id);
        expandedPlaylist = null;
        return;
      }
      else if (sourcePlaylist != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          // The expander is kept in a field so onStartCommand or onDestroy can cancel it while
          // expand or build is running.
          this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
          if (this.expander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            Playlist.PlaylistExpander playlistExpander = this.expander;
            // Only the id and title go through the constructor, so the other metadata is copied
            // from the source here.
            playlistExpander.description = sourcePlaylist.description;
            playlistExpander.coverImage = sourcePlaylist.coverImage;
            playlistExpander.author = sourcePlaylist.author;
            playlistExpander.category = sourcePlaylist.category;
            // The four arrays are presumably matched by index, so each should list entries in the
            // same order.
            expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
          }
          else
          {
            expandedPlaylist = null;
          }
        }
        else
        {
          expandedPlaylist = null;
        }
      }
      else
      {
        expandedPlaylist = null;
      }
      // A cancel during expand or build takes priority over any playlist that was produced.
      if ((this.expander != null) && (this.expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        // AudioService gets the expanded playlist before the broadcast and before loadedPlaylist
        // is replaced.
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(expandedPlaylist);
        if (expandedPlaylist != null)
        {
          Intent expandedIntent = new Intent();
          expandedIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_a318185926.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          expandedIntent.addCategory("android.intent.category.DEFAULT");
          // Replacing the loaded playlist means a later SAVE writes the expanded version.
          loadedPlaylist = expandedPlaylist;
          expandedIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
          this.broadcastManager.sendBroadcast(expandedIntent);
        }
        // The save runs after the EXPANDED broadcast and moves the status on to SAVING, then to
        // SAVED or ERROR_SAVING.
        if (saveAfterExpanding)
          savePlaylist(expandedPlaylist, fileName);
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
      return;
    }
    if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_a318185926.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // Saves whatever loadedPlaylist holds now. A null playlist or a missing file name ends in
      // ERROR_SAVING.
      savePlaylist(loadedPlaylist, intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME"));
    }
  }

  /**
   * Returns the playlist only when the loader was neither cancelled nor failed and the data is
   * young enough. On a cancel or failure without an exception, it returns null and leaves the
   * status unchanged.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    // Kept in the field so a cancel from onStartCommand or onDestroy can reach the loader during
    // load.
    this.playlistStore = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader loader = this.playlistStore;
    Playlist playlist = null;
    if (loader != null)
    {
      PlaylistStatus errorStatus;
      try
      {
        // The current time is read before load, so time spent reading does not count toward
        // the age.
        long now = System.currentTimeMillis();
        this.playlistStore.load(this, fileName);
        if ((!this.playlistStore.isCancelled()) && (!this.playlistStore.hasFailed()))
        {
          long age = now - this.playlistStore.timestamp;
          // A non-positive max age turns the staleness check off
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.playlistStore.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told about the playlist before onHandleIntent broadcasts
          // PLAYLIST_LOADED.
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException notFound)
      {
        // This catch comes before the IOException one because FileNotFoundException is a subclass
        // of it.
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(errorStatus);
    }
    return playlist;
  }

  /**
   * Needs a non-null playlist and a non-empty file name. Otherwise, or if the write throws, it
   * ends with ERROR_SAVING and an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replacing playlistStore with a loader that wraps the playlist lets onDestroy's SAVING
      // check skip it.
      this.playlistStore = new Playlist.PlaylistLoader(playlist);
      if (this.playlistStore == null)
        return;
      try
      {
        this.playlistStore.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }

  /**
   * The status comes from the field, so callers must set the error status first. The file name and
   * playlist id are added only when they are non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_a318185926.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null)
      intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", fileName);
    if (playlistId != null)
      intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_a318185926.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }
}

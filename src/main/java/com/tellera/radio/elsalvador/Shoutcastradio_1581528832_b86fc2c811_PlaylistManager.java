/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. onHandleIntent branches on the intent action:
 * LOAD reads a saved playlist through Playlist.PlaylistLoader, EXPAND builds a larger playlist
 * from string-array resources through Playlist.PlaylistExpander, and SAVE writes the current
 * playlist. Every state change goes through setStatus, which keeps the status on the instance and
 * also commits it to SharedPreferences, so the static query helpers can read it without a service
 * instance. A loaded or expanded playlist is kept in the static currentPlaylist, which EXPAND and
 * SAVE then use as their input, so those two need a prior LOAD or setCurrentPlaylist call. CANCEL
 * is handled on the main thread in onStartCommand through the volatile fields.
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

public class Shoutcastradio_1581528832_b86fc2c811_PlaylistManager extends IntentService
{
  /**
   * Receivers of these broadcasts read the FILENAME, STATUS and PLAYLIST_ID extras that
   * broadcastError and broadcastSaved attach.
   */
  public static final String BROADCAST_ERROR = "com.tellera.radio.elsalvador.Shoutcastradio_1581528832_b86fc2c811.PlaylistManager.broadcast.ERROR";
  public static final String BROADCAST_PLAYLIST_SAVED = "com.tellera.radio.elsalvador.Shoutcastradio_1581528832_b86fc2c811.PlaylistManager.broadcast.PLAYLIST_SAVED";
  /**
   * Shared by every instance of the service and by the static accessors; it is replaced only after
   * a successful load or expand, or through setCurrentPlaylist.
   */
  private static Playlist currentPlaylist = null;
  private LocalBroadcastManager localBroadcast;
  /**
   * These fields are volatile because onHandleIntent uses them on the worker thread while
   * onStartCommand and onDestroy touch them on the main thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set by a CANCEL intent; onHandleIntent checks it after loading and before expanding.
   */
  private volatile boolean cancelled;

  public Shoutcastradio_1581528832_b86fc2c811_PlaylistManager()
  {
    super("Shoutcastradio_1581528832_b86fc2c811_PlaylistManager");
  }

  /**
   * The max age of 0 turns off the staleness check in loadPlaylist, so a saved playlist of any age
   * is accepted.
   */
  static Intent buildLoadIntent(Context context, String filename) {
    Intent i = new Intent("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_b86fc2c811.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1581528832_b86fc2c811_PlaylistManager.class);

    i.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
    i.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

    return i;
  }

  /**
   * Returns null when the file is missing or unreadable, when the playlist is stale, or when the
   * loader was cancelled or failed. Only the success path sets FRESH and hands the playlist to
   * AudioService. A cancelled or failed loader returns null without changing the status, so it
   * stays at whatever the caller set.
   */
  private Playlist loadPlaylist(String filename, long maxAge)
  {
    Playlist playlist = null;

    this.loader = new Playlist.PlaylistLoader();

    if (this.loader != null) {
      try {
        // Taken before load, so the age counts from when the request started.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);

        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // With maxAge 86400000 and a saved timestamp 90000000 ms before now, age is 90000000,
          // which is greater than maxAge, so the status becomes STALE and the method returns null.
          long age = now - this.loader.timestamp;

          // A positive maxAge rejects saved playlists that are older or dated in the future
          if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
          {
            setStatus(PlaylistStatus.STALE);
            playlist = null;
          } else {
            playlist = this.loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          }
        } else {
          playlist = null;
        }
      }
      catch (FileNotFoundException e)
      {
        // FileNotFoundException is a subclass of IOException, so it must be caught first for a
        // missing file to be reported as NOT_FOUND rather than ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
        playlist = null;
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
        playlist = null;
      }
    } else {
      playlist = null;
    }

    return playlist;
  }

  /**
   * Reads the status committed by saveStatus, so any component with a context can query it;
   * returns UNKNOWN when nothing has been stored yet. A stored string that is not a PlaylistStatus
   * name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sp = context.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_b86fc2c811.PlaylistManager", Context.MODE_PRIVATE);

    if ((sp != null) && (sp.contains("STATUS")))
    {
      status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return status;
  }

  /**
   * This is the common prefix of the action and broadcast names, but not of the extra keys, which
   * use a shorter prefix.
   */
  public static String getPrefix()
  {
    return "com.tellera.radio.elsalvador.Shoutcastradio_1581528832_b86fc2c811.PlaylistManager.";
  }

  /**
   * Sets the playlist that later SAVE and EXPAND requests work on.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Sends PLAYLIST_SAVED on success. It sends ERROR with the filename when the playlist is null,
   * the name is null or empty, or the write throws IOException. The status stays SAVING during the
   * write, and onDestroy checks for it so it does not cancel the loader mid-save.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader != null) {
        try {
          this.loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastSaved(filename);
        } catch (IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    } else {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Every status change goes through here, so the in-memory value read by broadcastError and
   * onDestroy always matches the persisted value read by getStatus.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus("STATUS", status);
  }

  private void broadcastSaved(String filename) {
    Intent i = new Intent();
    i.setAction(BROADCAST_PLAYLIST_SAVED);
    i.addCategory("android.intent.category.DEFAULT");
    i.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
    this.localBroadcast.sendBroadcast(i);
  }

  /**
   * commit writes synchronously, so the new status is stored before the caller sends its
   * broadcast, and a receiver calling getStatus sees it.
   */
  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_b86fc2c811.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  /**
   * The STATUS extra carries the current status, so callers must set the failure status before
   * calling this. A null filename or id leaves that extra off.
   */
  private void broadcastError(String filename, String id) {
    Intent i = new Intent();
    i.setAction(BROADCAST_ERROR);
    i.addCategory("android.intent.category.DEFAULT");
    i.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null) {
      i.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
    }
    if (id != null) {
      i.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", id);
    }
    this.localBroadcast.sendBroadcast(i);
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * These helpers read the last committed status, not the fields of a running instance.
   */
  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Set here because onCreate runs before any onHandleIntent call, and every broadcast path uses
    // it.
    this.localBroadcast = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A pending or running loader is marked cancelled unless a save is under way, so an
    // in-progress save can finish. An active expander is cancelled whatever the status.
    if (this.status != PlaylistStatus.SAVING) {
      if ((this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning()))) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_b86fc2c811.PlaylistManager.action.LOAD".equals(action)) {
        // From here the status is LOADING; if loadPlaylist returns null without setting another
        // status, the NOT_LOADED broadcast reports LOADING.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
        // A missing extra defaults to 86400000 ms (24 hours); buildLoadIntent passes 0 instead.
        long maxAge = intent.getLongExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename != null) && (!"".equals(filename))) {
          Playlist playlist = loadPlaylist(filename, maxAge);
          // Cancellation is checked first. Even a successfully loaded playlist is then reported as
          // CANCELLED_LOADING, and currentPlaylist is left unchanged.
          if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            if (playlist != null) {
              Intent i = new Intent();
              i.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_b86fc2c811.PlaylistManager.broadcast.PLAYLIST_LOADED");
              i.addCategory("android.intent.category.DEFAULT");
              // currentPlaylist is replaced before the broadcast is sent, so a receiver calling
              // getCurrentPlaylist gets the new playlist.
              currentPlaylist = playlist;
              i.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
              i.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              this.localBroadcast.sendBroadcast(i);
            }
          } else {
            Intent i = new Intent();
            i.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_b86fc2c811.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            i.addCategory("android.intent.category.DEFAULT");
            // Here STATUS is STALE, NOT_FOUND or ERROR_LOADING as set by loadPlaylist, or LOADING
            // when the loader was cancelled or failed.
            i.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", this.status.name());
            i.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
            this.localBroadcast.sendBroadcast(i);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_b86fc2c811.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = null;
        Playlist oldPlaylist = currentPlaylist;
        // With no current playlist, EXPAND fails at once with ERROR_EXPANDING and a broadcast
        // without an id.
        if (oldPlaylist != null) {
          String oldId = oldPlaylist.id;
          String filename = null;
          int filesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
          // "".equals(null) is false, so a null filename with the flag set still requests a save,
          // which savePlaylist then rejects with ERROR_SAVING.
          boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
          // Checked before any resources are read, so a CANCEL that arrived earlier skips the
          // expansion entirely.
          if (this.cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, oldPlaylist.id);
            return;
          } else if (oldPlaylist != null) {
            Resources resources = getResources();
            if (resources != null) {
              // The new playlist keeps the old playlist's id, title and metadata.
              this.expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
              if (this.expander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);

                this.expander.description = oldPlaylist.description;
                this.expander.category = oldPlaylist.category;
                this.expander.author = oldPlaylist.author;
                this.expander.coverImage = oldPlaylist.coverImage;

                playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // An expander cancelled during expand is reported as CANCELLED_EXPANDING even if build
          // returned a playlist.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, oldId);
          } else if (playlist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the expanded playlist before currentPlaylist is replaced.
            AudioService.onPlaylistExpanded(playlist);
            if (playlist != null) {
              Intent i = new Intent();
              i.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_b86fc2c811.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              i.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = playlist;
              i.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              this.localBroadcast.sendBroadcast(i);
            }
            // The save runs after the EXPANDED broadcast, so receivers get the new playlist first
            // and PLAYLIST_SAVED or ERROR afterwards.
            if (saveAfterExpanding) {
              savePlaylist(playlist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, oldId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_b86fc2c811.PlaylistManager.action.SAVE".equals(action)) {
        // SAVE writes currentPlaylist; if none is set, savePlaylist reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME"));
      } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_b86fc2c811.PlaylistManager.action.CANCEL".equals(action));
    }
  }

  /**
   * Runs on the main thread before the intent is queued, so a CANCEL takes effect while
   * onHandleIntent is still busy with an earlier request. The intent is still passed to super
   * afterwards, so it also reaches onHandleIntent.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null) {
      String action = intent.getAction();
      if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528832_b86fc2c811.PlaylistManager.action.CANCEL".equals(action)) {
        this.cancelled = true;
        if (this.loader != null) {
          this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null) {
          this.expander.cancel();
        }
        stopSelf();
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }
}

/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. The working playlist lives in the static
 * loadedPlaylist, so LOAD or setLoadedPlaylist must supply one before EXPAND or SAVE can use it.
 * Each status change is kept in the status field, which broadcasts carry, and in
 * SharedPreferences, which the static isLoading, isSaving and isExpanding read from other
 * components. CANCEL is caught in onStartCommand on the main thread, where it sets flags that
 * onHandleIntent checks after loading or expanding.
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

public class ShoutcastradioPlaylistManager extends IntentService {
   /**
    * Static so the playlist outlives each service instance, which IntentService stops once its
    * queue is empty; it is read and replaced through getLoadedPlaylist and setLoadedPlaylist as
    * well as by LOAD and EXPAND.
    */
   private static Playlist loadedPlaylist;
   /**
    * Volatile because onHandleIntent assigns it on the worker thread while onStartCommand and
    * onDestroy read it on the main thread to cancel it.
    */
   private volatile Playlist.PlaylistLoader worker;
   private volatile Playlist.PlaylistExpander expander;
   /**
    * Set only by a CANCEL intent and never cleared here, so any later LOAD or EXPAND handled by
    * the same instance also ends as cancelled.
    */
   private volatile boolean cancelled;
   private LocalBroadcastManager broadcastManager;
   private volatile PlaylistStatus status;

   public ShoutcastradioPlaylistManager() {
      super("Shoutcastradio_1581528836_3cb0bb106e_PlaylistManager");
      // Starts as UNKNOWN in memory only; nothing is persisted until setStatus runs.
      this.status = PlaylistStatus.UNKNOWN;
   }

   /**
    * A maximum age of 0 makes loadPlaylist accept the stored playlist however old it is, unlike
    * the 24-hour default onHandleIntent uses when this extra is absent.
    */
   static Intent createLoadIntent(Context context, String fileName) {
      Intent intent = new Intent("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_3cb0bb106e.PlaylistManager.action.LOAD", null, context, ShoutcastradioPlaylistManager.class);
      intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", fileName);
      intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
      return intent;
   }

   private Playlist loadPlaylist(String fileName, long maxAge) {
      this.worker = new Playlist.PlaylistLoader();
      Playlist result = null;
      if(this.worker != null) {
         try {
            long age = System.currentTimeMillis();
            this.worker.open(this, fileName);
            // A cancelled or failed open returns null without touching the status, which stays at
            // what the caller set (LOADING from onHandleIntent).
            if(this.worker.isCancelled() || this.worker.hasFailed()) {
               return null;
            }

            // A non-positive maximum age accepts a stored playlist of any age
            age -= this.worker.timestamp;
            // Example: with maxAge 86400000 and a timestamp 90000000 ms in the past, age is
            // 90000000, so the playlist is STALE; a timestamp later than now gives a negative age
            // and is also STALE.
            if(maxAge > 0L && (age < 0L || age > maxAge)) {
               this.setStatus(PlaylistStatus.STALE);
               return null;
            }

            // The status becomes FRESH and AudioService is told only after read returns without
            // throwing.
            result = this.worker.read(this);
            this.setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(result);
         } catch (FileNotFoundException e) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return result;
   }

   static PlaylistStatus readStatus(ContextWrapper wrapper) {
      PlaylistStatus result = PlaylistStatus.UNKNOWN;
      // Mode 0 is Context.MODE_PRIVATE; saveStatus writes the same preferences file.
      SharedPreferences prefs = wrapper.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_3cb0bb106e.PlaylistManager", 0);
      if(prefs != null) {
         if(prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
            // constant.
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
         }
      }

      return result;
   }

   public static String getPrefix() {
      return "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_3cb0bb106e.PlaylistManager.";
   }

   static void setLoadedPlaylist(Playlist playlist) {
      loadedPlaylist = playlist;
   }

   /**
    * A null playlist, a null or empty file name, or an IOException from write all end in
    * ERROR_SAVING plus an error broadcast; only a successful write returns early with SAVED and a
    * PLAYLIST_SAVED broadcast.
    */
   private void savePlaylist(Playlist playlist, String fileName) {
      if(playlist != null && fileName != null && !"".equals(fileName)) {
         this.setStatus(PlaylistStatus.SAVING);
         this.worker = new Playlist.PlaylistLoader(playlist);
         if(this.worker == null) {
            return;
         }

         try {
            this.worker.write(this, fileName);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(fileName);
            return;
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      this.setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(fileName, null);
   }

   /**
    * The field feeds the STATUS extra of this instance's broadcasts; the persisted copy lets the
    * static status queries work from other components and after the service stops.
    */
   private void setStatus(PlaylistStatus newStatus) {
      this.status = newStatus;
      this.saveStatus("STATUS", newStatus);
   }

   private void broadcastPlaylistSaved(String fileName) {
      Intent intent = new Intent();
      intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_3cb0bb106e.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", fileName);
      this.broadcastManager.sendBroadcast(intent);
   }

   private void saveStatus(String key, PlaylistStatus value) {
      SharedPreferences prefs = this.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_3cb0bb106e.PlaylistManager", 0);
      if(prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if(editor != null) {
            editor.putString(key, value.name());
            // commit writes synchronously, so a readStatus call made after setStatus returns sees
            // the new value.
            editor.commit();
         }
      }

   }

   /**
    * Carries the current status field, so callers run setStatus before this to report the right
    * cause.
    */
   private void broadcastError(String fileName, String playlistId) {
      Intent intent = new Intent();
      intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_3cb0bb106e.PlaylistManager.broadcast.ERROR");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", this.status.name());
      if(fileName != null) {
         intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", fileName);
      }

      if(playlistId != null) {
         intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }

      this.broadcastManager.sendBroadcast(intent);
   }

   static Playlist getLoadedPlaylist() {
      return loadedPlaylist;
   }

   static boolean isExpanding(ContextWrapper wrapper) {
      return readStatus(wrapper) == PlaylistStatus.EXPANDING;
   }

   static boolean isLoading(ContextWrapper wrapper) {
      PlaylistStatus current = readStatus(wrapper);
      return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
   }

   static boolean isSaving(ContextWrapper wrapper) {
      PlaylistStatus current = readStatus(wrapper);
      // EXPANDING counts as saving here, just as isLoading counts it as loading.
      return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      this.broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy() {
      // A loader writing during SAVING is left to finish; only a pending or running load is marked
      // cancelled.
      if(this.status != PlaylistStatus.SAVING && this.worker != null && (this.worker.isPending() || this.worker.isRunning())) {
         this.worker.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if(this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
         this.expander.cancel();
      }

      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      boolean saveAfterExpanding = false;
      if(intent != null) {
         String action = intent.getAction();
         if("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_3cb0bb106e.PlaylistManager.action.LOAD".equals(action)) {
            String fileName = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
            this.setStatus(PlaylistStatus.LOADING);
            // Defaults to 86400000 ms (24 hours) when the extra is absent; createLoadIntent always
            // sends 0.
            long maxAge = intent.getLongExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if(fileName != null && !"".equals(fileName)) {
               Playlist playlist = this.loadPlaylist(fileName, maxAge);
               // Cancellation from onStartCommand is checked before the result is used, so a
               // playlist read while cancelling is dropped and CANCELLED_LOADING is reported
               // instead.
               if(this.cancelled || this.worker != null && this.worker.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                  this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                  this.broadcastError(fileName, null);
                  return;
               }

               if(playlist != null) {
                  if(playlist != null) {
                     Intent loaded = new Intent();
                     loaded.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_3cb0bb106e.PlaylistManager.broadcast.PLAYLIST_LOADED");
                     loaded.addCategory("android.intent.category.DEFAULT");
                     // Stored before the broadcast so a receiver calling getLoadedPlaylist gets
                     // this playlist.
                     loadedPlaylist = playlist;
                     loaded.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", fileName);
                     loaded.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                     this.broadcastManager.sendBroadcast(loaded);
                     return;
                  }
               } else {
                  Intent notLoaded = new Intent();
                  notLoaded.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_3cb0bb106e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                  notLoaded.addCategory("android.intent.category.DEFAULT");
                  // STATUS here is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
                  // still LOADING when the loader failed on open.
                  notLoaded.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", this.status.name());
                  notLoaded.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", fileName);
                  this.broadcastManager.sendBroadcast(notLoaded);
               }
            } else {
               this.setStatus(PlaylistStatus.ERROR_LOADING);
               this.broadcastError(fileName, null);
            }
         } else if("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_3cb0bb106e.PlaylistManager.action.EXPAND".equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            Playlist source = loadedPlaylist;
            if(source != null) {
               String playlistId = source.id;
               // Each resource id defaults to 0 when its extra is absent.
               int filesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0);
               int titlesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0);
               int descriptionsResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               int trackTypesResId = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               String fileName = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
               // A null file name passes this check, since "".equals(null) is false, and later
               // reaches savePlaylist, which then reports ERROR_SAVING.
               if(!"".equals(fileName) && intent.getBooleanExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                  saveAfterExpanding = true;
               }

               Playlist expanded;
               if(this.cancelled) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, source.id);
                  expanded = null;
               } else if(source != null) {
                  Resources resources = this.getResources();
                  if(resources != null) {
                     this.expander = new Playlist.PlaylistExpander(source.id, source.title);
                     if(this.expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        // Metadata is copied from the loaded playlist so the expanded one keeps
                        // its author, artwork, description and genre along with the same id and
                        // title.
                        this.expander.author = source.author;
                        this.expander.artwork = source.artwork;
                        this.expander.description = source.description;
                        this.expander.genre = source.genre;
                        Playlist.PlaylistExpander currentExpander = this.expander;
                        expanded = currentExpander.addTracks(files, titles, descriptions, trackTypes).build();
                     } else {
                        expanded = null;
                     }
                  } else {
                     expanded = null;
                  }
               } else {
                  expanded = null;
               }

               // A cancel that arrives while build runs is caught here, so a cancelled expansion
               // never replaces loadedPlaylist.
               if(this.expander != null && this.expander.isCancelled()) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, playlistId);
               } else {
                  if(expanded != null) {
                     this.setStatus(PlaylistStatus.EXPANDED);
                     // AudioService is told before loadedPlaylist is replaced and the
                     // PLAYLIST_EXPANDED broadcast goes out.
                     AudioService.onPlaylistExpanded(expanded);
                     if(expanded != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_3cb0bb106e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        loadedPlaylist = expanded;
                        expandedIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                     }

                     if(saveAfterExpanding) {
                        // savePlaylist moves the status on from EXPANDED to SAVING and then to
                        // SAVED or ERROR_SAVING.
                        this.savePlaylist(expanded, fileName);
                        return;
                     }
                  } else {
                     this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                     this.broadcastError(null, playlistId);
                  }
               }
            } else {
               this.setStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError(null, null);
            }
         } else if("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_3cb0bb106e.PlaylistManager.action.SAVE".equals(action)) {
            // With no loaded playlist or no FILENAME extra, savePlaylist ends in ERROR_SAVING.
            this.setStatus(PlaylistStatus.SAVING);
            this.savePlaylist(loadedPlaylist, intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME"));
         } else if("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_3cb0bb106e.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancellation is handled in onStartCommand
            ;
         }
      }

   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // Runs on the main thread when the intent arrives, before it is queued, so it can stop a
      // load or expansion that onHandleIntent is already running for an earlier intent.
      if(intent != null && "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_3cb0bb106e.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
         this.cancelled = true;
         if(this.worker != null) {
            this.worker.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }

         if(this.expander != null) {
            this.expander.cancel();
         }

         this.stopSelf();
      }

      // CANCEL is still passed on to IntentService, which queues it, and onHandleIntent then does
      // nothing with it.
      return super.onStartCommand(intent, flags, startId);
   }
}

/*
 * Loads a playlist from a file, expands the last playlist from string-array resources, or saves
 * it, handling one LOAD, EXPAND or SAVE intent at a time on the IntentService worker thread. Each
 * step's PlaylistStatus goes into a volatile field and into SharedPreferences, so the static
 * status helpers can query it from any ContextWrapper. Outcomes are sent as local broadcasts, and
 * the static lastPlaylist links the actions: LOAD and EXPAND replace it, EXPAND and SAVE read it.
 * CANCEL is caught in onStartCommand on the main thread, which flags cancellation, cancels the
 * current loader or expander and stops the service.
 */
package com.tellera.radio.elsalvador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.tellera.radio.elsalvador.Playlist.PlaylistExpander;
import com.tellera.radio.elsalvador.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PlaylistManager extends IntentService
{
   /**
    * Returned by getKeyPrefix; with its trailing dot removed it names the SharedPreferences file
    * that putStatus and readStatus share.
    */
   private static final String PREFIX = "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_ee06ea172e.PlaylistManager.";

   private LocalBroadcastManager broadcastManager;

   /**
    * Static, so it outlives each service instance and is shared with callers of getLastPlaylist
    * and setLastPlaylist.
    */
   private static Playlist lastPlaylist;

   private static final String STATUS = "STATUS";

   /**
    * These fields are volatile because onDestroy and onStartCommand run on the main thread while
    * onHandleIntent changes them on the worker thread; broadcastError reads status to report the
    * current step.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   private volatile PlaylistLoader loader;
   private volatile PlaylistExpander expander;

   /**
    * Set only by a CANCEL intent in onStartCommand; checked by LOAD and EXPAND.
    */
   private volatile boolean cancelled;

   public PlaylistManager()
   {
      // IntentService uses this name for its worker thread.
      super("Shoutcastradio_1581528836_ee06ea172e_PlaylistManager");
   }

   static Intent createLoadIntent(Context context, String filename)
   {
      final Intent result = new Intent("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_ee06ea172e.PlaylistManager.action.LOAD", null, context, PlaylistManager.class);
      result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
      // A max age of 0 turns off the staleness check in loadPlaylist, so any file date is
      // accepted.
      result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
      return result;
   }

   /**
    * Returns the parsed playlist, or null when the file is stale, missing or unreadable, or the
    * loader was cancelled or failed during open.
    */
   private Playlist loadPlaylist(String filename, long maxAge)
   {
      Playlist result = null;
      PlaylistStatus msg = null;
      // Kept in the field so onStartCommand and onDestroy can mark it cancelled while open or read
      // runs.
      loader = new PlaylistLoader();
      try {
         if (loader != null) {
            long t0 = System.currentTimeMillis();
            loader.open(this, filename);
            if ((loader.isCancelled()) || (loader.hasFailed()))
               return result;
            // Example: t0 = 1,000,000 and timestamp = 900,000 give age 100,000, accepted under a
            // maxAge of 86,400,000; a timestamp of 1,200,000 gives age -200,000 and is rejected as
            // STALE.
            long age = t0 - loader.timestamp;
            // A positive maxAge rejects files that are older than it (or dated in the future)
            if ((maxAge > 0L) && ((age < 0L) || (age > maxAge))) {
               msg = PlaylistStatus.STALE;
               return result;
            }
            result = loader.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService gets the playlist before onHandleIntent checks for cancellation, so it
            // receives it even if the load is then reported as cancelled.
            AudioService.onPlaylistLoaded(result);
            return result;
         }
      } catch (FileNotFoundException localFileNotFoundException) {
         msg = PlaylistStatus.NOT_FOUND;
      } catch (IOException localiOException) {
         localiOException.printStackTrace();
         msg = PlaylistStatus.ERROR_LOADING;
      } finally {
         // msg stays null on success and on the cancelled or failed early return, so those paths
         // keep the status already set.
         if (msg != null) {
            setStatus(msg);
         }
      }
      return result;
   }

   /**
    * Reads the status last stored through putStatus, or UNKNOWN if none was stored.
    */
   static PlaylistStatus readStatus(ContextWrapper cw)
   {
      PlaylistStatus result = PlaylistStatus.UNKNOWN;
      SharedPreferences prefs = cw.getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), Context.MODE_PRIVATE);
      // valueOf throws IllegalArgumentException if the stored string names no PlaylistStatus
      // constant.
      if ((prefs != null) && (prefs.contains(STATUS)))
         result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
      return result;
   }

   public static String getKeyPrefix() {
      return PREFIX;
   }

   static void setLastPlaylist(Playlist playlist)
   {
      lastPlaylist = playlist;
   }

   /**
    * Writes p to filename through a new PlaylistLoader and reports SAVED with a PLAYLIST_SAVED
    * broadcast, or ERROR_SAVING with an ERROR broadcast.
    */
   private void savePlaylist(Playlist p, String filename)
   {
      // A null playlist or a null or empty filename fails before anything is written; this covers
      // SAVE with no playlist loaded yet.
      if ((p == null) || (filename == null) || ("".equals(filename))) {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
         return;
      }

      // While the status is SAVING, onDestroy leaves this loader uncancelled.
      setStatus(PlaylistStatus.SAVING);

      loader = new PlaylistLoader(p);
      if (loader == null)
         return;
      try
      {
         loader.write(this, filename);
         setStatus(PlaylistStatus.SAVED);
         broadcastPlaylistSaved(filename);
      } catch (IOException localIOException) {
         localIOException.printStackTrace();
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
      }
   }

   /**
    * Keeps the field and the stored preference in step; call it before broadcastError, which
    * reports the field.
    */
   private void setStatus(PlaylistStatus status)
   {
      this.status = status;
      putStatus(STATUS, status);
   }

   private void broadcastPlaylistSaved(String filename)
   {
      final Intent broadcastIntent = new Intent();
      broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_ee06ea172e.PlaylistManager.broadcast.PLAYLIST_SAVED");
      broadcastIntent.addCategory("android.intent.category.DEFAULT");
      broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
      broadcastManager.sendBroadcast(broadcastIntent);
   }

   private void putStatus(String key, PlaylistStatus status)
   {
      final SharedPreferences prefs = getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), Context.MODE_PRIVATE);
      if (prefs != null) {
         final SharedPreferences.Editor prefsEditor = prefs.edit();
         if (prefsEditor != null) {
            prefsEditor.putString(key, status.name());
            // commit writes synchronously, so the new status is stored before the following
            // broadcast goes out.
            prefsEditor.commit();
         }
      }
   }

   /**
    * Sends the ERROR broadcast with the current status name; filename and playlistId are added
    * only when non-null.
    */
   private void broadcastError(String filename, String playlistId)
   {
      final Intent result = new Intent();
      result.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_ee06ea172e.PlaylistManager.broadcast.ERROR");
      result.addCategory("android.intent.category.DEFAULT");
      result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
      if (filename != null)
         result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
      if (playlistId != null)
         result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      broadcastManager.sendBroadcast(result);
   }

   static Playlist getLastPlaylist() {
      return lastPlaylist;
   }

   /**
    * These helpers read the stored preference rather than a service instance, so they work whether
    * or not the service is running.
    */
   static boolean isExpanding(ContextWrapper cw)
   {
      return readStatus(cw) == PlaylistStatus.EXPANDING;
   }

   static boolean isLoadingOrExpanding(ContextWrapper cw)
   {
      PlaylistStatus status = readStatus(cw);
      return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
   }

   static boolean isSavingOrExpanding(ContextWrapper cw)
   {
      PlaylistStatus status = readStatus(cw);
      return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
   }

   @Override
   public void onCreate()
   {
      super.onCreate();
      // Set before any intent is handled, since every broadcast helper uses it.
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy()
   {
      // A pending or running loader is cancelled unless a save is in progress, so a write is not
      // cut off here.
      if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isPending()) || (loader.isRunning()))) {
         loader.state = PlaylistLoader.LoaderState.CANCELLED;
      }

      if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
         expander.cancel();
      }

      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent)
   {
      // Actions are matched by exact string; an unknown action does nothing.
      if (intent != null) {
         String action = intent.getAction();
         if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_ee06ea172e.PlaylistManager.action.LOAD".equals(action))
         {
            // LOADING is stored first so isLoadingOrExpanding reports true while the file is read.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
            // Without the extra, maxAge defaults to 86,400,000 ms, which is 24 hours;
            // createLoadIntent passes 0 instead.
            long maxAge = intent.getLongExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if ((filename == null) || ("".equals(filename))) {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            } else {
               Playlist p = loadPlaylist(filename, maxAge);
               // Cancellation is checked before the result, so a playlist that did load is neither
               // stored in lastPlaylist nor broadcast as loaded once a cancel arrives.
               if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
               else if (p != null)
               {
                  if (p != null) {
                     Intent result = new Intent();
                     result.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_ee06ea172e.PlaylistManager.broadcast.PLAYLIST_LOADED");
                     result.addCategory("android.intent.category.DEFAULT");
                     lastPlaylist = p;
                     result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
                     result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", p.id);
                     broadcastManager.sendBroadcast(result);
                  }
               }
               else {
                  // Reached when loadPlaylist returned null without cancellation; the status extra
                  // tells receivers why, such as STALE or NOT_FOUND, or LOADING when the loader
                  // failed during open.
                  Intent result = new Intent();
                  result.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_ee06ea172e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                  result.addCategory("android.intent.category.DEFAULT");
                  result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
                  result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
                  broadcastManager.sendBroadcast(result);
               }
            }
         } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_ee06ea172e.PlaylistManager.action.EXPAND".equals(action))
         {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist p = null;
            Playlist last = lastPlaylist;
            // EXPAND works on lastPlaylist, so a LOAD or setLastPlaylist must come first.
            if (last == null) {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
               return;
            }
            // Kept so error broadcasts name the source playlist even after lastPlaylist is
            // replaced.
            String origId = last.id;

            // Each id defaults to 0 when missing, and getStringArray throws
            // Resources.NotFoundException for an id that does not exist, so callers must supply
            // all four.
            int files = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0);
            int titles = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descs = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int types = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
            // Saving needs the flag and a filename that is not empty; a missing filename passes
            // this test, and savePlaylist then reports ERROR_SAVING.
            boolean save = ((!"".equals(filename)) && (intent.getBooleanExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)));
            // A cancel that arrived earlier stops expansion before any resources are read.
            if (cancelled)
            {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, last.id);
               return;
            } else if (last != null) {
               Resources r = getResources();
               if (r != null) {
                  // Kept in the field so CANCEL and onDestroy can stop it while expand runs.
                  expander = new PlaylistExpander(last.id, last.title);

                  if (expander != null) {
                     String[] templateFiles = r.getStringArray(files);
                     String[] templateTitles = r.getStringArray(titles);
                     String[] templateDescs = r.getStringArray(descs);
                     String[] templateTypes = r.getStringArray(types);
                     expander.description = last.description;
                     expander.copyright = last.copyright;
                     expander.author = last.author;
                     expander.date = last.date;
                     p = expander.expand(templateFiles, templateTitles, templateDescs, templateTypes).build();
                  }
               }
            }

            // A cancel during expansion wins over a built playlist, which is then discarded.
            if ((expander != null) && (expander.isCancelled())) {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, origId);
            } else if (p != null) {
               setStatus(PlaylistStatus.EXPANDED);
               // Receives the expanded playlist.
               AudioService.onPlaylistExpanded(p);
               if (p != null) {
                  Intent result = new Intent();
                  result.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_ee06ea172e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                  result.addCategory("android.intent.category.DEFAULT");
                  // The expanded playlist replaces the source, so a later SAVE writes the expanded
                  // version.
                  lastPlaylist = p;
                  result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", p.id);
                  broadcastManager.sendBroadcast(result);
               }
               // Runs after the EXPANDED broadcast, so receivers see EXPANDED before the status
               // moves to SAVING and then SAVED or ERROR_SAVING.
               if (save)
                  savePlaylist(p, filename);
            } else {
               // Reached when resources were null or build returned null.
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, origId);
            }
         } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_ee06ea172e.PlaylistManager.action.SAVE".equals(action))
         {
            // SAVE writes whatever lastPlaylist holds now, loaded or expanded.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
            Playlist lastLoaded = lastPlaylist;
            savePlaylist(lastLoaded, filename);
         } else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_ee06ea172e.PlaylistManager.action.CANCEL".equals(action)); // handled in onStartCommand
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      // Cancel requests act at once instead of waiting in the work queue
      if ((intent != null) && ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_ee06ea172e.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
         // The worker thread's LOAD and EXPAND steps read this flag and the loader or expander
         // state after their long calls return.
         cancelled = true;
         if (loader != null)
            loader.state = PlaylistLoader.LoaderState.CANCELLED;
         if (expander != null) {
            expander.cancel();
         }
         // stopSelf stops the service, which runs onDestroy.
         stopSelf();
      }
      // The CANCEL intent is still queued; onHandleIntent matches it and does nothing.
      return super.onStartCommand(intent, flags, startId);
   }
}

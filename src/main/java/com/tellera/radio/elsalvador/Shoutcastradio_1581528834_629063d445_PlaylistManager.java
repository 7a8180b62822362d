/*
 * Runs playlist jobs sent as LOAD, EXPAND and SAVE intents one at a time on the IntentService
 * worker thread, and reports each outcome as a LocalBroadcastManager broadcast. The static
 * currentPlaylist is the shared state: a successful LOAD or EXPAND replaces it, and EXPAND and
 * SAVE read it, so they need a prior LOAD or setCurrentPlaylist call. Each status change goes
 * through setStatus, which keeps it in a field and commits it to SharedPreferences so the static
 * readStatus helpers can query it. A CANCEL is acted on in onStartCommand on the main thread, and
 * the worker checks for it after each step.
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

public class Shoutcastradio_1581528834_629063d445_PlaylistManager extends IntentService
{
     /**
      * Written by the worker thread through setStatus and read on the main thread in onDestroy,
      * hence volatile; error and not-loaded broadcasts report its name.
      */
     private volatile PlaylistStatus status;
     /**
      * Holds the loader of the latest load or save so onStartCommand and onDestroy, running on the
      * main thread, can mark it cancelled while the worker is busy.
      */
     private volatile Playlist.PlaylistLoader playlistLoader;
     /**
      * Holds the expander of the latest EXPAND job so it can be cancelled from the main thread.
      */
     private volatile Playlist.PlaylistExpander playlistExpander;
     /**
      * Set only by a CANCEL in onStartCommand and never reset in this instance, so later LOAD and
      * EXPAND jobs here end with a cancelled status once they reach their cancellation check.
      */
     private volatile boolean cancelled;
     /**
      * Static, so it outlives any one service instance; replaced by a successful LOAD or EXPAND or
      * by setCurrentPlaylist, and read by EXPAND and SAVE.
      */
     private static Playlist currentPlaylist;
     /**
      * Assigned in onCreate, which the framework runs before any intent is handled, so the
      * broadcast methods can rely on it.
      */
     private LocalBroadcastManager broadcastManager;

     public Shoutcastradio_1581528834_629063d445_PlaylistManager()
     {
          // The name is given to the IntentService worker thread.
          super("Shoutcastradio_1581528834_629063d445_PlaylistManager");
          status = PlaylistStatus.UNKNOWN;
     }

     @Override
     public void onCreate()
     {
          super.onCreate();
          broadcastManager = LocalBroadcastManager.getInstance(this);
     }

     @Override
     public void onDestroy()
     {
          // A save reuses the playlistLoader field, so while the status is SAVING the loader is
          // left alone and a save in progress is not cancelled; pending or running loads and
          // expansions are.
          if(status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending()))
               playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
          if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
               playlistExpander.cancel();
          super.onDestroy();
     }

     @Override
     protected void onHandleIntent(Intent intent)
     {
          if(intent != null)
          {
               String action = intent.getAction();
               // LOAD reads the file, checks its age, and on success makes the result the current
               // playlist.
               if("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_629063d445.PlaylistManager.action.LOAD".equals(action))
               {
                    setStatus(PlaylistStatus.LOADING);
                    String filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
                    // The default 0x5265c00 is 86,400,000 ms, one day; createLoadIntent passes 0
                    // instead, which turns the age check in loadPlaylist off.
                    long maxAgeMillisecs = intent.getLongExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
                    // A null or empty filename fails at once with ERROR_LOADING; when it is null
                    // the error broadcast carries no filename extra.
                    if(filename == null || "".equals(filename))
                    {
                         setStatus(PlaylistStatus.ERROR_LOADING);
                         broadcastError(filename, null);
                    } else
                    {
                         Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                         // Cancellation is checked after loading ends, so a playlist that finished
                         // loading while a CANCEL arrived is not made current and no loaded
                         // broadcast is sent.
                         if(cancelled || playlistLoader != null && playlistLoader.isCancelled() || playlistExpander != null && playlistExpander.isCancelled())
                         {
                              setStatus(PlaylistStatus.CANCELLED_LOADING);
                              broadcastError(filename, null);
                         } else
                         if(playlist != null)
                         {
                              if(playlist != null)
                              {
                                   Intent broadcastIntent = new Intent();
                                   broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_629063d445.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                   broadcastIntent.addCategory("android.intent.category.DEFAULT");
                                   // Made current before the broadcast goes out, and the broadcast
                                   // carries only the filename and id, so receivers reach the
                                   // playlist itself through getCurrentPlaylist.
                                   currentPlaylist = playlist;
                                   broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
                                   broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                   broadcastManager.sendBroadcast(broadcastIntent);
                              }
                         } else
                         {
                              // Reached when loadPlaylist returned null without a cancel, so the
                              // STATUS extra is STALE, NOT_FOUND or ERROR_LOADING, or still
                              // LOADING when the loader failed without throwing.
                              Intent broadcastIntent = new Intent();
                              broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_629063d445.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                              broadcastIntent.addCategory("android.intent.category.DEFAULT");
                              broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
                              broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
                              broadcastManager.sendBroadcast(broadcastIntent);
                         }
                    }
               } else
               if("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_629063d445.PlaylistManager.action.EXPAND".equals(action))
               {
                    // EXPAND builds a fuller playlist from four string-array resources, keeping
                    // the id, title and other metadata of the current playlist.
                    setStatus(PlaylistStatus.EXPANDING);
                    Playlist playlist1 = currentPlaylist;
                    String playlistId = null;
                    Playlist expandedPlaylist = null;
                    if(playlist1 != null)
                    {
                         playlistId = playlist1.id;
                         boolean saveAfterExpanding = false;
                         // Each of these extras must name a string-array resource; the default 0
                         // names none, and Resources.getStringArray throws
                         // Resources.NotFoundException for it.
                         int resourceFiles = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0);
                         int resourceTitles = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0);
                         int resourceDescriptions = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                         int resourceTypes = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                         String filename = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
                         // A null filename also passes this test, since "".equals(null) is false;
                         // savePlaylist then rejects it with ERROR_SAVING.
                         if(!"".equals(filename))
                              saveAfterExpanding = intent.getBooleanExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                         // A CANCEL received earlier on this instance stops the job before any
                         // resources are read.
                         if(cancelled)
                         {
                             setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                             broadcastError(null, playlist1.id);
                             return;
                         } else
                         if(playlist1 != null)
                         {
                              Resources resources = getResources();
                              if(resources != null)
                              {
                                   // Stored in the field before expanding so a CANCEL handled in
                                   // onStartCommand can reach it; the metadata below is copied
                                   // across from the current playlist.
                                   playlistExpander = new Playlist.PlaylistExpander(playlist1.id, playlist1.title);
                                   if(playlistExpander != null)
                                   {
                                        String paths[] = resources.getStringArray(resourceFiles);
                                        String titles[] = resources.getStringArray(resourceTitles);
                                        String descriptions[] = resources.getStringArray(resourceDescriptions);
                                        String trackTypes[] = resources.getStringArray(resourceTypes);
                                        playlistExpander.description = playlist1.description;
                                        playlistExpander.category = playlist1.category;
                                        playlistExpander.author = playlist1.author;
                                        playlistExpander.coverImage = playlist1.coverImage;
                                        expandedPlaylist = playlistExpander.expand(paths, titles, descriptions, trackTypes).build();
                                   }
                              }
                         }
                         // Checked after expand returns, so a playlist built while a cancel
                         // arrived is discarded and the current one kept.
                         if(playlistExpander != null && playlistExpander.isCancelled())
                         {
                             setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                             broadcastError(null, playlistId);
                         } else
                         if(expandedPlaylist != null)
                         {
                             setStatus(PlaylistStatus.EXPANDED);
                             // This is handed the expanded playlist.
                             // currentPlaylist switches to the expanded one only afterwards.
                             AudioService.onPlaylistExpanded(expandedPlaylist);
                             if(expandedPlaylist != null)
                             {
                                  Intent broadcastIntent = new Intent();
                                  broadcastIntent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_629063d445.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                  broadcastIntent.addCategory("android.intent.category.DEFAULT");
                                  // As in LOAD, the playlist is made current before the broadcast
                                  // so receivers calling getCurrentPlaylist see the expanded one.
                                  currentPlaylist = expandedPlaylist;
                                  broadcastIntent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                                  broadcastManager.sendBroadcast(broadcastIntent);
                             }
                             // Saving runs after the broadcast on the same worker thread, moving
                             // the status from EXPANDED to SAVING and then to SAVED or
                             // ERROR_SAVING.
                             if(saveAfterExpanding)
                                  savePlaylist(expandedPlaylist, filename);
                         } else
                         {
                             setStatus(PlaylistStatus.ERROR_EXPANDING);
                             broadcastError(null, playlistId);
                         }
                    } else
                    {
                         // With no current playlist nothing can be expanded; the error broadcast
                         // carries neither filename nor id.
                         setStatus(PlaylistStatus.ERROR_EXPANDING);
                         broadcastError(null, null);
                    }
               } else
               if("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_629063d445.PlaylistManager.action.SAVE".equals(action))
               {
                    // Saves whatever currentPlaylist holds; a null playlist or a missing filename
                    // gives ERROR_SAVING.
                    setStatus(PlaylistStatus.SAVING);
                    savePlaylist(currentPlaylist, intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME"));
               } else
               if("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_629063d445.PlaylistManager.action.CANCEL".equals(action));
          }
     }

     /**
      * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
      * effect while the worker is still busy; handled only in the queue it would wait until the
      * running job ended.
      */
     @Override
     public int onStartCommand(Intent intent, int flags, int startId)
     {
          if(intent != null && "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_629063d445.PlaylistManager.action.CANCEL".equals(intent.getAction()))
          {
               cancelled = true;
               if(playlistLoader != null)
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
               if(playlistExpander != null)
                    playlistExpander.cancel();
               // Stopping the service leads to onDestroy, which makes its own cancel checks.
               stopSelf();
          }
          // The CANCEL intent is still passed on and queued; onHandleIntent does nothing for it.
          return super.onStartCommand(intent, flags, startId);
     }

     /**
      * Prefix shared by the action and broadcast names used here; the extra keys use a different
      * prefix, com.tellera.radio.elsalvador.PlaylistManager.extra.
      */
     public static String getActionPrefix()
     {
          return "com.tellera.radio.elsalvador.Shoutcastradio_1581528834_629063d445.PlaylistManager.";
     }

     /**
      * Reads the status setStatus persisted, so a component without a reference to the service can
      * ask what the last job reached; with nothing stored it returns UNKNOWN, and a stored name
      * not in PlaylistStatus makes valueOf throw IllegalArgumentException.
      */
     static PlaylistStatus readStatus(ContextWrapper contextwrapper)
     {
          PlaylistStatus playliststatus = PlaylistStatus.UNKNOWN;
          SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_629063d445.PlaylistManager", Context.MODE_PRIVATE);
          if(sharedpreferences != null && sharedpreferences.contains("STATUS"))
               playliststatus = PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
          return playliststatus;
     }

     /**
      * True for LOADING or EXPANDING.
      */
     static boolean isLoading(ContextWrapper contextwrapper)
     {
          PlaylistStatus playliststatus = readStatus(contextwrapper);
          return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
     }

     /**
      * True for SAVING or EXPANDING.
      */
     static boolean isSaving(ContextWrapper contextwrapper)
     {
          PlaylistStatus playliststatus = readStatus(contextwrapper);
          return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
     }

     static boolean isExpanding(ContextWrapper contextwrapper)
     {
          return readStatus(contextwrapper) == PlaylistStatus.EXPANDING;
     }

     /**
      * Lets other components supply the playlist that later EXPAND and SAVE jobs work on.
      */
     static void setCurrentPlaylist(Playlist playlist)
     {
          currentPlaylist = playlist;
     }

     static Playlist getCurrentPlaylist()
     {
          return currentPlaylist;
     }

     /**
      * Passes a maximum age of 0, so the loaded file is accepted whatever its timestamp.
      */
     static Intent createLoadIntent(Context context, String filename)
     {
          Intent intent = new Intent("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_629063d445.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1581528834_629063d445_PlaylistManager.class);
          intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
          intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
          return intent;
     }

     /**
      * Returns the playlist only when loading succeeded and the data is fresh; otherwise returns
      * null with the status set to STALE, NOT_FOUND or ERROR_LOADING, or left unchanged when the
      * loader was cancelled or failed without throwing.
      */
     private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
     {
          Playlist playlist = null;
          playlistLoader = new Playlist.PlaylistLoader();
          if(playlistLoader != null)
               try
               {
                    // Taken before load so the age is measured from the start of loading, not its
                    // end.
                    long loadTimeMillisecs = System.currentTimeMillis();
                    playlistLoader.load(this, filename);
                    if(!playlistLoader.isCancelled() && !playlistLoader.hasFailed())
                    {
                         // Example: with a maximum age of 86,400,000, data stamped 90,000,000 ms
                         // ago is STALE. Data stamped 1,000 ms in the future gives playlistAgeMillisecs = -1,000,
                         // which is also STALE.
                         long playlistAgeMillisecs = loadTimeMillisecs - playlistLoader.timestamp;
                         // with a positive max age, older or future-dated data counts as stale
                         if(maxAgeMillisecs <= 0L || playlistAgeMillisecs >= 0L && playlistAgeMillisecs <= maxAgeMillisecs)
                         {
                            // Only fresh data is turned into a playlist and passed to
                            // AudioService; stale data is read but never returned.
                            playlist = playlistLoader.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            AudioService.onPlaylistLoaded(playlist);
                         } else
                         {
                             setStatus(PlaylistStatus.STALE);
                         }
                    }
               }
               catch(FileNotFoundException filenotfoundexception)
               {
                   // Caught before IOException because FileNotFoundException is its subclass, so a
                   // missing file gets its own status.
                   setStatus(PlaylistStatus.NOT_FOUND);
               }
               catch(IOException ioexception)
               {
                    ioexception.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_LOADING);
               }
          return playlist;
     }

     /**
      * Writes the playlist through a new loader, then reports SAVED with a saved broadcast, or
      * ERROR_SAVING with an error broadcast.
      */
     private void savePlaylist(Playlist playlist, String filename)
     {
          if(playlist == null || filename == null || "".equals(filename))
          {
               setStatus(PlaylistStatus.ERROR_SAVING);
               broadcastError(filename, null);
          } else
          {
               setStatus(PlaylistStatus.SAVING);
               // Reuses the playlistLoader field, which onDestroy leaves alone while the status is
               // SAVING.
               playlistLoader = new Playlist.PlaylistLoader(playlist);
               if(playlistLoader != null)
                  try
                  {
                       playlistLoader.save(this, filename);
                       setStatus(PlaylistStatus.SAVED);
                       broadcastPlaylistSaved(filename);
                  }
                  catch(IOException ioexception)
                  {
                       ioexception.printStackTrace();
                       setStatus(PlaylistStatus.ERROR_SAVING);
                       broadcastError(filename, null);
                  }
          }
     }

     /**
      * Each status change goes through here so the field and the stored copy match.
      */
     private void setStatus(PlaylistStatus playliststatus)
     {
          status = playliststatus;
          saveStatus("STATUS", playliststatus);
     }

     private void saveStatus(String key, PlaylistStatus playliststatus)
     {
          SharedPreferences sharedpreferences = getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_629063d445.PlaylistManager", Context.MODE_PRIVATE);
          if(sharedpreferences != null)
          {
               SharedPreferences.Editor editor = sharedpreferences.edit();
               if(editor != null)
               {
                    editor.putString(key, playliststatus.name());
                    // commit writes synchronously, so the status is stored before setStatus
                    // returns and readStatus elsewhere sees it; this runs only on the worker
                    // thread.
                    editor.commit();
               }
          }
     }

     private void broadcastPlaylistSaved(String filename)
     {
          Intent intent = new Intent();
          intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_629063d445.PlaylistManager.broadcast.PLAYLIST_SAVED");
          intent.addCategory("android.intent.category.DEFAULT");
          intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
          broadcastManager.sendBroadcast(intent);
     }

     /**
      * Reads status at send time, so callers set the status first; filename and id are added only
      * when not null.
      */
     private void broadcastError(String filename, String playlistId)
     {
          Intent intent = new Intent();
          intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528834_629063d445.PlaylistManager.broadcast.ERROR");
          intent.addCategory("android.intent.category.DEFAULT");
          intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
          if(filename != null)
               intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
          if(playlistId != null)
               intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
          broadcastManager.sendBroadcast(intent);
     }
}

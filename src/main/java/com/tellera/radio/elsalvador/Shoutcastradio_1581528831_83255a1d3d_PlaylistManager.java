/*
 * Runs load, expand, save and cancel requests for a playlist as an IntentService, reporting
 * progress as a PlaylistStatus name stored in SharedPreferences and each outcome as a local
 * broadcast. LOAD reads a file through a PlaylistLoader, EXPAND rebuilds the current playlist from
 * four string-array resources through a PlaylistExpander, and either result becomes the static
 * current playlist that SAVE writes back to a file. The static status helpers read the same
 * preferences file, so other components can see the worker's progress. A CANCEL intent is acted on
 * in onStartCommand before it is queued: it sets a flag, cancels the running loader or expander
 * and stops the service.
 */
package com.tellera.radio.elsalvador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581528831_83255a1d3d_PlaylistManager extends IntentService {

	/**
	 * Volatile because onStartCommand and onDestroy cancel these objects while onHandleIntent is
	 * still using them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static, so it outlives this service instance; EXPAND and SAVE work from it, and LOAD and
	 * EXPAND replace it on success.
	 */
	private static Playlist currentPlaylist;

	/**
	 * In-memory copy of the stored status; broadcasts read their STATUS extra from here, and
	 * onDestroy checks it.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Set only by a CANCEL in onStartCommand, and checked after a load finishes and before an
	 * expand starts.
	 */
	private volatile boolean cancelled;

	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1581528831_83255a1d3d_PlaylistManager() {
		super("Shoutcastradio_1581528831_83255a1d3d_PlaylistManager");
		// Only the field is set; nothing is written to preferences until the first setStatus.
		this.status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Max age 0 turns off the staleness check in loadPlaylist, whose test needs maxage > 0;
	 * without this extra, onHandleIntent would use one day.
	 */
	static Intent createLoadIntent( Context context, String filename ) {
		Intent intent = new Intent( "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d.PlaylistManager.action.LOAD", null, context, com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d_PlaylistManager.class );
		intent.putExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename );
		intent.putExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L );
		return intent;
	}

	// load a Playlist from the given file, unless it is older than maxage
	private Playlist loadPlaylist(String filename, long maxage) {

		// Stays null when the file is stale, missing or unreadable, or when the loader reports
		// failed or cancelled.
		Playlist playlist = null;

		// Stored in the field rather than a local so that a cancel arriving mid-load can reach it.
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {

			try {
				// Taken before the load, so the age is measured from the start of the request.
				long now = System.currentTimeMillis();
				this.loader.load( this, filename );
				// No status is set on this path, so the caller's LOADING stays and is what a later
				// PLAYLIST_NOT_LOADED broadcast reports.
				if (this.loader.hasFailed() || this.loader.isCancelled()) {
					// all done here
				}
				else {
					long age = now - this.loader.timestamp;
					// Example: maxage 86,400,000 ms (one day) and a timestamp 90,000,000 ms before
					// now gives age 90,000,000, which is over the limit, so the file is STALE. A
					// timestamp in the future gives a negative age and is also STALE.
					if (maxage > 0 && (age < 0 || age > maxage)) {
						this.setStatus( PlaylistStatus.STALE );
					}
					else {
						// build Playlist data model from the loaded data
						playlist = this.loader.getPlaylist(this);
						this.setStatus( PlaylistStatus.FRESH );

						// AudioService is told here, before onHandleIntent checks for
						// cancellation.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (FileNotFoundException ex) {
				this.setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch (IOException ex) {
				ex.printStackTrace();
				this.setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}

		// @NOTE: returned playlist reference may be null if load failed
		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been written yet; valueOf throws if the stored text is
	 * not an enum constant name.
	 */
	static PlaylistStatus readStatus( ContextWrapper context ) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences( "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d.PlaylistManager", Context.MODE_PRIVATE );
		if (prefs != null && prefs.contains( "STATUS" ))
			result = PlaylistStatus.valueOf(prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ));
		return result;
	}

	static Playlist getCurrentPlaylist() {
		return com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d_PlaylistManager.currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Shoutcastradio_1581528831_83255a1d3d_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static boolean isExpanding( ContextWrapper context ) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as busy loading as well as LOADING.
	 */
	static boolean isBusyLoading( ContextWrapper context ) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding( ContextWrapper context ) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	// save the Playlist data model to a file
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
		// broadcast.
		if (playlist != null && filename != null && ! "".equals(filename)) {
			// While the status is SAVING, onDestroy leaves the loader alone.
			this.setStatus( PlaylistStatus.SAVING );

			// Replaces the loader field, so a CANCEL in onStartCommand now marks this saving
			// loader.
			this.loader = new Playlist.PlaylistLoader( playlist );
			if (this.loader != null) {
				try {
					this.loader.save(this, filename);
					this.setStatus( PlaylistStatus.SAVED );
					this.broadcastSaved(filename);
					// Returning here keeps the error status and broadcast below for failures only.
					return;
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		this.setStatus( PlaylistStatus.ERROR_SAVING );
		this.broadcastError(filename,null);
	}


	/**
	 * Matches the start of the action names, and is the preferences file name plus a dot; extra
	 * keys use a different prefix, so this cannot build them.
	 */
	public static String prefix() {
		return "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d.PlaylistManager.";
	}

	private void setStatus( PlaylistStatus status ) {
		this.status = status;
		// Set status before broadcasting, since broadcastError reads this field.
		this.putStatus( "STATUS", this.status );
	}

	private void broadcastSaved( String filename ) {
		// broadcast that playlist has been saved
		Intent broadcast0 = new Intent();
		broadcast0.setAction( "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d.PlaylistManager.broadcast.PLAYLIST_SAVED" );
		broadcast0.addCategory( Intent.CATEGORY_DEFAULT );
		broadcast0.putExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename );
		this.broadcastManager.sendBroadcast( broadcast0 );
	}

	private void putStatus( String key, PlaylistStatus status ) {
		final SharedPreferences prefs = this.getSharedPreferences( "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d.PlaylistManager", Context.MODE_PRIVATE );
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// The enum name is stored so that readStatus can turn it back with valueOf.
				editor.putString( key, status.name() );
				// commit writes at once, so a status read elsewhere is current as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * The filename and playlist id extras are added only when they are non-null, so receivers must
	 * allow for them being missing.
	 */
	private void broadcastError( String filename , String playlistId ) {
		// broadcast that playlist was not loaded due to error
		Intent broadcast0 = new Intent();
		broadcast0.setAction( "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d.PlaylistManager.broadcast.ERROR" );
		broadcast0.addCategory( Intent.CATEGORY_DEFAULT );
		broadcast0.putExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", this.status.name() );
		if (filename != null) {
			broadcast0.putExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename );
		}
		if (playlistId != null) {
			broadcast0.putExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlistId );
		}
		this.broadcastManager.sendBroadcast( broadcast0 );
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this, so intents can be handled only after onCreate has run.
		this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is not cancelled while the status is SAVING, so a save in progress can
		// finish.
		if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isRunning() || this.loader.isPending())) {
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	// handle load, expand and save requests
	@Override
	protected void onHandleIntent( Intent intent ) {

		// IntentService runs this on its worker thread, one queued intent at a time, in arrival
		// order.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d.PlaylistManager.action.LOAD".equals( action )) {

				// Written first so that isBusyLoading reports true for the whole load.
				this.setStatus( PlaylistStatus.LOADING );

				final String filename = intent.getStringExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME" );
				// One day is the default only when the extra is absent.
				final long maxage = intent.getLongExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS );

				Playlist playlist = null;
				if ( filename != null && ! "".equals(filename)) {
					playlist = this.loadPlaylist( filename, maxage );
					// The loaded result is dropped if CANCEL arrived, if the loader was cancelled,
					// or if an expander was cancelled.
					if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
						// loading was cancelled: discard result
						this.setStatus( PlaylistStatus.CANCELLED_LOADING );
						this.broadcastError(filename,null);
					}
					else {
						if (playlist != null) {
							// broadcast that new playlist has been loaded
							if (playlist != null) {
								Intent broadcast1 = new Intent();
								broadcast1.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast1.addCategory(Intent.CATEGORY_DEFAULT);
								// Updated before the broadcast, so receivers that call
								// getCurrentPlaylist see the new playlist.
								com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d_PlaylistManager.currentPlaylist = playlist;
								broadcast1.putExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename );
								broadcast1.putExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id );
								this.broadcastManager.sendBroadcast(broadcast1);
							}
						}
						else {
							// broadcast that playlist was not loaded due to error
							Intent broadcast1 = new Intent();
							broadcast1.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast1.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING if the loader failed or was cancelled
							// without throwing.
							broadcast1.putExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", this.status.name() );
							broadcast1.putExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename );
							this.broadcastManager.sendBroadcast(broadcast1);
						}
					}

				}
				else {
					// A null or empty filename never reaches the loader.
					this.setStatus( PlaylistStatus.ERROR_LOADING );
					this.broadcastError(filename,null);
				}
			}
			else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d.PlaylistManager.action.EXPAND".equals( action )) {

				this.setStatus( PlaylistStatus.EXPANDING );

				Playlist playlist = null;

				// expand the current playlist
				Playlist currentPlaylist = com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d_PlaylistManager.currentPlaylist;
				if (currentPlaylist != null) {

					String playlistId = currentPlaylist.id;

					// A missing extra leaves 0, so the sender must supply all four string-array
					// resource ids.
					int filesId = intent.getIntExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0 );
					int titlesId = intent.getIntExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0 );
					int descriptionsId = intent.getIntExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
					int tracktypesId = intent.getIntExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );

					boolean saveAfterExpanding = false;
					String filename = intent.getStringExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME" );
					// A null filename also passes this test; the save then rejects it with
					// ERROR_SAVING.
					if (! "".equals(filename)) {
						// save Playlist data model to the given file after expanding
						saveAfterExpanding = intent.getBooleanExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false );
					}

					// A cancel already received stops the work before any resource is read.
					if (this.cancelled) {
						this.setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						this.broadcastError(null,currentPlaylist.id);
						return;
					}
					else if (currentPlaylist != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							// Kept in the field so a CANCEL or onDestroy can cancel it during
							// expand.
							this.expander = new Playlist.PlaylistExpander( currentPlaylist.id, currentPlaylist.title );
							if (this.expander != null) {

								String[] files = resources.getStringArray( filesId );
								String[] titles = resources.getStringArray( titlesId );
								String[] descriptions = resources.getStringArray( descriptionsId );
								String[] tracktypes = resources.getStringArray( tracktypesId );

								// re-iterate initial extra data inherited from the loaded playlist description
								Playlist.PlaylistExpander expander = this.expander;
								// Copies settings from the current playlist so the expanded
								// playlist keeps the same metadata.
								expander.description = currentPlaylist.description;
								expander.author = currentPlaylist.author;
								expander.category = currentPlaylist.category;
								expander.coverImage = currentPlaylist.coverImage;

								// A null result falls through to ERROR_EXPANDING below.
								playlist = expander.expand( files, titles, descriptions, tracktypes ).build();
							}
						}
					}

					// Checked again after the build, since a cancel can arrive while the expander
					// is running.
					if (this.expander != null && this.expander.isCancelled()) {
						// expansion was cancelled: discard result
						this.setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						this.broadcastError(null,playlistId);
					}
					else if (playlist != null) {
						// broadcast that current playlist has been expanded
						this.setStatus( PlaylistStatus.EXPANDED );

						// AudioService gets the expanded playlist before it becomes the current
						// one and before the broadcast goes out.
						AudioService.onPlaylistExpanded(playlist);

						if (playlist != null) {
							Intent broadcast1 = new Intent();
							broadcast1.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast1.addCategory(Intent.CATEGORY_DEFAULT);
							// broadcast new playlist as current playlist
							com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d_PlaylistManager.currentPlaylist = playlist;
							broadcast1.putExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id );
							this.broadcastManager.sendBroadcast(broadcast1);
						}

						// post-expansion housekeeping
						if (saveAfterExpanding) {
							// The save moves the status on from EXPANDED to SAVED or ERROR_SAVING.
							this.savePlaylist( playlist, filename );
						}
					}
					else {
						this.setStatus( PlaylistStatus.ERROR_EXPANDING );
						this.broadcastError(null,playlistId);
					}
				}
				else {
					// With no current playlist, the error broadcast carries neither a filename nor
					// an id.
					this.setStatus( PlaylistStatus.ERROR_EXPANDING );
					this.broadcastError(null,null);
				}
			}
			else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d.PlaylistManager.action.SAVE".equals( action )) {
				this.setStatus( PlaylistStatus.SAVING );
				// A null current playlist or a null filename ends in ERROR_SAVING.
				this.savePlaylist( com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d_PlaylistManager.currentPlaylist, intent.getStringExtra( "com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME" ) );
			}
			else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d.PlaylistManager.action.CANCEL".equals( action )) {
			}
		}
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// This runs on the main thread when the intent arrives, so a cancel takes effect while the
		// worker is still busy with an earlier intent.
		if (intent != null && "com.tellera.radio.elsalvador.Shoutcastradio_1581528831_83255a1d3d.PlaylistManager.action.CANCEL".equals( intent.getAction() )) {
			this.cancelled = true;
			if (this.loader != null) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			// Stopping the service leads to onDestroy, which also cancels any loader or expander
			// still running.
			this.stopSelf();

		}
		// The CANCEL intent is still passed to the superclass, which is why onHandleIntent has an
		// empty CANCEL branch.
		return super.onStartCommand(intent, flags, startId);
	}
}

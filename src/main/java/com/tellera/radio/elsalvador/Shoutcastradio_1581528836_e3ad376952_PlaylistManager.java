/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and reports each outcome
 * through local broadcasts. Progress is kept as a PlaylistStatus, both in a volatile field and in
 * private SharedPreferences under "STATUS", so other components can query it through the static
 * helpers without binding. onHandleIntent dispatches LOAD, EXPAND and SAVE. LOAD stores its result
 * in the static loadedPlaylist, EXPAND builds a larger playlist from it using four string-array
 * resources and can then save it, and SAVE writes loadedPlaylist to a file. CANCEL is handled in
 * onStartCommand on the main thread, so it reaches the loader and expander while the worker is
 * still busy with an earlier intent.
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

public class Shoutcastradio_1581528836_e3ad376952_PlaylistManager extends IntentService {
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set on the main thread and read on the worker thread, hence volatile; once set, it stays
	 * true for the rest of this service instance, so later queued LOAD and EXPAND intents also see
	 * it.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Created on the worker thread but cancelled from onStartCommand and onDestroy on the main
	 * thread; volatile makes the current instance visible there.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Static, so it outlives a single service instance; LOAD and a successful EXPAND replace it,
	 * and SAVE and EXPAND read it.
	 */
	private static Playlist loadedPlaylist;

	public Shoutcastradio_1581528836_e3ad376952_PlaylistManager() {
		super("Shoutcastradio_1581528836_e3ad376952_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the age check in loadPlaylist (it needs maxAge > 0), so the file is
	 * accepted whatever its timestamp; without this extra, onHandleIntent falls back to 24 hours.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_e3ad376952.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1581528836_e3ad376952_PlaylistManager.class);
		intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Returns null unless the load finished uncancelled and passed the age check. A loader that has
	 * failed or been cancelled leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(final String path, final long maxAge) {
		Playlist playlist = null;

		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				long date = System.currentTimeMillis();

				// A missing file surfaces as FileNotFoundException, which is caught before the
				// general IOException because it is a subclass; in the other order, NOT_FOUND
				// could never be reached.
				playlistLoader.load(this, path);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					// The time is taken before loading starts. For example, with timestamp 25 hours
					// earlier and maxAge 86400000 (24 h), the age is over the limit, so the result
					// is STALE. A negative age (timestamp in the future) also counts as stale.
					long age = date - playlistLoader.timestamp;

					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears about the playlist here, before the caller decides on
						// cancellation and before the PLAYLIST_LOADED broadcast is sent.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * A missing key gives UNKNOWN; a stored value is always a constant name, because putStatus
	 * writes status.name().
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_e3ad376952.PlaylistManager", Context.MODE_PRIVATE);

		if ((preferences != null) && preferences.contains("STATUS")) {
			result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Matches the leading part of the action, broadcast and preferences names used here; the extra
	 * keys use the shorter "com.tellera.radio.elsalvador.PlaylistManager.extra." form and do not
	 * start with it.
	 */
	public static String getPrefix() {
		return "com.tellera.radio.elsalvador.Shoutcastradio_1581528836_e3ad376952.PlaylistManager.";
	}

	static void setLoadedPlaylist(final Playlist playlist) {
		loadedPlaylist = playlist;
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);

		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading and also as saving, so with that status isLoading, isSaving and
	 * isExpanding all return true.
	 */
	static boolean isLoading(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);

		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);

		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any broadcast is sent; onCreate runs before onStartCommand and
		// onHandleIntent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not cancelled, so the file write can finish. The expander is
		// cancelled whether it is running or pending.
		if (status != PlaylistStatus.SAVING) {
			// Only a pending or running loader is marked, so a finished loader keeps its final
			// state.
			if ((playlistLoader != null) && (playlistLoader.isPending() || playlistLoader.isRunning())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() || playlistExpander.isPending()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_e3ad376952.PlaylistManager.action.CANCEL".equals(action)) {
				// The flag is set before the loader is touched, so even if no loader exists yet,
				// onHandleIntent still sees the cancellation after loadPlaylist returns.
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The reason is the current status name. FILENAME and PLAYLIST_ID are added only when
	 * non-null, so receivers must handle either being absent.
	 */
	private void broadcastError(final String file, final String playlistId) {
		Intent intent = new Intent();

		intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_e3ad376952.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
		if (file != null) {
			intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", file);
		}
		if (playlistId != null) {
			intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(final String file) {
		Intent intent = new Intent();

		intent.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_e3ad376952.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", file);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit() writes synchronously, so a readStatus call from another component sees the new
	 * value once setStatus has returned.
	 */
	private void putStatus(final String key, final PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_e3ad376952.PlaylistManager", Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Every status change in this class goes through here, which keeps the field and the stored
	 * preference in step.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}

	/**
	 * A null playlist, a null file or an empty file skips straight to ERROR_SAVING, and so does an
	 * IOException from save. Only success returns early, after SAVED and the PLAYLIST_SAVED
	 * broadcast. For example, file "" gives ERROR_SAVING and an ERROR broadcast whose FILENAME
	 * extra is "".
	 */
	private void savePlaylist(final Playlist playlist, final String file) {
		if ((playlist != null) && (file != null) && !"".equals(file)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, file);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(file);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(file, null);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		Playlist playlist = null;
		Playlist expandedPlaylist = null;
		String file = null;

		if (intent != null) {
			String action = intent.getAction();

			if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_e3ad376952.PlaylistManager.action.LOAD".equals(action)) {
				long maxAge = intent.getLongExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				setStatus(PlaylistStatus.LOADING);
				file = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
				// With no filename, the service reports ERROR_LOADING without trying to load.
				if ((file == null) || "".equals(file)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(file, null);
				} else {
					playlist = loadPlaylist(file, maxAge);
					// Cancellation is checked first. If CANCEL arrives after loadPlaylist has
					// returned a playlist, the playlist is still dropped here and loadedPlaylist
					// is not updated, even though AudioService was already told about it.
					if (cancelled || ((playlistLoader != null) && playlistLoader.isCancelled())
							|| ((playlistExpander != null) && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(file, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent result = new Intent();

							result.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_e3ad376952.PlaylistManager.broadcast.PLAYLIST_LOADED");
							result.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = playlist;
							result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", file);
							result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcastManager.sendBroadcast(result);
						}
					} else {
						Intent result = new Intent();

						result.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_e3ad376952.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						result.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the reason set by loadPlaylist: STALE, NOT_FOUND or
						// ERROR_LOADING, or LOADING if the loader failed.
						result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.STATUS", status.name());
						result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME", file);
						broadcastManager.sendBroadcast(result);
					}
				}
			} else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_e3ad376952.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPANDING is set even when nothing is loaded; that case ends in ERROR_EXPANDING
				// with no filename and no id.
				setStatus(PlaylistStatus.EXPANDING);
				if (loadedPlaylist != null) {
					int FILES_RES_ID = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILES_RES_ID", 0);
					int TITLES_RES_ID = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TITLES_RES_ID", 0);
					int DESCRIPTIONS_RES_ID = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int TRACK_TYPES_RES_ID = intent.getIntExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					boolean saveAfterExpanding = false;

					file = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so SAVE_AFTER_EXPANDING is still read and
					// savePlaylist then reports ERROR_SAVING; only an empty string turns the save
					// off.
					if (!"".equals(file)) {
						saveAfterExpanding = intent.getBooleanExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					// The id is taken before expansion, so the error broadcasts name the original
					// playlist.
					String playlistId = loadedPlaylist.id;

					// This catches a cancel that arrived before expansion starts; a cancel during
					// expansion is caught by the expander check further down.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.id);
						return;
					} else if (loadedPlaylist != null) {
						Resources resources = getResources();

						if (resources != null) {
							// The expander starts from the loaded playlist's id and title and
							// copies its author, description, tracks and category. The four
							// resource arrays go to expand in the order files, titles,
							// descriptions, types, and build() produces the new playlist.
							playlistExpander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(FILES_RES_ID);
								String[] titles = resources.getStringArray(TITLES_RES_ID);
								String[] descriptions = resources.getStringArray(DESCRIPTIONS_RES_ID);
								String[] types = resources.getStringArray(TRACK_TYPES_RES_ID);
								playlistExpander.author = loadedPlaylist.author;
								playlistExpander.description = loadedPlaylist.description;
								playlistExpander.tracks = loadedPlaylist.tracks;
								playlistExpander.category = loadedPlaylist.category;
								expandedPlaylist = playlistExpander.expand(files, titles, descriptions, types).build();
							}
						}
					}
					// A cancel during expansion wins even if build() returned a playlist.
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Called before loadedPlaylist is reassigned; AudioService receives the
						// newly expanded playlist.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent result = new Intent();

							result.setAction("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_e3ad376952.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// From here on, SAVE and any further EXPAND work on the expanded
							// playlist.
							loadedPlaylist = expandedPlaylist;
							result.putExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
							broadcastManager.sendBroadcast(result);
						}
						// The save runs after the EXPANDED broadcast, so the status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, file);
						}
					} else {
						// This is reached when getResources returned null and no playlist was
						// built.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_e3ad376952.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever loadedPlaylist holds; if nothing has been loaded yet, it is null
				// and savePlaylist reports ERROR_SAVING.
				playlist = loadedPlaylist;
				file = intent.getStringExtra("com.tellera.radio.elsalvador.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, file);
			} else if ("com.tellera.radio.elsalvador.Shoutcastradio_1581528836_e3ad376952.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
}

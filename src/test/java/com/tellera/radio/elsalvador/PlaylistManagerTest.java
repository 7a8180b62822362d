/*
 * Tests the playlist services by calling onHandleIntent directly with intents built like the
 * app's, then idling the main looper. That lets the local broadcasts reach a receiver that records
 * each one as its action's last segment plus any status extras. A recorded list such as
 * [PLAYLIST_NOT_LOADED:STALE] is compared in full, along with the status stored in shared
 * preferences, the file on disk and the static current playlist. setUp clears that playlist
 * because it outlives each test. One test repeats the expand, save and load round trip through
 * ShoutcastradioPlaylistManager and its own constants.
 */
package com.tellera.radio.elsalvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist services driven with the intents the app sends; results heard as local broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String FILE = "playlist.json";
    /**
     * Action names are this prefix plus "action." or "broadcast.";
     * staticGettersReadTheStoredStatus also derives the preferences file name from it.
     */
    private static final String PREFIX = PlaylistManager.getPrefix();
    private static final String EXTRA = "com.tellera.radio.elsalvador.PlaylistManager.extra.";
    /**
     * describe() of playlist() after expansion: the six playlist fields, then one
     * url,title,description,type entry per row of the resource arrays, three here.
     */
    private static final String EXPANDED = "local|Local radio|Streams on this machine|Tellera|Talk|cover.png"
            + "|http://localhost:8000/stream1,Stream 1,Local stream 1,stream"
            + "|http://localhost:8000/stream2,Stream 2,Local stream 2,stream"
            + "|http://localhost:8000/stream3,Stream 3,Local stream 3,stream";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps only the text after the last dot, so both managers' broadcasts read alike; for
            // example, PREFIX + "broadcast.ERROR" becomes ERROR.
            String heardAs = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
            for (String key : intent.getExtras().keySet()) {
                // Each extra whose key ends in .STATUS adds ":" and its value, so a NOT_FOUND
                // failure reads PLAYLIST_NOT_LOADED:NOT_FOUND; broadcasts without such an extra
                // stay bare.
                if (key.endsWith(".STATUS")) {
                    heardAs += ":" + intent.getStringExtra(key);
                }
            }
            heard.add(heardAs);
        }
    };
    private PlaylistManager service;

    @Before
    public void setUp() {
        IntentFilter filter = new IntentFilter();
        // Both managers' broadcast prefixes are listed because the last test listens to
        // ShoutcastradioPlaylistManager with this same receiver.
        for (String prefix : new String[]{PREFIX + "broadcast.", ShoutcastradioPlaylistManager.BROADCAST_PREFIX + "."}) {
            for (String name : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                    "PLAYLIST_SAVED", "ERROR"}) {
                filter.addAction(prefix + name);
            }
        }
        // A broadcast that carries a category matches only a filter that lists it, so adding
        // CATEGORY_DEFAULT lets such broadcasts through as well as those with no category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // The current playlist is static and would otherwise carry over from an earlier test.
        PlaylistManager.setCurrentPlaylist(null);
        // The service is created but never started; tests call its methods on the test thread.
        service = Robolectric.buildIntentService(PlaylistManager.class).create().get();
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    private Intent intent(String action) {
        // An explicit intent aimed at PlaylistManager that always names FILE unless a test
        // overrides FILENAME afterwards.
        return new Intent(PREFIX + "action." + action, null, app, PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", FILE);
    }

    private Intent expandIntent() {
        // Passes the resource ids of the four string arrays that expansion reads, and asks for
        // saving, so this one intent yields both EXPANDED and SAVED.
        return intent("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.playlist_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.playlist_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private void handle(Intent intent) {
        // Runs the work synchronously on the test thread, so the file and statics are updated when
        // this returns.
        service.onHandleIntent(intent);
        // LocalBroadcastManager delivers broadcasts from the main looper, so without this idle the
        // receiver would have heard nothing yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Playlist playlist() {
        Playlist playlist = new Playlist("local", "Local radio");
        playlist.description = "Streams on this machine";
        playlist.author = "Tellera";
        playlist.category = "Talk";
        playlist.coverImage = "cover.png";
        return playlist;
    }

    private static String describe(Playlist p) {
        // Flattens a playlist into one string so a single assertEquals covers every field and each
        // track in order.
        StringBuilder text = new StringBuilder(p.id + "|" + p.title + "|" + p.description + "|" + p.author
                + "|" + p.category + "|" + p.coverImage);
        for (AudioItem item : p.tracks) {
            text.append("|").append(item.url).append(",").append(item.title).append(",")
                    .append(item.description).append(",").append(item.type);
        }
        return text.toString();
    }

    private void save(Playlist playlist) {
        // SAVE writes whatever playlist is current, so it is set just for this call and cleared
        // again, leaving only the file behind; heard is cleared so tests see only their own
        // broadcasts.
        PlaylistManager.setCurrentPlaylist(playlist);
        handle(intent("SAVE"));
        PlaylistManager.setCurrentPlaylist(null);
        heard.clear();
    }

    @Test
    public void expandsFromStringArraysSavesAndLoadsItBack() {
        PlaylistManager.setCurrentPlaylist(playlist());
        handle(expandIntent());

        assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), heard);
        assertEquals(PlaylistStatus.SAVED, PlaylistManager.getStatus(app));
        assertTrue(app.getFileStreamPath(FILE).exists());
        assertEquals(EXPANDED, describe(PlaylistManager.getCurrentPlaylist()));

        PlaylistManager.setCurrentPlaylist(null);
        handle(intent("LOAD"));

        // Indexes 0 and 1 still hold the expand and save broadcasts.
        assertEquals("PLAYLIST_LOADED", heard.get(2));
        // After the load, the stored status is FRESH, replacing the SAVED left by the expansion.
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.getStatus(app));
        assertEquals(EXPANDED, describe(PlaylistManager.getCurrentPlaylist()));
    }

    @Test
    public void loadOfAStaleOrUnreadableFileLoadsNothing() throws Exception {
        save(playlist());
        // The file is then at least 20 ms old, past the 10 ms limit given below, so this load
        // reports STALE.
        Thread.sleep(20);
        handle(intent("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 10L));
        try (FileOutputStream out = app.openFileOutput("broken.json", Context.MODE_PRIVATE)) {
            // JSON cut off after its first key, so reading it fails with ERROR_LOADING rather than
            // NOT_FOUND.
            out.write("{\"timestamp\": ".getBytes());
        }
        handle(intent("LOAD").putExtra(EXTRA + "FILENAME", "broken.json"));

        assertEquals(List.of("PLAYLIST_NOT_LOADED:STALE", "PLAYLIST_NOT_LOADED:ERROR_LOADING"), heard);
        assertNull(PlaylistManager.getCurrentPlaylist());

        // The app's own load intent sets no age limit, so the same file loads.
        handle(PlaylistManager.createLoadIntent(app, FILE));
        // Index 2 because the two failures above are still recorded.
        assertEquals("PLAYLIST_LOADED", heard.get(2));
        assertEquals(describe(playlist()), describe(PlaylistManager.getCurrentPlaylist()));
    }

    @Test
    public void loadOfAMissingFileIsNotFound() {
        // Nothing has been saved in this test, so FILE is missing.
        handle(intent("LOAD"));

        assertEquals(List.of("PLAYLIST_NOT_LOADED:NOT_FOUND"), heard);
        assertEquals(PlaylistStatus.NOT_FOUND, PlaylistManager.getStatus(app));
    }

    @Test
    public void saveWithoutACurrentPlaylistIsAnError() {
        // setUp cleared the current playlist, so there is nothing to write.
        handle(intent("SAVE"));

        assertEquals(List.of("ERROR:ERROR_SAVING"), heard);
        assertEquals(PlaylistStatus.ERROR_SAVING, PlaylistManager.getStatus(app));
        assertFalse(app.getFileStreamPath(FILE).exists());
    }

    @Test
    public void afterCancelALoadOrAnExpandEndsCancelledOnce() {
        save(playlist());
        // Sent through onStartCommand, the way a started service receives intents, rather than
        // straight to onHandleIntent like the jobs.
        service.onStartCommand(intent("CANCEL"), 0, 1);
        handle(intent("LOAD"));

        assertEquals(List.of("ERROR:CANCELLED_LOADING"), heard);
        assertEquals(PlaylistStatus.CANCELLED_LOADING, PlaylistManager.getStatus(app));
        assertNull(PlaylistManager.getCurrentPlaylist());

        heard.clear();
        PlaylistManager.setCurrentPlaylist(playlist());
        // The cancel still holds for the next job on the same service: the expansion also ends
        // cancelled, with a single broadcast.
        handle(expandIntent());
        assertEquals(List.of("ERROR:CANCELLED_EXPANDING"), heard);
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, PlaylistManager.getStatus(app));
    }

    @Test
    public void staticGettersReadTheStoredStatus() {
        // With no STATUS stored yet, the getter reports UNKNOWN.
        assertEquals(PlaylistStatus.UNKNOWN, PlaylistManager.getStatus(app));
        // The preferences file is named by PREFIX minus its last character.
        String prefs = PREFIX.substring(0, PREFIX.length() - 1);
        for (PlaylistStatus status : PlaylistStatus.values()) {
            // commit writes synchronously, so the getters read the new value in the same pass.
            app.getSharedPreferences(prefs, 0).edit().putString("STATUS", status.name()).commit();
            boolean expanding = status == PlaylistStatus.EXPANDING;

            assertEquals(status, PlaylistManager.getStatus(app));
            // isExpanding is true only for EXPANDING; isLoading is also true for LOADING;
            // isSavingOrExpanding is also true for SAVING.
            assertEquals(expanding, PlaylistManager.isExpanding(app));
            assertEquals(expanding || status == PlaylistStatus.LOADING, PlaylistManager.isLoading(app));
            assertEquals(expanding || status == PlaylistStatus.SAVING, PlaylistManager.isSavingOrExpanding(app));
        }
    }

    @Test
    public void shoutcastradioPlaylistManagerExpandsSavesAndLoadsBack() {
        ShoutcastradioPlaylistManager other =
                Robolectric.buildIntentService(ShoutcastradioPlaylistManager.class).create().get();
        ShoutcastradioPlaylistManager.setCurrentPlaylist(playlist());
        // The intent names only the action, with no component; it is handed straight to
        // onHandleIntent, so nothing has to resolve it.
        other.onHandleIntent(new Intent(ShoutcastradioPlaylistManager.ACTION_EXPAND)
                .putExtra(ShoutcastradioPlaylistManager.EXTRA_FILES_RES_ID, R.array.playlist_track_files)
                .putExtra(ShoutcastradioPlaylistManager.EXTRA_TITLES_RES_ID, R.array.playlist_track_titles)
                .putExtra(ShoutcastradioPlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.playlist_track_descriptions)
                .putExtra(ShoutcastradioPlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.playlist_track_types)
                .putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME, FILE)
                .putExtra(ShoutcastradioPlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true));
        // The expansion gives the same describe() text as PlaylistManager's, so this class reads
        // the same arrays into the same fields.
        assertEquals(EXPANDED, describe(ShoutcastradioPlaylistManager.getCurrentPlaylist()));
        ShoutcastradioPlaylistManager.setCurrentPlaylist(null);
        other.onHandleIntent(ShoutcastradioPlaylistManager.createLoadIntent(app, FILE));
        // A single idle delivers the broadcasts queued by both calls, in the order they were sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "PLAYLIST_LOADED"), heard);
        assertEquals(PlaylistStatus.FRESH, ShoutcastradioPlaylistManager.readStatus(app));
        assertEquals(EXPANDED, describe(ShoutcastradioPlaylistManager.getCurrentPlaylist()));
    }
}

/*
 * Drives the main list screen and two other station screens against a local test stream server.
 * Each test sets the first track's URL to a path on that server, taps row 0 through
 * LaunchActivity's helpers, and checks the dialog text or toast that the track lookup produces.
 * Setup launches the screen and settles it, so the playlist services have run before any tap.
 * Teardown destroys the screen unless a test already did, then closes the server.
 */
package com.tellera.radio.elsalvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import java.net.ServerSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private IcyStreamServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = new IcyStreamServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the playlist services the screen started, so the playlist exists and its status is
        // stored before a test reads or changes a track.
        LaunchActivity.settle();
    }

    @After
    public void stop() {
        // The cancel test destroys the screen itself, so this check avoids destroying the
        // controller a second time.
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
        server.close();
    }

    /** Points the first track at the test's stream, taps it and returns the dialog's text. */
    private String tapFirstTrackServedBy(String url) throws Exception {
        return tapFirstTrackServedBy(url, activity);
    }

    private static String tapFirstTrackServedBy(String url, StationActivity screen) throws Exception {
        // Changes the first track of the playlist that PlaylistManager currently holds, before the
        // row is tapped, so the lookup goes to the given URL.
        PlaylistManager.getCurrentPlaylist().tracks.get(0).url = url;
        Dialog dialog = LaunchActivity.tap(screen, 0);
        // No dialog means the lookup ended with a toast, or LaunchActivity.waitFor gave up after
        // its 200 polls; the empty string then fails any contains check.
        return dialog != null ? LaunchActivity.text(dialog.getWindow().getDecorView()) : "";
    }

    @Test
    public void listsTheExpandedPlaylist() {
        String[] titles = activity.getResources().getStringArray(R.array.playlist_track_titles);
        RecyclerView list = LaunchActivity.find(activity.getWindow().getDecorView(), RecyclerView.class);
        // One row per entry in the title array shows the playlist was expanded from the string
        // arrays; SAVED shows the expansion was also written out.
        assertEquals(titles.length, list.getAdapter().getItemCount());
        assertEquals(PlaylistStatus.SAVED, PlaylistManager.getStatus(activity));
    }

    @Test
    public void aTrackWithMetadataShowsItsInfo() throws Exception {
        String text = tapFirstTrackServedBy(server.url("/meta"));
        String title = activity.getResources().getStringArray(R.array.playlist_track_titles)[0];
        String description = activity.getResources().getStringArray(R.array.playlist_track_descriptions)[0];
        // text() writes one line per visible TextView, so joining with newlines checks both the
        // fields and their order: the title, then the strings expected from the /meta stream, then
        // the description.
        assertTrue(text, text.contains(String.join("\n", title, "Los Hermanos", "Radio Uno", "Cumbia", description)));
    }

    @Test
    public void otherScreensShowTheArtistBeforeTheTitleAndNoGenreForTheCover() throws Exception {
        String title = activity.getResources().getStringArray(R.array.playlist_track_titles)[0];
        String description = activity.getResources().getStringArray(R.array.playlist_track_descriptions)[0];
        ShoutcastradioActivity screen = Robolectric.buildActivity(ShoutcastradioActivity.class).setup().get();
        LaunchActivity.settle();
        String text = tapFirstTrackServedBy(server.url("/meta"), screen);
        // On this screen "La Cancion" appears as an extra line between "Los Hermanos" and "Radio
        // Uno".
        assertTrue(text, text.contains(String.join("\n", title, "Los Hermanos", "La Cancion", "Radio Uno", description)));
        Shoutcastradio_1581528830_2bca036316 withCover =
                Robolectric.buildActivity(Shoutcastradio_1581528830_2bca036316.class).setup().get();
        LaunchActivity.settle();
        text = tapFirstTrackServedBy(server.url("/meta"), withCover);
        // The screen with a cover shows those lines back to back, without "Cumbia" or "La Cancion"
        // between them.
        assertTrue(text, text.contains(String.join("\n", title, "Los Hermanos", "Radio Uno", description)));
    }

    @Test
    public void aTrackWithoutMetadataShowsBlankTrackFields() throws Exception {
        // Filling the dialog from /meta first gives the check its meaning: values from that lookup
        // must not remain once /plain answers without them.
        tapFirstTrackServedBy(server.url("/meta"));
        String text = tapFirstTrackServedBy(server.url("/plain"));
        assertTrue(text, !text.contains("Los Hermanos") && !text.contains("Radio Uno"));
        assertTrue(text, text.contains(activity.getResources().getStringArray(R.array.playlist_track_titles)[0]));
    }

    @Test
    public void cancellingTheProgressOrLeavingTheScreenDropsTheLookup() throws Exception {
        PlaylistManager.getCurrentPlaylist().tracks.get(0).url = server.url("/slow");
        // Cancelling the first progress dialog must drop its lookup; the second click starts
        // another lookup, which the destroy below must drop.
        LaunchActivity.click(activity, 0).cancel();
        Dialog progress = LaunchActivity.click(activity, 0);
        controller.destroy();
        Thread.sleep(2 * IcyStreamServer.SLOW_MILLIS); // the stream has answered by then
        // Delivers anything the lookups posted back; if either had reached the screen, a new
        // dialog or a toast would now be the latest.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anUnreachableTrackShowsTheToast() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port from the system; closing the socket right away leaves
        // that port with no listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        tapFirstTrackServedBy("http://127.0.0.1:" + closedPort + "/stream");
        assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        // The failure is also kept on the activity, not only shown as a toast.
        assertTrue(activity.trackInfoError != null);
    }
}

/*
 * Runs AsyncCallbacks.lookUp against the loopback IcyStreamServer and checks what reaches the
 * listener. A stream with icy metadata yields a filled TrackInfo, and a plain stream succeeds with
 * null info. A 404 and a refused connection each report their code through onError before a failed
 * onResult. One server serves the whole class: it is started once before the tests and stopped
 * once after them.
 */
package com.tellera.radio.elsalvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AsyncCallbacksTest {

    private static IcyStreamServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new IcyStreamServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Records what a lookup reports; the lookup ends with onResult. */
    private static final class Recorder implements AsyncCallbacks.PlayerListener {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Integer> codes = new ArrayList<>();
        AsyncResult result;

        @Override
        public void onResult(AsyncResult result) {
            this.result = result;
            // The latch opens only on onResult, so a waiting test sees every onError code that
            // came before it.
            done.countDown();
        }

        @Override
        public void onError(String message, int code) {
            codes.add(code);
        }
    }

    private static Recorder lookUp(String url) throws InterruptedException {
        Recorder recorder = new Recorder();
        AsyncCallbacks.lookUp(new AudioItem(url, "Track", "About it", "stream"), recorder);
        // Waits at most 20 seconds; a lookup that never calls onResult fails the test here rather
        // than hanging it.
        assertTrue("lookup ended", recorder.done.await(20, TimeUnit.SECONDS));
        return recorder;
    }

    @Test
    public void readsTheStreamsMetadataIntoTrackInfo() throws Exception {
        Recorder recorder = lookUp(server.url("/meta"));
        assertTrue(recorder.result.isSuccess());
        TrackInfo info = recorder.result.getTrackInfo();
        // Expected values follow IcyStreamServer's /meta answer: artist and title are the halves
        // of StreamTitle 'Los Hermanos - La Cancion'. Album comes from icy-name, genre from
        // icy-genre and comment from icy-description.
        assertEquals("Los Hermanos", info.artist);
        assertEquals("La Cancion", info.title);
        assertEquals("Radio Uno", info.album);
        assertEquals("Cumbia", info.genre);
        assertEquals("Hits all day", info.comment);
        // The server sends no year, so the field keeps its empty default.
        assertEquals("", info.year);
        assertTrue(recorder.codes.isEmpty());
    }

    @Test
    public void aStreamWithoutMetadataSucceedsWithoutTrackInfo() throws Exception {
        Recorder recorder = lookUp(server.url("/plain"));
        assertTrue(recorder.result.isSuccess());
        assertNull(recorder.result.getTrackInfo());
    }

    @Test
    public void failuresReportTheirCodeThenAFailedResult() throws Exception {
        Recorder status = lookUp(server.url("/missing"));
        assertEquals(List.of(AsyncCallbacks.ERROR_SERVER), status.codes);
        assertFalse(status.result.isSuccess());

        int closedPort;
        // Port 0 lets the system pick a free port. Closing the socket before the lookup leaves a
        // port nothing listens on, which gives the refused connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Recorder refused = lookUp("http://127.0.0.1:" + closedPort + "/stream");
        assertEquals(List.of(AsyncCallbacks.ERROR_CONNECTION), refused.codes);
        assertFalse(refused.result.isSuccess());
    }
}

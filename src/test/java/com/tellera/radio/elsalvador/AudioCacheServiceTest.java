/*
 * Drives AudioCacheService under Robolectric against a loopback HTTP server created for each test.
 * The helper IntentServices are not run by the framework: run() takes the next started intent,
 * checks its class and handles it on the test thread. Each test therefore fixes the order in which
 * queued work happens. A receiver records the last word of every AudioCache broadcast in events,
 * so tests assert exact sequences, and notificationShown checks the download notification. Each
 * test also gets a new LocalBroadcastManager, and AsyncTask work runs inline.
 */
package com.tellera.radio.elsalvador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** AudioCacheService with its helper services, downloading from a loopback server of its own. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of the extras the service reads, e.g. EXTRA + "FROM_URI" carries the URL to download.
     */
    private static final String EXTRA = "com.tellera.radio.elsalvador.extra.";
    /**
     * Every path is answered with these 30000 bytes, all set to 7 in setUp; the download test
     * compares the cached file with them.
     */
    private final byte[] audio = new byte[30000];
    private final List<String> events = new ArrayList<>();
    private Application app;
    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test, hence volatile. It stays null
     * when no request arrived, which the cancel test checks.
     */
    private volatile String accept;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh LocalBroadcastManager, free of earlier tests' receivers
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // AsyncTask background work runs at once on the calling thread. The results still go
        // through the main looper, which is why tests call idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Arrays.fill(audio, (byte) 7);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            accept = exchange.getRequestHeaders().getFirst("Accept");
            // Paths ending in .html are served as text/html and all others as audio/mpeg; the
            // refused-type test depends on this split.
            boolean page = exchange.getRequestURI().getPath().endsWith(".html");
            exchange.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : "audio/mpeg");
            exchange.sendResponseHeaders(200, audio.length);
            exchange.getResponseBody().write(audio);
            exchange.close();
        });
        server.start();
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The seven AudioCache broadcasts whose order the tests assert.
        for (String event : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "LOADED", "SAVED", "ERROR"}) {
            filter.addAction("com.tellera.radio.elsalvador.AudioCache.broadcast." + event);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the text after the last dot, e.g. "…AudioCache.broadcast.DOWNLOADED" is
                // stored as "DOWNLOADED".
                events.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A created service, reached as a bound client reaches it. */
    @SuppressWarnings("unchecked")
    private AudioCacheService service() {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        // onBind's LocalBinder hands back this same instance, so the test calls the service's
        // methods directly.
        return ((LocalBinder<AudioCacheService>) service.onBind(new Intent())).getService();
    }

    private void start(AudioCacheService service, String action, String extra, String value) {
        service.onStartCommand(new Intent("com.tellera.radio.elsalvador.AudioCache.action." + action).putExtra(EXTRA + extra, value), 0, 1);
        // Delivers the broadcasts and AsyncTask results the command queued on the main looper.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the next started service's work as its IntentService worker does, then delivers its broadcasts. */
    private void run(Class<? extends IntentService> type) {
        // Takes started services in queue order. Calls to run must match the order in which the
        // service started helpers, or the class check fails.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        IntentService service = Robolectric.buildService(type, intent).get();
        // onHandleIntent is protected, so it is called reflectively, on the test thread, as the
        // worker thread would call it.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
        idle();
    }

    private boolean notificationShown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.id.audio_download_notification) != null;
    }

    @Test
    public void downloadsIntoTheCacheThenFindsItCachedAndDeletesIt() throws Exception {
        AudioCacheService service = service();
        String song = url("/song.mp3");
        // The service broadcasts this "play" intent after an autoplay download ends, as the later
        // check shows.
        PendingIntent play = PendingIntent.getBroadcast(app, 0, new Intent("play"), PendingIntent.FLAG_IMMUTABLE);
        service.onStartCommand(new Intent("com.tellera.radio.elsalvador.AudioCache.action.DOWNLOAD").putExtra(EXTRA + "FROM_URI", song)
                .putExtra(EXTRA + "AUTOPLAY", true).putExtra(EXTRA + "AUTOPLAY_INTENT", play), 0, 1);
        // The notification appears as soon as the download is queued, before FileDownloader has
        // run.
        assertTrue(notificationShown());
        run(FileDownloader.class);
        assertEquals(Arrays.asList("DOWNLOADING", "DOWNLOADED"), events);
        assertEquals("audio/*", accept);
        File file = new File(service.getFilePath(song));
        // Cached files live in an "audio" folder under the app's cache directory.
        assertEquals(new File(app.getCacheDir(), "audio"), file.getParentFile());
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
        assertEquals(CacheItem.DownloadStatus.DOWNLOADED, service.getItem(song).status);
        assertEquals("play", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(notificationShown());

        start(service, "DOWNLOAD", "FROM_URI", song);
        // Index 2 follows DOWNLOADING and DOWNLOADED. A cached URL is answered with
        // ALREADY_IN_CACHE and starts no downloader.
        assertEquals("ALREADY_IN_CACHE", events.get(2));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(notificationShown());

        start(service, "DELETE", "FROM_URI", song);
        assertEquals("DELETED", events.get(3));
        assertFalse(file.exists());
        assertFalse(service.isCached(song));
    }

    @Test
    public void theLeastRecentlyUsedItemPastTheCacheSizeGoesWithItsFile() {
        AudioCacheService service = service();
        String song = url("/song.mp3");
        service.downloadFile(song);
        run(FileDownloader.class);
        File file = new File(service.getFilePath(song));
        // With song already an entry, adding getDefaultCacheSize more makes one too many. For a
        // size of N that is N + 1 entries, so song, the least recently used, is evicted.
        for (int i = 0; i < AudioCacheService.getDefaultCacheSize(); i++) {
            service.setItemStatus("http://host/" + i, CacheItem.DownloadStatus.READY);
        }
        assertFalse(service.hasEntry(song));
        assertFalse(file.exists());
        // The file is already gone before idle, but the DELETED broadcast is only delivered by it.
        idle();
        assertEquals("DELETED", events.get(events.size() - 1));
    }

    @Test
    public void refusedTypesEndInErrorAndOfflineNothingStarts() {
        AudioCacheService service = service();
        String page = url("/page.html");
        // downloadFile accepts the URL; the refusal of the html type happens in the downloader and
        // ends in ERROR with no file.
        assertTrue(service.downloadFile(page));
        run(FileDownloader.class);
        assertEquals(Arrays.asList("DOWNLOADING", "ERROR"), events);
        assertEquals(CacheItem.DownloadStatus.ERROR, service.getItem(page).status);
        assertFalse(new File(service.getFilePath(page)).exists());
        assertFalse(notificationShown());

        // With no active network, downloadFile returns false, and neither a downloader nor a
        // notification starts.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(service.downloadFile(url("/song.mp3")));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(notificationShown());
    }

    @Test
    public void cancellingAQueuedDownloadEndsItCancelled() {
        AudioCacheService service = service();
        String song = url("/song.mp3");
        service.downloadFile(song);
        // Both intents are queued in the order download, then cancel.
        service.cancelDownload(song);
        Intent download = shadowOf(app).getNextStartedService();
        Intent cancel = shadowOf(app).getNextStartedService();
        // The CANCEL arrives while the download waits in the downloader's queue
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class).create();
        // The CANCEL goes through onStartCommand, as its arrival would. The queued download is
        // then handled and ends CANCELLED without any HTTP request, so accept stays null.
        downloader.get().onStartCommand(cancel, 0, 2);
        downloader.get().onHandleIntent(download);
        idle();
        downloader.destroy();
        assertEquals(CacheItem.DownloadStatus.CANCELLED, service.getItem(song).status);
        assertNull(accept);
        assertFalse(notificationShown());
    }

    @Test
    public void savedCacheLoadsBackInANewService() {
        AudioCacheService first = service();
        first.setItemComplete("http://host/a.mp3", true);
        first.setItemStatus("http://host/a.mp3", CacheItem.DownloadStatus.DOWNLOADED);
        start(first, "SAVE_CACHE", "FILENAME", "saved");
        run(AudioCacheSaver.class);
        assertEquals(Arrays.asList("SAVED"), events);
        // Clears what is registered under "saved", so the second service must read the file.
        AudioCacheService.registerCacheMap("saved", null); // as in a new process

        AudioCacheService second = service();
        start(second, "LOAD_CACHE", "FILENAME", "saved");
        run(AudioCacheLoader.class);
        // A second LOAD_CACHE for the same file starts another loader rather than being skipped.
        start(second, "LOAD_CACHE", "FILENAME", "saved"); // a second request loads it again
        run(AudioCacheLoader.class);
        // Makes the loaded "saved" map the current one, which the checks below read.
        second.setCurrentFile("saved");
        assertTrue(second.isCached("http://host/a.mp3"));
        assertEquals(CacheItem.DownloadStatus.DOWNLOADED, second.getItem("http://host/a.mp3").status);
    }

    @Test
    public void aChangeMadeWhileSavingIsSavedNextTime() throws Exception {
        AudioCacheService service = service();
        start(service, "SAVE_CACHE", "FILENAME", "saved");
        Intent save = shadowOf(app).getNextStartedService();
        // The save runs now, but its reply waits on the main looper until idle() below, after the
        // change.
        Robolectric.buildService(AudioCacheSaver.class, save).get().onHandleIntent(save);
        Thread.sleep(5);
        service.setItemComplete("http://host/a.mp3", true);
        service.setItemStatus("http://host/a.mp3", CacheItem.DownloadStatus.DOWNLOADED);
        idle(); // the saver's reply arrives after the change
        // With ONLY_IF_CHANGED set, this save still writes, because the change came after the
        // first save. The file read below proves it.
        service.onStartCommand(new Intent("com.tellera.radio.elsalvador.AudioCache.action.SAVE_CACHE")
                .putExtra(EXTRA + "FILENAME", "saved").putExtra(EXTRA + "ONLY_IF_CHANGED", true), 0, 2);
        run(AudioCacheSaver.class);
        assertTrue(AudioCacheMap.readFrom(app.getFileStreamPath("saved")).isCached("http://host/a.mp3"));
    }

    @Test
    public void anotherFilesDownloadEndingKeepsTheNotificationOfOneRunningHere() {
        AudioCacheService service = service();
        String other = "http://host/b.mp3";
        service.setItemStatus(other, CacheItem.DownloadStatus.READY);
        service.downloadFile(url("/song.mp3"));
        for (String event : new String[] {"DOWNLOADING", "DOWNLOADED"}) {
            // Broadcasts as FileDownloader would for another cache file's download. Its ending
            // must not take down the notification while this service's own download is still
            // queued.
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.tellera.radio.elsalvador.FileDownloader.broadcast." + event)
                    .putExtra(EXTRA + "FROM_URI", other).putExtra(EXTRA + "AUDIO_CACHE_FILENAME", "other"));
        }
        idle();
        assertTrue(notificationShown());
        run(FileDownloader.class);
        assertFalse(notificationShown());
    }

    @Test
    public void aDeleteEndingAfterTheServiceIsDestroyedIsDropped() {
        AudioCacheService service = service();
        String song = url("/song.mp3");
        service.downloadFile(song);
        run(FileDownloader.class);
        File file = new File(service.getFilePath(song));
        // The deletion's file work has run inline; its result, delivered after onDestroy by
        // idle(), is dropped.
        assertTrue(service.deleteCachedFile(song));
        service.onDestroy();
        idle();
        assertFalse(file.exists());
    }

    @Test
    public void downloadFinishedAfterASwitchIsRecordedInTheOldFile() {
        AudioCacheService service = service();
        String song = url("/song.mp3");
        // Switching the current file starts an AudioCacheLoader for it, which run() handles next.
        service.setCurrentFile("old");
        run(AudioCacheLoader.class);
        service.downloadFile(song);
        // Switches to "new" while the download is still queued.
        service.setCurrentFile("new");
        run(FileDownloader.class);
        run(AudioCacheSaver.class);
        run(AudioCacheLoader.class);
        // The finished download is not an entry of the "new" map. AudioCacheUpdater then records
        // it in "old", and a later service loading "old" finds it cached with its file present.
        assertFalse(service.hasEntry(song));
        run(AudioCacheUpdater.class);
        assertEquals("DOWNLOADED", events.get(events.size() - 1));
        assertFalse(notificationShown());
        run(AudioCacheSaver.class); // the last download's end saves the changed current file

        AudioCacheService.registerCacheMap("old", null);
        AudioCacheService later = service();
        later.setCurrentFile("old");
        run(AudioCacheLoader.class);
        assertTrue(later.isCached(song));
        assertTrue(new File(later.getFilePath(song)).isFile());
    }

    @Test
    public void theFirstFileSetKeepsWhatWasDownloadedBefore() throws Exception {
        AudioCacheService service = service();
        String song = url("/song.mp3");
        service.downloadFile(song);
        run(FileDownloader.class);
        service.setCurrentFile("cacheA.json");
        // cacheA.json does not exist yet, so nothing is loaded, and the item downloaded before the
        // switch keeps its DOWNLOADED status.
        run(AudioCacheLoader.class); // not found: the file does not exist yet
        assertEquals(CacheItem.DownloadStatus.DOWNLOADED, service.getItem(song).status);
        // With FILENAME empty, the save lands in the current file cacheA.json, as the read below
        // checks.
        start(service, "SAVE_CACHE", "FILENAME", "");
        run(AudioCacheSaver.class);
        AudioCacheMap saved = AudioCacheMap.readFrom(app.getFileStreamPath("cacheA.json"));
        assertEquals(CacheItem.DownloadStatus.DOWNLOADED, saved.getStatus(song));
    }

    @Test
    public void mergeAndDeleteTakesInAnotherFileAndFlagsItNotFound() throws Exception {
        // A map of the default size, with k1 marked downloaded, written to "other" for the merge.
        AudioCacheMap other = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        other.setDownloaded("k1", true);
        other.writeTo(app.getFileStreamPath("other"));
        AudioCacheService service = service();
        service.setCurrentFile("current");
        run(AudioCacheLoader.class);
        service.setItemComplete("k2", true);
        assertFalse(service.isCached("k1"));

        // Starts a loader that merges "other" into the current map and deletes the file. After it,
        // both k1 and k2 are cached, and a second call, with the file gone, starts nothing.
        service.mergeAndDelete("other");
        run(AudioCacheLoader.class);
        assertTrue(service.isCached("k1"));
        assertTrue(service.isCached("k2"));
        assertFalse(app.getFileStreamPath("other").exists());
        service.mergeAndDelete("other");
        assertNull(shadowOf(app).getNextStartedService());
    }
}

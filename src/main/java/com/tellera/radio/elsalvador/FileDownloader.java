/*
 * Cancellation works through cancelTimes. onStartCommand records a CANCEL as soon as it arrives,
 * while onHandleIntent works through the queue on one worker thread. A download is therefore
 * stopped before it starts or between reads. Failures in connecting, status, content type, reading
 * or renaming all end in ERROR with the .part file removed. The connection is disconnected on
 * every path.
 */
package com.tellera.radio.elsalvador;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request at a time, sending ACCEPT_HEADER and
 * refusing the UNACCEPTABLE_MIME_TYPES. The body goes to TO_PATH.part and is renamed once whole.
 * Each broadcast (DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED, ERROR) carries the request's extras.
 */
public class FileDownloader extends IntentService {
    private static final String CANCEL = "com.tellera.radio.elsalvador.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.tellera.radio.elsalvador.FileDownloader.broadcast.";
    private static final String EXTRA = "com.tellera.radio.elsalvador.extra.";
    /** The TIMESTAMP of the last CANCEL by URI: it stops the downloads of that URI asked for no later. */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    /** A CANCEL is noted on arrival, so it reaches the downloads queued or running before it. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A CANCEL without TIMESTAMP records 0, which stops only requests stamped 0 or earlier. A
        // later CANCEL for the same URI replaces the recorded time.
        if (intent != null && CANCEL.equals(intent.getAction())) {
            cancelTimes.put(intent.getStringExtra(EXTRA + "FROM_URI"), intent.getLongExtra(EXTRA + "TIMESTAMP", 0L));
        }
        // super still queues the CANCEL intent; onHandleIntent then sees it and returns.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || CANCEL.equals(intent.getAction())) {
            return;
        }
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        long requested = intent.getLongExtra(EXTRA + "TIMESTAMP", 0L);
        File target = new File(intent.getStringExtra(EXTRA + "TO_PATH"));
        File part = new File(target.getPath() + ".part");
        // Checked before DOWNLOADING goes out, so a request cancelled while queued reports only
        // CANCELLED.
        if (isCancelled(fromUri, requested)) {
            send(reply("CANCELLED", intent));
            return;
        }
        send(reply("DOWNLOADING", intent));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 fails; for example, 404 / 100 is 4, which throws and
            // reports ERROR.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + fromUri);
            }
            String type = connection.getContentType();
            // Parameters and case are dropped, so "Audio/MPEG; charset=x" is compared as
            // "audio/mpeg".
            String mime = type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.ROOT);
            ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (refused != null && refused.contains(mime)) {
                throw new IOException("Refused type " + mime + " for " + fromUri);
            }
            // getContentLength gives -1 when the length is unknown, which turns off percentages
            // below.
            long total = connection.getContentLength();
            boolean cancelled;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = -1;
                int count;
                // PROGRESS goes out at each new percent, or each read while the length is unknown
                while (!(cancelled = isCancelled(fromUri, requested)) && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    // Long arithmetic keeps done * 100 from overflowing. For example, with total
                    // 1,000,000, a done of 16,384 gives 1, so PROGRESS goes out once as the value
                    // moves from 0 to 1.
                    int now = total > 0 ? (int) (done * 100 / total) : -1;
                    if (now != percent || total <= 0) {
                        percent = now;
                        send(reply("PROGRESS", intent).putExtra(EXTRA + "PROGRESS_BYTES", done)
                                .putExtra(EXTRA + "TOTAL_BYTES", Math.max(total, 0L)));
                    }
                }
            }
            // The streams are already closed here. A cancel seen by the loop condition leaves
            // whatever was written before it, which is deleted.
            if (cancelled) {
                part.delete();
                send(reply("CANCELLED", intent));
            } else if (part.renameTo(target)) {
                send(reply("DOWNLOADED", intent));
            } else {
                throw new IOException("Unable to write " + target);
            }
        } catch (IOException e) {
            part.delete();
            send(reply("ERROR", intent).putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean isCancelled(String fromUri, long requested) {
        Long cancelled = cancelTimes.get(fromUri);
        // The comparison uses >=, so a cancel stamped the same millisecond as the request stops
        // it. A request stamped 1001 still runs after a cancel stamped 1000.
        return cancelled != null && cancelled >= requested;
    }

    private static Intent reply(String event, Intent request) {
        // Every reply carries all of the request's extras, so receivers can tell downloads apart
        // by FROM_URI or TO_PATH.
        return new Intent(BROADCAST + event).addCategory(Intent.CATEGORY_DEFAULT).putExtras(request);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}

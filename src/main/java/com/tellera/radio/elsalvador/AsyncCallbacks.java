package com.tellera.radio.elsalvador;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The track info lookup of the station screens. It asks a Shoutcast / Icecast stream for its
 * metadata off the UI thread and reports to a PlayerListener on that thread.
 */
public final class AsyncCallbacks {

    /** Could not connect, or reading the stream failed. */
    public static final int ERROR_CONNECTION = -1;
    /** The lookup was cancelled. */
    public static final int ERROR_CANCELLED = -2;
    /** The server answered with an error status, or sent no stream. */
    public static final int ERROR_SERVER = -3;

    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    private AsyncCallbacks() {
    }

    /** Hears how a track info lookup ended. Both methods run on the lookup thread. */
    public interface PlayerListener {
        /** The lookup's result; a failed result follows onError. A cancelled lookup has none. */
        void onResult(AsyncResult result);

        void onError(String message, int code);
    }

    /** Starts the lookup of one item's track info on a thread of its own. */
    public static TrackInfoLookup lookUp(AudioItem item, PlayerListener listener) {
        TrackInfoLookup lookup = new TrackInfoLookup(item, listener);
        new Thread(lookup, "track-info").start();
        return lookup;
    }

    /** One running lookup: an HTTP GET of the item's url that asks for Icy metadata. */
    public static final class TrackInfoLookup implements Runnable {
        private final AudioItem item;
        private final PlayerListener listener;
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        TrackInfoLookup(AudioItem item, PlayerListener listener) {
            this.item = item;
            this.listener = listener;
        }

        /** Stops the lookup: the listener hears -2 and no result. */
        public void cancel() {
            cancelled = true;
            HttpURLConnection open = connection;
            if (open != null) {
                open.disconnect();
            }
        }

        @Override
        public void run() {
            int code;
            String message;
            try {
                TrackInfo trackInfo = read();
                if (!cancelled) {
                    listener.onResult(new AsyncResult(true, trackInfo));
                    return;
                }
                code = ERROR_CANCELLED;
                message = "cancelled";
            } catch (ServerException e) {
                code = ERROR_SERVER;
                message = e.getMessage();
            } catch (IOException | RuntimeException e) {
                code = cancelled ? ERROR_CANCELLED : ERROR_CONNECTION;
                message = String.valueOf(e.getMessage());
            } finally {
                HttpURLConnection open = connection;
                if (open != null) {
                    open.disconnect();
                }
            }
            listener.onError(message, code);
            if (code != ERROR_CANCELLED) {
                listener.onResult(new AsyncResult(false, null));
            }
        }

        private TrackInfo read() throws IOException {
            HttpURLConnection http = (HttpURLConnection) new URL(item.url).openConnection();
            connection = http;
            http.setRequestProperty("Icy-MetaData", "1");
            http.setConnectTimeout(15000);
            http.setReadTimeout(15000);
            int status = http.getResponseCode();
            if (status >= 300) {
                throw new ServerException("server answered " + status);
            }
            String type = http.getContentType();
            if (type == null || !(type.startsWith("audio/") || type.startsWith("application/ogg"))) {
                throw new ServerException("no stream: " + type);
            }
            String metaInt = http.getHeaderField("icy-metaint");
            String name = http.getHeaderField("icy-name");
            String genre = http.getHeaderField("icy-genre");
            String description = http.getHeaderField("icy-description");
            if (metaInt == null && name == null && genre == null && description == null) {
                return null;
            }
            TrackInfo info = new TrackInfo();
            info.album = name == null ? "" : name;
            info.genre = genre == null ? "" : genre;
            info.comment = description == null ? "" : description;
            if (metaInt != null) {
                try (InputStream in = http.getInputStream()) {
                    String title = streamTitle(in, Integer.parseInt(metaInt.trim()));
                    int dash = title.indexOf(" - ");
                    if (dash >= 0) {
                        info.artist = title.substring(0, dash);
                        info.title = title.substring(dash + 3);
                    } else {
                        info.title = title;
                    }
                }
            }
            return info;
        }

        /** Skips the first audio block and returns the StreamTitle of the metadata block after it. */
        private String streamTitle(InputStream in, int metaInt) throws IOException {
            for (long left = metaInt; left > 0; ) {
                long skipped = in.skip(left);
                if (skipped <= 0) {
                    if (in.read() < 0) {
                        throw new IOException("stream ended before its metadata");
                    }
                    skipped = 1;
                }
                left -= skipped;
            }
            int blocks = in.read();
            if (blocks < 0) {
                throw new IOException("stream ended before its metadata");
            }
            byte[] block = new byte[blocks * 16];
            int filled = 0;
            while (filled < block.length) {
                int n = in.read(block, filled, block.length - filled);
                if (n < 0) {
                    throw new IOException("stream ended inside its metadata");
                }
                filled += n;
            }
            Matcher matcher = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
            return matcher.find() ? matcher.group(1) : "";
        }
    }

    private static final class ServerException extends IOException {
        ServerException(String message) {
            super(message);
        }
    }
}

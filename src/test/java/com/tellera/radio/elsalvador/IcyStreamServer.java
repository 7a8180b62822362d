/*
 * Answers on a free loopback port like a Shoutcast or Icecast stream, for AsyncCallbacksTest.
 * /meta sends station headers, and only when the request carries Icy-MetaData: 1 does it announce
 * icy-metaint. Its body is META_INT audio bytes, one metadata block, then META_INT more bytes.
 * /slow gives the same answer after SLOW_MILLIS, /plain sends 256 bytes of audio with no icy
 * headers, and /missing sends a 404 with no body.
 */
package com.tellera.radio.elsalvador;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A loopback server that answers like a Shoutcast / Icecast stream, for the tests. */
final class IcyStreamServer implements AutoCloseable {
    static final int META_INT = 64;
    static final int SLOW_MILLIS = 500;

    private final HttpServer server;

    IcyStreamServer() throws IOException {
        // Port 0 takes a free port; url() reads the port that was bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A stream with metadata: icy headers, then META_INT bytes of audio and a metadata block.
        HttpHandler meta = exchange -> {
            boolean asked = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            exchange.getResponseHeaders().add("icy-name", "Radio Uno");
            exchange.getResponseHeaders().add("icy-genre", "Cumbia");
            exchange.getResponseHeaders().add("icy-description", "Hits all day");
            if (asked) {
                exchange.getResponseHeaders().add("icy-metaint", String.valueOf(META_INT));
            }
            byte[] text = "StreamTitle='Los Hermanos - La Cancion';".getBytes(StandardCharsets.UTF_8);
            // Metadata length in 16-byte units, rounded up. The 40-byte StreamTitle text gives (40
            // + 15) / 16 = 3 blocks, 48 bytes with zero padding.
            int blocks = (text.length + 15) / 16;
            // 64 audio bytes, 1 length byte, 48 metadata bytes and 64 more audio bytes: 177 in
            // all. The body is the same whether or not metadata was asked for.
            byte[] body = new byte[META_INT + 1 + blocks * 16 + META_INT];
            // The length byte sits right after the first META_INT audio bytes, where an icy reader
            // looks for it.
            body[META_INT] = (byte) blocks;
            System.arraycopy(text, 0, body, META_INT + 1, text.length);
            send(exchange, 200, body);
        };
        server.createContext("/meta", meta);
        // The same stream, answering only after SLOW_MILLIS
        server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(SLOW_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            meta.handle(exchange);
        });
        server.createContext("/plain", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            send(exchange, 200, new byte[256]);
        });
        server.createContext("/missing", exchange -> send(exchange, 404, new byte[0]));
        server.start();
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, int status, byte[] body)
            throws IOException {
        // For HttpServer, a length of -1 means no body at all, while 0 would mean a chunked one.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

/*
 * Serves test bytes over HTTP on a free port, picked by binding port 0, and records every path
 * asked for. Tests fill files and held, then hand url(path) to the code under test. Counting a
 * held path's latch down lets its body finish. Each request runs on its own pooled thread, so one
 * held response does not stall others. close releases every latch before stopping, so no handler
 * thread stays blocked.
 */
package com.raltero.mp3.music.downloader;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/** An HTTP server on 127.0.0.1: a path answers its bytes, 404 when it has none; a held path stops halfway until let go;
 * asked keeps the paths requested. */
final class TestServer implements AutoCloseable {

    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    final Set<String> asked = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path);
            byte[] body = files.get(path);
            if (body == null) {
                // A length of -1 sends no body; the client sees a plain 404.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Content-Length is the full size even while held, so a client knows the total early;
            // a 10-byte body sends 5 bytes, waits on any latch, then sends the other 5.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, body.length / 2);
                out.flush();
                CountDownLatch latch = held.get(path);
                if (latch != null) {
                    latch.await();
                }
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (InterruptedException | IOException e) {
                // An interrupt or a client that hung up ends the exchange, leaving the body short.
                exchange.close();
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        held.values().forEach(CountDownLatch::countDown);
        server.stop(0);
    }
}

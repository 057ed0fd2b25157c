package com.km.faceholdlevitation.gallery;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * The gallery tests' own HTTP server on 127.0.0.1 (port 0): answers the files put into {@link #files}
 * by path and records each request. {@link #redirectFixedHosts()} (once per JVM) sends the fixed hosts
 * the app names (backgrounds, Flickr search and photos) to the newest server over plain HTTP; every
 * other URL keeps the JDK's own handlers.
 */
class LoopbackServer implements AutoCloseable {

    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    /** JVM-wide (a system property), as the handler factory outlives each Robolectric sandbox. */
    private static final String PORT = "gallery.test.redirectPort";

    LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
    }

    static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void redirectFixedHosts() throws IOException {
        if (System.getProperty(PORT) != null) return;
        System.setProperty(PORT, "0");
        final URL http = new URL("http://127.0.0.1/");
        final URL https = new URL("https://127.0.0.1/");
        URL.setURLStreamHandlerFactory(protocol -> {
            if (!protocol.equals("http") && !protocol.equals("https")) return null;
            final URL base = protocol.equals("http") ? http : https;
            return new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return openConnection(u, null);
                }

                @Override
                protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
                    URL target = u.getHost().matches("backgrounds\\.example|api\\.flickr\\.com|farm\\d+\\.staticflickr\\.com")
                            ? new URL(http, "http://127.0.0.1:" + System.getProperty(PORT) + u.getFile())
                            : new URL(base, u.toString());
                    return proxy == null ? target.openConnection() : target.openConnection(proxy);
                }

                @Override
                protected int getDefaultPort() {
                    return base.getDefaultPort();
                }
            };
        });
    }

    /** Lets the main looper run until the condition holds (background tasks run on real threads). */
    static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 1000) throw new AssertionError("timed out");
            Thread.sleep(20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

/*
 * Helpers shared by the gallery tests: png makes a small solid-colour image, and
 * redirectFixedHosts reroutes chosen hosts to a loopback server. The redirect uses
 * URL.setURLStreamHandlerFactory, which the JVM accepts only once per process. So the factory is
 * installed on the first call only, and later calls just change the BASE property it reads on each
 * connection. That lets every test point the same factory at its own server.
 */
package com.km.faceholdlevitation.gallery;

import com.km.faceholdlevitation.AppTestSupport.LoopbackServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.imageio.ImageIO;

/**
 * The gallery tests' own pieces: {@link #redirectFixedHosts} sends the fixed hosts the app names
 * (backgrounds, Flickr search and photos) to the given loopback server over plain HTTP; every other URL
 * keeps the JDK's own handlers.
 */
final class GalleryTestSupport {
    /** JVM-wide (a system property), as the handler factory outlives each Robolectric sandbox. */
    private static final String BASE = "gallery.test.redirectBase";

    private GalleryTestSupport() {
    }

    static byte[] png(int rgb) throws IOException {
        // 8x8 pixels of one colour, enough for a decodable, non-empty image file.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void redirectFixedHosts(LoopbackServer server) throws IOException {
        // installed is read before BASE is overwritten. A property that is already set means an
        // earlier call registered the factory, and a second registration would throw.
        boolean installed = System.getProperty(BASE) != null;
        System.setProperty(BASE, server.url(""));
        if (installed) return;
        // These URLs are created before the factory is set, so they carry the JDK's default http
        // and https handlers. new URL(context, spec) reuses the context's handler when the
        // protocols match, so the connections opened below never re-enter this factory.
        final URL http = new URL("http://127.0.0.1/");
        final URL https = new URL("https://127.0.0.1/");
        URL.setURLStreamHandlerFactory(protocol -> {
            // Returning null for other protocols lets the JVM use its default handler for them.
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
                            ? new URL(http, System.getProperty(BASE) + u.getFile())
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
}

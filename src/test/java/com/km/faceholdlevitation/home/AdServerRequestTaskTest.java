package com.km.faceholdlevitation.home;

import static com.km.faceholdlevitation.home.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.km.faceholdlevitation.utils.AdServerRequestTask;
import com.km.settings.CutSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The splash screen's ad server request: the JSON answer becomes CutSettings, anything else null. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class AdServerRequestTaskTest {

    private HttpServer server;
    private String base;

    private void answer(String path, final int code, String body) {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answer("/launch", 200, "{\"enabled\":true,\"count\":3,\"limit\":5,\"offset\":1}");
        answer("/error", 500, "{\"enabled\":true,\"count\":3,\"limit\":5,\"offset\":1}");
        answer("/html", 200, "<html>busy</html>");
        answer("/partial", 200, "{\"enabled\":true}");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private CutSettings request(String url) throws Exception {
        final CutSettings[] result = new CutSettings[1];
        final boolean[] answered = new boolean[1];
        new AdServerRequestTask(RuntimeEnvironment.getApplication(), new AdServerRequestTask.AdLoadListener() {
            @Override
            public void onAdResponse(CutSettings cutSettings) {
                result[0] = cutSettings;
                answered[0] = true;
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        waitFor("answer from " + url, () -> answered[0]);
        return result[0];
    }

    @Test
    public void answerBecomesCutSettings() throws Exception {
        CutSettings settings = request(base + "/launch");
        assertTrue(settings.isEnabled());
        assertEquals(3, settings.getCount());
        assertEquals(5, settings.getLimit());
        assertEquals(1, settings.getOffset());
    }

    @Test
    public void anyFailureGivesNull() throws Exception {
        HttpServer closed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String refused = "http://127.0.0.1:" + closed.getAddress().getPort() + "/launch";
        closed.stop(0);
        for (String url : new String[]{base + "/error", base + "/html", base + "/partial", refused}) {
            assertNull(url, request(url));
        }
    }
}

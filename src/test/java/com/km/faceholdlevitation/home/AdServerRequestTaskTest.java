/*
 * Runs AdServerRequestTask against a LoopbackServer with three canned answers, plus one port where
 * nothing listens. request starts the task on the thread pool and waits with waitFor until the
 * listener fires. One-element arrays let the anonymous listener hand its result to the test
 * thread. answered is needed besides result because null is the expected outcome for the failure
 * cases.
 */
package com.km.faceholdlevitation.home;

import static com.km.faceholdlevitation.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.km.faceholdlevitation.AppTestSupport.LoopbackServer;
import com.km.faceholdlevitation.utils.AdServerRequestTask;
import com.km.settings.CutSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The splash screen's ad server request: the JSON answer becomes CutSettings, anything else null. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class AdServerRequestTaskTest {

    private LoopbackServer server;
    private String base;

    private void answer(String path, int code, String body) {
        server.serve(path, code, body.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void startServer() throws IOException {
        server = new LoopbackServer();
        // These four fields should come through as CutSettings' enabled, count, limit and offset.
        answer("/launch", 200, "{\"enabled\":true,\"count\":3,\"limit\":5,\"offset\":1}");
        // The same valid JSON with status 500, so the failure can come only from the status.
        answer("/error", 500, "{\"enabled\":true,\"count\":3,\"limit\":5,\"offset\":1}");
        // A 200 answer whose body is not JSON.
        answer("/html", 200, "<html>busy</html>");
        base = server.url("");
    }

    @After
    public void stopServer() {
        server.close();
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
        waitFor(() -> answered[0]);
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
        LoopbackServer closed = new LoopbackServer();
        // The URL is taken while the server is open, and the server is then closed so a connection
        // to that port is refused.
        String refused = closed.url("/launch");
        closed.close();
        for (String url : new String[]{base + "/error", base + "/html", refused}) {
            // The URL is the assertion message, naming which case failed.
            assertNull(url, request(url));
        }
    }
}

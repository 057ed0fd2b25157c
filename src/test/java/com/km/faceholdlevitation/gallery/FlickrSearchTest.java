/*
 * Drives the Flickr search screen against a LoopbackServer that the fixed Flickr hosts are
 * redirected to, so every request the screen sends lands in server.requests and gets a canned
 * answer. setUp installs the redirect and serves both the search answer and one photo before it
 * creates the activity. Each test then clicks, waits with waitFor for the answer to reach the
 * screen, and reads the result intent through Robolectric's shadow.
 */
package com.km.faceholdlevitation.gallery;

import static com.km.faceholdlevitation.AppTestSupport.layOut;
import static com.km.faceholdlevitation.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.km.faceholdlevitation.AppTestSupport.LoopbackServer;
import com.km.faceholdlevitation.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A top term or a typed word searches Flickr (served on loopback); a pick returns the saved photo. */
@RunWith(RobolectricTestRunner.class)
public class FlickrSearchTest {

    private LoopbackServer server;
    private FlickerSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        GalleryTestSupport.redirectFixedHosts(server);
        // The search answer has two photos, both on server 77. Only photo 12 (secret s2) has an
        // image served below.
        server.serve("/services/rest/", ("{\"photos\": {\"photo\": ["
                + "{\"id\": \"11\", \"owner\": \"ann\", \"secret\": \"s1\", \"server\": \"77\", \"farm\": \"1\", \"title\": \"Beach one\"},"
                + "{\"id\": \"12\", \"owner\": \"bob\", \"secret\": \"s2\", \"server\": \"77\", \"farm\": \"2\", \"title\": \"Beach two\"}]}}").getBytes());
        // This is the image of photo 12, the second grid entry, which the first test picks.
        server.serve("/77/12_s2_c.jpg", GalleryTestSupport.png(0xFFAA00));
        activity = Robolectric.setupActivity(FlickerSearchActivity.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Lays the grid out at 1080x1920 on each call so its item views exist. Without a layout pass,
     * getChildAt finds no children.
     */
    private RecyclerView results() {
        RecyclerView grid = activity.findViewById(R.id.list);
        layOut(grid, 1080, 1920);
        return grid;
    }

    @Test
    public void topTermSearchShowsResultsAndPickReturnsTheSavedPhoto() throws Exception {
        // btn_bg3 is expected to search for "Beach", which the request check below confirms.
        activity.findViewById(R.id.btn_bg3).performClick();
        // waitFor polls until the answer has produced an adapter on the grid.
        waitFor(() -> results().getAdapter() != null);

        assertTrue(server.requests.get(0).contains("text=Beach&"));
        RecyclerView grid = results();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.textWarn).getVisibility());

        // Child 1 is photo 12, the only photo whose image the server can return.
        grid.getChildAt(1).findViewById(R.id.iv_photo).performClick();
        waitFor(() -> activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        // The pick is saved as fbsource.jpg in external storage. A non-zero length shows that the
        // served PNG bytes were written.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "fbsource.jpg").getPath(), path);
        assertTrue(new File(path).length() > 0);
        // The licence extra is the photo page built from owner "bob" and id "12".
        assertEquals("https://www.flickr.com/photos/bob/12/",
                shadowOf(activity).getResultIntent().getStringExtra("licence"));
    }

    @Test
    public void typedSearchNeedsAWordAndTellsWhenNothingIsFound() throws Exception {
        EditText input = activity.findViewById(R.id.edittext_search);
        shadowOf(activity).setCurrentFocus(input);  // the user is typing in the search field
        // Spaces alone must be rejected with a toast, and nothing may reach the server.
        input.setText("   ");
        activity.findViewById(R.id.imageview_search).performClick();
        assertEquals("Enter a word to search for.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
        // Replaces the search answer with an empty photo list for the next request.
        server.serve("/services/rest/", "{\"photos\": {\"photo\": []}}".getBytes());
        input.setText("zebra crossing");
        activity.findViewById(R.id.imageview_search).performClick();
        // A visible textWarn2 is the no-results signal this test waits for.
        waitFor(() -> activity.findViewById(R.id.textWarn2).getVisibility() == View.VISIBLE);

        // The space in the typed words arrives form-encoded as "+". Index 0 is this search because
        // the blank one sent nothing.
        assertTrue(server.requests.get(0).contains("text=zebra+crossing&"));
        assertEquals(0, results().getAdapter().getItemCount());
    }
}

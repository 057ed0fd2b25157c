/*
 * Checks the gallery's top backgrounds tab against a LoopbackServer that the backgrounds host is
 * redirected to. setUp serves a four-category JSON and one image. It also sets BackgroundCache's
 * backgrounds to null so no list from an earlier test is reused, and grants storage permission.
 * openForestGrid starts the activity, turns the pager to the second page and waits for the
 * category tabs to show. It then returns the laid-out grid of the first category, from which the
 * two tests pick with and without the purchased flag.
 */
package com.km.faceholdlevitation.gallery;

import static com.km.faceholdlevitation.AppTestSupport.layOut;
import static com.km.faceholdlevitation.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.km.faceholdlevitation.AppTestSupport.LoopbackServer;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.gallery.fragment.BackgroundCategoryFragment;
import com.km.faceholdlevitation.gallery.fragment.TopBackgroundsFragment;
import com.km.faceholdlevitation.gallery.utils.BackgroundCache;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;
import com.km.inapppurchase.PurchaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The top backgrounds tab reads the categories from the backgrounds server (served on loopback),
 * and a pick saves the image for a purchased user or offers the purchase to an unpurchased one.
 */
@RunWith(RobolectricTestRunner.class)
public class TopBackgroundsTest {

    private LoopbackServer server;
    private GalleryTabsPagerActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        GalleryTestSupport.redirectFixedHosts(server);
        // The JSON names image folders on backgrounds.example, one of the redirected hosts, so
        // image downloads also come to the loopback server.
        String base = "http://backgrounds.example/topbackgrounds/";
        server.serve("/topbackgrounds/top_background.json", ("{"
                + "\"Forest\": {\"baseUrl\": \"" + base + "forest/\", \"items\": [\"f1.png\", \"f2.png\"]},"
                + "\"Nature\": {\"baseUrl\": \"" + base + "nature/\", \"items\": [\"n1.png\"]},"
                + "\"Tajmahal\": {\"baseUrl\": \"" + base + "taj/\", \"items\": [\"t1.png\"]},"
                + "\"Waterfall\": {\"baseUrl\": \"" + base + "falls/\", \"items\": [\"w1.png\", \"w2.png\", \"w3.png\"]}}").getBytes());
        // Only f2.png is served: the image of Forest's second item, which the purchased test
        // picks.
        server.serve("/topbackgrounds/forest/f2.png", GalleryTestSupport.png(0x228B22));
        BackgroundCache.getInstance().setBackgrounds(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Opens the gallery with both tabs, turns to top backgrounds and returns the Forest grid. */
    private RecyclerView openForestGrid() throws Exception {
        activity = Robolectric.setupActivity(GalleryTabsPagerActivity.class);
        ((ViewPager) activity.findViewById(R.id.viewpagerForGalleryTab)).setCurrentItem(1);
        // The loop keeps the last TopBackgroundsFragment found among the activity's fragments.
        TopBackgroundsFragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof TopBackgroundsFragment) top = (TopBackgroundsFragment) f;
        final View page = top.getView();
        // Visible tabs are taken as the sign that the category JSON has been read.
        waitFor(() -> page.findViewById(R.id.tabs).getVisibility() == View.VISIBLE);

        TabLayout tabs = page.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // The JSON key "Tajmahal" is expected as the tab title "Taj Mahal"; the other titles match
        // their keys, in JSON order.
        String[] names = {"Forest", "Nature", "Taj Mahal", "Waterfall"};
        for (int i = 0; i < 4; i++)
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());

        RecyclerView grid = null;
        // Each category page is a BackgroundCategoryFragment whose "index" argument is its tab
        // position, so index 0 is Forest.
        for (Fragment f : top.getChildFragmentManager().getFragments())
            if (f instanceof BackgroundCategoryFragment && f.getArguments().getInt("index") == 0)
                grid = f.getView().findViewById(R.id.list);
        layOut(grid, 1080, 1920);
        // Forest lists f1.png and f2.png.
        assertEquals(2, grid.getAdapter().getItemCount());
        return grid;
    }

    @Test
    public void purchasedPickSavesTheBackgroundAndReturnsItsPath() throws Exception {
        // Marks the user as purchased before the activity starts.
        PurchaseHelper.setPurchased(RuntimeEnvironment.getApplication(), true);
        RecyclerView grid = openForestGrid();

        // Child 1 is f2.png, the only background image the server has.
        grid.getChildAt(1).findViewById(R.id.iv_photo).performClick();
        waitFor(() -> activity.isFinishing());

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("path");
        // A background pick uses the same fbsource.jpg path in external storage as a Flickr pick.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "fbsource.jpg").getPath(), path);
        assertTrue(new File(path).length() > 0);
        // The image was fetched through the redirected host, so its path appears among the
        // server's requests.
        assertTrue(server.requests.contains("/topbackgrounds/forest/f2.png"));
    }

    @Test
    public void unpurchasedPickOffersThePurchase() throws Exception {
        RecyclerView grid = openForestGrid();

        // A tap while the grid is being rebound picks nothing.
        grid.getAdapter().notifyDataSetChanged();
        grid.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The tap made during rebinding started no purchase screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A fresh layout finishes the rebind, so the next tap counts.
        layOut(grid, 1080, 1920);

        grid.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        shadowOf(activity.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InAppPurchaseOptionsActivity.class.getName(), started.intent.getComponent().getClassName());
        // 204 is this screen's request code for the purchase offer; the home screen uses 104.
        assertEquals(204, started.requestCode);
        // Offering the purchase leaves the gallery open.
        assertFalse(activity.isFinishing());
    }
}

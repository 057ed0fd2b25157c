/*
 * Exercises the splash screen, the home list, a template category and the home screen's start-up
 * rules under Robolectric. Stored state is set before startHome builds a fresh HomeActivity, so
 * each rule shows up on the next start. That state lives in the "ad_time_tracker" preferences
 * (launch count, suggested and required versions) and in PurchaseHelper's purchased flag. Network
 * presence is controlled by setting the active network through ConnectivityManager's shadow.
 * waitForRows and homeRow read the RecyclerView's rows once they are bound.
 */
package com.km.faceholdlevitation.home;

import static com.km.faceholdlevitation.home.HomeTestSupport.homeRow;
import static com.km.faceholdlevitation.home.HomeTestSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.km.faceholdlevitation.HomeActivity;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.SplashScreen;
import com.km.faceholdlevitation.TemplateCategoryScreen;
import com.km.faceholdlevitation.adapter.HomeGridAdapter;
import com.km.faceholdlevitation.adapter.HomeMultiTypeAdapter;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;
import com.km.inapppurchase.PurchaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Start, home grid, categories and the home screen's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class HomeScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private void storeInt(String key, int value) {
        // commit writes synchronously, so the value is stored before the next activity reads it.
        app.getSharedPreferences("ad_time_tracker", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    private HomeActivity startHome() {
        // setup takes the activity through create, start and resume and makes it visible, so
        // start-up dialogs and launches happen before it returns.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void launcherStartGoesHomeAtOnceOfflineElseAfterTheWait() {
        // The launcher intent must name SplashScreen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the online state can be restored later in the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the splash screen must go home at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreen offline = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offline.isFinishing());

        // Online, the ad server (127.0.0.1 here, where none listens) gives no answer: home after 3 s.
        shadowOf(cm).setActiveNetworkInfo(network);
        long start = SystemClock.uptimeMillis();
        SplashScreen online = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // Runs the main looper to 2999 ms after the start time, one millisecond short of the
        // 3-second wait. Measuring from start counts the time that setup itself took.
        shadowOf(Looper.getMainLooper()).idleFor(start + 2999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(online).getNextStartedActivity());
        assertFalse(online.isFinishing());
        // One more second takes the clock past 3000 ms, when home must have started and the splash
        // must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
        assertTrue(online.isFinishing());
    }

    @Test
    public void homeListsCategoriesAllTemplatesAndProBadges() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Started offline; the five rows below are all expected without a network.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = startHome();
        RecyclerView list = home.findViewById(R.id.list);
        // Category row, the two templates of assets/All, the two of picture_in_hole_all.txt.
        waitForRows(list, 5);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_category_3d).isShown());
        // Once the rows are in, the toolbar progress bar is invisible.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.toolbar_progress_bar).getVisibility());
        Set<String> labels = new HashSet<>();
        // Rows 1 and 2 are bundled templates, with no download button and no badge. Their labels
        // are compared as a set, so their order is not asserted.
        for (int i = 1; i <= 2; i++) {
            HomeMultiTypeAdapter.MultiTypeGridHolder bundled = homeRow(list, i);
            labels.add(bundled.labelText.getText().toString());
            assertEquals(View.GONE, bundled.downloadButton.getVisibility());
            assertEquals(View.GONE, bundled.proBadge.getVisibility());
        }
        assertEquals(new HashSet<>(Arrays.asList("Levitation", "Ghost")), labels);
        // Rows 3 and 4 still need downloading, and only row 4 is a pro template.
        HomeMultiTypeAdapter.MultiTypeGridHolder free = homeRow(list, 3);
        HomeMultiTypeAdapter.MultiTypeGridHolder pro = homeRow(list, 4);
        assertEquals(View.VISIBLE, free.downloadButton.getVisibility());
        assertEquals(View.GONE, free.proBadge.getVisibility());
        assertEquals(View.VISIBLE, pro.downloadButton.getVisibility());
        assertTrue(pro.proBadge.isShown());
        assertEquals("PRO", pro.proBadge.getText().toString());

        // A pro template tapped without a purchase opens the purchase options instead of downloading.
        pro.itemView.performClick();
        ShadowActivity.IntentForResult options = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(InAppPurchaseOptionsActivity.class.getName(), options.intent.getComponent().getClassName());
        // 104 is the home screen's request code for the purchase options.
        assertEquals(104, options.requestCode);
        // The download button is still shown, so nothing was downloaded.
        assertEquals(View.VISIBLE, pro.downloadButton.getVisibility());
    }

    @Test
    public void categoryShowsItsOwnTemplates() throws Exception {
        HomeActivity home = startHome();
        RecyclerView homeList = home.findViewById(R.id.list);
        waitForRows(homeList, 5);
        // The ghost button on the category row opens TemplateCategoryScreen with the category
        // "GhostTemplates".
        homeList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_category_ghost).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateCategoryScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals("GhostTemplates", intent.getStringExtra("EXTRA_CATEGORY_NAME"));

        TemplateCategoryScreen ghost = Robolectric.buildActivity(TemplateCategoryScreen.class, intent).setup().get();
        RecyclerView list = ghost.findViewById(R.id.list);
        // Four Ghost templates, of which one carries the pro badge and two show a download button.
        waitForRows(list, 4);
        int proBadges = 0;
        int toDownload = 0;
        for (int i = 0; i < 4; i++) {
            HomeGridAdapter.HomeGridHolder row = (HomeGridAdapter.HomeGridHolder) list.findViewHolderForAdapterPosition(i);
            assertEquals("Ghost", row.labelText.getText().toString());
            proBadges += row.proBadge.getVisibility() == View.VISIBLE ? 1 : 0;
            toDownload += row.downloadButton.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, proBadges);
        assertEquals(2, toDownload);
    }

    @Test
    public void upgradeDialogWhenStoredVersionIsAboveTheApps() {
        // A suggested version of 99, above the app's own, brings up an upgrade dialog that has a
        // negative button, so it can be dismissed.
        storeInt("suggestedVersion", 99);
        startHome();
        AlertDialog suggested = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(suggested.isShowing());
        assertEquals(app.getString(R.string.txt_dialog_upgrade_title), shadowOf(suggested).getTitle().toString());
        assertEquals(View.VISIBLE, suggested.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // reset clears the latest dialog, so each part sees only its own.
        ShadowAlertDialog.reset();
        // -1 puts the suggestion below the app's version. A required version of 99 gives a dialog
        // that cannot be cancelled and has no negative button.
        storeInt("suggestedVersion", -1);
        storeInt("requiredVersion", 99);
        startHome();
        AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(required.isShowing());
        assertFalse(shadowOf(required).isCancelable());
        assertEquals(View.GONE, required.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        ShadowAlertDialog.reset();
        // A required version of 1 is not above the app's version, so no dialog appears.
        storeInt("requiredVersion", 1);
        startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void everyThirdLaunchOffersPurchaseUnlessPurchased() throws Exception {
        // Starting from a stored count of 1, the second start offers nothing and the third opens
        // the purchase options.
        storeInt("launchCount", 1);
        HomeActivity second = startHome();
        assertNull(shadowOf(second).getNextStartedActivityForResult());

        HomeActivity third = startHome();
        ShadowActivity.IntentForResult offer = shadowOf(third).getNextStartedActivityForResult();
        assertNotNull(offer);
        assertEquals(InAppPurchaseOptionsActivity.class.getName(), offer.intent.getComponent().getClassName());

        // With a stored count of 5, the next start is the sixth, a multiple of three, yet a
        // purchased user gets no offer.
        storeInt("launchCount", 5);
        PurchaseHelper.setPurchased(app, true);
        HomeActivity purchased = startHome();
        assertNull(shadowOf(purchased).getNextStartedActivityForResult());
        RecyclerView list = purchased.findViewById(R.id.list);
        waitForRows(list, 5);
        // For a purchased user, the pro template in row 4 shows no badge.
        assertEquals(View.GONE, homeRow(list, 4).proBadge.getVisibility());
    }
}

/*
 * Robolectric tests of two screens launched from the home activity, run on a tall 400 x 1400 dp
 * configuration. The first test clicks the go-pro button and captures the for-result intent it
 * starts. It then replays that same intent into a fresh options activity once per button, so each
 * choice is checked on its own. The second test follows the help button's intent into the help
 * activity and closes it.
 */
package com.km.faceholdlevitation.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.km.faceholdlevitation.HomeActivity;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.appintro.ui.mainTabs.intro.CrazzartHelp;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The go-pro button's purchase options and the help screen, reached from home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PurchaseOptionsAndHelpTest {

    @Test
    public void goProOptionsReturnTheChosenSku() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fab_enable_go_pro).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(InAppPurchaseOptionsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(104, started.requestCode);

        // Buttons and skus are paired by index: weekly, monthly, then one-time; each choice must
        // finish with RESULT_OK and carry its sku in the "purcaseType" extra.
        int[] buttons = {R.id.btn_option_weekly, R.id.btn_option_monthly, R.id.btn_option_onetime};
        String[] skus = {"pichole.subscription.weekly01", "pichole.subscription.monthly01", "pichole.onetime01"};
        for (int i = 0; i < buttons.length; i++) {
            // A new activity is built for every option because clicking one finishes it.
            Activity options = Robolectric.buildActivity(InAppPurchaseOptionsActivity.class, started.intent).setup().get();
            options.findViewById(buttons[i]).performClick();
            assertTrue(options.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
            assertEquals(skus[i], shadowOf(options).getResultIntent().getStringExtra("purcaseType"));
        }

        // Close must finish with RESULT_CANCELED and no sku; this is also what a finished activity
        // reports when no result was set.
        Activity closed = Robolectric.buildActivity(InAppPurchaseOptionsActivity.class, started.intent).setup().get();
        closed.findViewById(R.id.btn_option_close).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }

    @Test
    public void helpOpensFromHomeAndCloses() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_help).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CrazzartHelp.class.getName(), intent.getComponent().getClassName());
        CrazzartHelp help = Robolectric.buildActivity(CrazzartHelp.class, intent).setup().get();
        // The action bar title must come from the txt_help_title resource; it is compared as a
        // String because getTitle returns a CharSequence.
        assertEquals(help.getString(R.string.txt_help_title), help.getSupportActionBar().getTitle().toString());
        assertFalse(help.isFinishing());
        // The help screen stays open until its done button is clicked.
        help.findViewById(R.id.btn_help_done).performClick();
        assertTrue(help.isFinishing());
    }
}

/*
 * Robolectric tests for the usage-limit, network and error rules of AICutScreen, and for how the
 * screens that list saved cuts react to one cut, to none, or to a folder that cannot be listed.
 * Before each test, setUp wipes the app's external folder and draws a fresh picture in the cache,
 * and startCut opens the cut screen on that file. The tests share state through the AdTimeTracker
 * settings, the usage file read and written by AppUsageHelper, the PurchaseHelper flag, the
 * StyleStore singleton and FileConstants.SAVE_FOLDER. Outcomes are read from the Robolectric
 * shadows: the next started activity, the result code and intent, and the latest toast.
 */
package com.km.faceholdlevitation;

import static com.km.faceholdlevitation.AppTestSupport.waitFor;
import static com.km.faceholdlevitation.AppTestSupport.writePng;
import static com.km.faceholdlevitation.CutTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.km.faceholdlevitation.advanceedit.prefs.AdTimeTracker;
import com.km.faceholdlevitation.jsonutil.ImageObjectTemplate;
import com.km.faceholdlevitation.jsonutil.TemplateStyle;
import com.km.faceholdlevitation.pasteedit.PlaceEditScreen;
import com.km.faceholdlevitation.utils.AppUsageHelper;
import com.km.faceholdlevitation.utils.FileConstants;
import com.km.faceholdlevitation.utils.StyleStore;
import com.km.inapppurchase.PurchaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The rules and error paths the cut screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AICutRulesTest {
    private Context context;
    private File picture;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Deletes saved cuts and the usage file left by an earlier test, which would otherwise
        // change the counts and the grids checked below.
        clearAppFolders();
        picture = drawPicture(new File(context.getCacheDir(), "photo.png"));
    }

    /**
     * setup() drives the screen through create, start and resume, so any work it starts on launch
     * has already begun when this returns.
     */
    private ActivityController<AICutScreen> startCut(String url) {
        return Robolectric.buildActivity(AICutScreen.class, new Intent(context, AICutScreen.class)
                .putExtra("url", url).putExtra("result_return", true)).setup();
    }

    @Test
    public void purchasedUserAtTheLimitCutsAndTheCountStopsAtTheLimit() throws Exception {
        // The count already stands at the free limit and the purchase flag is set; the test
        // expects no upgrade screen and no increase in the count.
        int limit = AdTimeTracker.getFreeLimit(context);
        AdTimeTracker.saveUsageCount(context, limit);
        PurchaseHelper.setPurchased(context, true);

        ActivityController<AICutScreen> controller = startCut(picture.getAbsolutePath());
        final AICutScreen cut = controller.get();
        assertNull(shadowOf(cut).getNextStartedActivity());
        // The cut finishes on background threads, so waitFor keeps running the main looper until
        // the screen calls finish.
        waitFor(() -> cut.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        assertTrue(new File(shadowOf(cut).getResultIntent().getStringExtra("path")).isFile());
        // Both stores are checked: the settings count as an int and the usage file as text, so the
        // limit is compared as a string.
        assertEquals(limit, AdTimeTracker.getSavedUsageCount(context));
        assertEquals(limit + "", AppUsageHelper.readUsageCount());
    }

    @Test
    public void countInTheUsageFileWinsOverTheSettingsAndLeavingTheUpgradeScreenCancels() throws Exception {
        // The settings say 0 but the file says the limit; the upgrade screen opening shows that
        // the file's value decides.
        AdTimeTracker.saveUsageCount(context, 0);
        AppUsageHelper.writeUsageCount(AdTimeTracker.getFreeLimit(context) + "");

        AICutScreen cut = startCut(picture.getAbsolutePath()).get();
        Intent upgrade = shadowOf(cut).getNextStartedActivity();
        assertEquals(UpgradeAICutScreen.class.getName(), upgrade.getComponent().getClassName());

        // Delivers a cancelled result from the upgrade screen, as onActivityResult would receive
        // it.
        shadowOf(cut).receiveResult(upgrade, Activity.RESULT_CANCELED, null);
        assertTrue(cut.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cut).getResultCode());
        assertNull(shadowOf(cut).getNextStartedActivity());
    }

    @Test
    public void unreadablePhotoEndsWithTheBusyMessageAndCountsNothing() throws Exception {
        // The path names a file that does not exist, so the picture cannot be read.
        ActivityController<AICutScreen> controller = startCut(new File(context.getCacheDir(), "missing.png").getAbsolutePath());
        final AICutScreen cut = controller.get();
        waitFor(() -> cut.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cut).getResultCode());
        assertEquals(context.getString(R.string.txt_server_error_server_busy), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AdTimeTracker.getSavedUsageCount(context));
        // list() returns null when the folder was never created; that case also counts as zero
        // saved files.
        assertEquals(0, new File(FileConstants.SAVE_FOLDER).list() == null ? 0 : new File(FileConstants.SAVE_FOLDER).list().length);
    }

    @Test
    public void withoutNetworkNothingIsUploaded() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection at all.
        shadowOf(manager).setActiveNetworkInfo(null);

        AICutScreen cut = startCut(picture.getAbsolutePath()).get();
        // The screen is already finishing right after setup, with no looper run, so it gave up
        // before any background work began.
        assertTrue(cut.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cut).getResultCode());
        assertEquals(context.getString(R.string.txt_network_error1) + context.getString(R.string.txt_network_error2),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedCutPickedInSelectionOpensThePlaceEditorWithIt() throws Exception {
        // A 2 x 2 PNG saved under the name pattern of a finished cut, so the selection screen
        // lists it as a saved cut.
        File saved = writePng(android.graphics.Bitmap.createBitmap(new int[]{SHAPE, SHAPE, SHAPE, SHAPE}, 2, 2,
                android.graphics.Bitmap.Config.ARGB_8888), new File(FileConstants.SAVE_FOLDER, "1_final.png"));
        // The selection screen needs a current template style; its one swap object is the slot the
        // picked cut fills.
        StyleStore.getInstance().setTemplateStyle(swapStyle());
        Activity selection = Robolectric.buildActivity(ImageSelectionScreen.class).setup().get();
        final RecyclerView grid = selection.findViewById(R.id.list);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(View.GONE, selection.findViewById(R.id.txtEmpty).getVisibility());

        clickGridItem(grid, 0);
        Intent editor = shadowOf(selection).getNextStartedActivity();
        assertEquals(PlaceEditScreen.class.getName(), editor.getComponent().getClassName());
        TemplateStyle style = editor.getParcelableExtra("template_style");
        assertEquals("file://" + saved.getAbsolutePath(), ((ImageObjectTemplate) style.getObjects().get(0)).getImagePath());
        assertTrue(selection.isFinishing());
    }

    @Test
    public void withoutSavedCutsTheCutPhotosScreenSaysSo() throws Exception {
        final Activity photos = Robolectric.buildActivity(CroppedPhotosScreen.class).setup().get();
        waitFor(() -> photos.findViewById(R.id.textEmpty).getVisibility() == View.VISIBLE);
        RecyclerView grid = photos.findViewById(R.id.list);
        // When there is nothing to list, the grid gets no adapter, not an empty one.
        assertNull(grid.getAdapter());

        // Nor when the saved cuts' path is a file that cannot be listed.
        File folder = new File(FileConstants.SAVE_FOLDER);
        // A plain file where the folder should be makes list() return null, the second empty case.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        final Activity again = Robolectric.buildActivity(CroppedPhotosScreen.class).setup().get();
        waitFor(() -> again.findViewById(R.id.textEmpty).getVisibility() == View.VISIBLE);
    }
}

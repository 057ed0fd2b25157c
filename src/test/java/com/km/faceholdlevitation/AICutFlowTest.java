/*
 * Drives the cut screens end to end under Robolectric: the photo selection screen with its gallery
 * and camera results, the cut screen's own saving and usage counting, and, at the free limit, the
 * upgrade and saved cuts screens. The tests never run other apps' activities. They read each
 * started intent from the shadow, build that activity themselves or fake its answer, and feed the
 * result back with receiveResult, so one screen's result becomes the next one's input. StyleStore
 * is a process-wide singleton, so the tests that need a style set it themselves before building
 * the selection screen.
 */
package com.km.faceholdlevitation;

import static com.km.faceholdlevitation.AppTestSupport.waitFor;
import static com.km.faceholdlevitation.AppTestSupport.writePng;
import static com.km.faceholdlevitation.CutTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.km.faceholdlevitation.advanceedit.prefs.AdTimeTracker;
import com.km.faceholdlevitation.gallery.GalleryTabsPagerActivity;
import com.km.faceholdlevitation.jsonutil.ImageObjectTemplate;
import com.km.faceholdlevitation.jsonutil.TemplateStyle;
import com.km.faceholdlevitation.utils.AppUsageHelper;
import com.km.faceholdlevitation.utils.FileConstants;
import com.km.faceholdlevitation.utils.StyleStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/** Pick a photo, get it cut and saved; the free limit; reusing a saved cut. */
@RunWith(RobolectricTestRunner.class)
public class AICutFlowTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs before every test so that saved cuts and the usage file left by an earlier test
        // cannot change counts or grid contents.
        clearAppFolders();
    }

    @Test
    public void galleryPhotoPickedInSelectionComesBackCutAndSaved() throws Exception {
        File picture = drawPicture(new File(context.getCacheDir(), "photo.png"));
        TemplateStyle style = swapStyle();
        StyleStore.getInstance().setTemplateStyle(style);
        Activity selection = Robolectric.buildActivity(ImageSelectionScreen.class,
                new Intent(context, ImageSelectionScreen.class).putExtra("isFromCrazart", true)).setup().get();

        selection.findViewById(R.id.button_gallery).performClick();
        // getNextStartedActivity takes the next intent off the shadow's queue, so each call sees a
        // later start.
        Intent gallery = shadowOf(selection).getNextStartedActivity();
        assertEquals(GalleryTabsPagerActivity.class.getName(), gallery.getComponent().getClassName());
        // Fakes the gallery answering with the picture's path under "path"; the selection screen
        // must react by starting the cut screen.
        shadowOf(selection).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("path", picture.getAbsolutePath()));
        Intent cutRequest = shadowOf(selection).getNextStartedActivity();
        assertEquals(AICutScreen.class.getName(), cutRequest.getComponent().getClassName());

        ActivityController<AICutScreen> cutController = Robolectric.buildActivity(AICutScreen.class, cutRequest).setup();
        final AICutScreen cut = cutController.get();
        // The cut finishes without further input from the test, but not synchronously, so waitFor
        // polls until the activity is finishing.
        waitFor(() -> cut.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        Intent result = shadowOf(cut).getResultIntent();
        String path = result.getStringExtra("path");
        cutController.pause().stop().destroy();

        // The saved cut: background and speck transparent, the circle kept in its colours.
        assertEquals(new File(FileConstants.SAVE_FOLDER), new File(path).getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(W, saved.getWidth());
        assertEquals(H, saved.getHeight());
        assertEquals(0, Color.alpha(saved.getPixel(2, 2)));
        assertEquals(0, Color.alpha(saved.getPixel(W / 2 + 60, H / 2)));
        assertEquals(0, Color.alpha(saved.getPixel(21, 21)));
        assertEquals(SHAPE, saved.getPixel(W / 2, H / 2));
        assertEquals(SHAPE, saved.getPixel(W / 2 + 45, H / 2));
        // A single cut counts once in both stores, and the number in the settings and the text in
        // the usage file must agree.
        assertEquals(1, AdTimeTracker.getSavedUsageCount(context));
        assertEquals("1", AppUsageHelper.readUsageCount());

        // The cut's result goes back to the selection screen, which must finish with the path
        // under "mTrimmedPath" and set it as a file URI on the first object of the style held in
        // StyleStore.
        shadowOf(selection).receiveResult(cutRequest, Activity.RESULT_OK, result);
        assertTrue(selection.isFinishing());
        assertEquals(path, shadowOf(selection).getResultIntent().getStringExtra("mTrimmedPath"));
        assertEquals("file://" + path, ((ImageObjectTemplate) style.getObjects().get(0)).getImagePath());
    }

    @Test
    public void cameraPhotoTakenInSelectionGoesToTheCut() throws Exception {
        // Robolectric's package manager resolves no activity for the capture intent unless one is
        // registered, so a camera app is added here before the button is clicked.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.test";
        camera.activityInfo.name = "camera.test.Capture";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        StyleStore.getInstance().setTemplateStyle(swapStyle());
        Activity selection = Robolectric.buildActivity(ImageSelectionScreen.class).setup().get();

        selection.findViewById(R.id.button_camera).performClick();
        Intent capture = shadowOf(selection).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output must be a content URI of the app's file provider. The test writes the
        // picture's bytes through the content resolver to that URI, as a camera app would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(context.getPackageName() + ".fileprovider", output.getAuthority());
        File picture = drawPicture(new File(context.getCacheDir(), "photo.png"));
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(picture.toPath()));
        }
        // The result carries no data intent, so the screen must find the photo through the output
        // location it chose itself.
        shadowOf(selection).receiveResult(capture, Activity.RESULT_OK, null);

        Intent cutRequest = shadowOf(selection).getNextStartedActivity();
        assertEquals(AICutScreen.class.getName(), cutRequest.getComponent().getClassName());
        File photo = new File(cutRequest.getStringExtra("url"));
        // The cut request's "url" must point to a file in the public DCIM directory that decodes
        // to the drawn picture's width.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), photo.getParentFile());
        assertEquals(W, BitmapFactory.decodeFile(photo.getPath()).getWidth());
    }

    @Test
    public void newImagePickedAfterACutIsCutNext() throws Exception {
        File first = drawPicture(new File(context.getCacheDir(), "first.png"));
        File second = drawPicture(new File(context.getCacheDir(), "second.png"));
        ActivityController<AICutScreen> cutController = Robolectric.buildActivity(AICutScreen.class,
                new Intent(context, AICutScreen.class).putExtra("url", first.getAbsolutePath())).setup();
        // The saved usage count reaching 1 marks the first cut as done, before the new image
        // button is used.
        waitFor(() -> AdTimeTracker.getSavedUsageCount(context) == 1);

        AICutScreen cut = cutController.get();
        cut.findViewById(R.id.button_newImage).performClick();
        Intent gallery = shadowOf(cut).getNextStartedActivity();
        assertEquals(GalleryTabsPagerActivity.class.getName(), gallery.getComponent().getClassName());
        // Picking a second picture must start a new cut in the same activity: the count reaches 2,
        // and the activity's intent now carries the second path as "url".
        shadowOf(cut).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", second.getAbsolutePath()));
        waitFor(() -> AdTimeTracker.getSavedUsageCount(context) == 2);
        assertEquals(second.getAbsolutePath(), cutController.get().getIntent().getStringExtra("url"));
    }

    @Test
    public void atFreeLimitUpgradeScreenHandsOnTheNewestSavedCut() throws Exception {
        // 100_final gets the later modification time, so it is the newest by date even though the
        // number in its name is the smaller; the grid must list it at position 0.
        File newest = writeCut("100_final.png", 3_000_000L);
        File older = writeCut("200_final.png", 1_000_000L);
        int limit = AdTimeTracker.getFreeLimit(context);
        // Both counters are set to the free limit, the settings value and the usage file, so the
        // cut screen starts out at the limit.
        AdTimeTracker.saveUsageCount(context, limit);
        AppUsageHelper.writeUsageCount(limit + "");
        File picture = drawPicture(new File(context.getCacheDir(), "photo.png"));

        ActivityController<AICutScreen> cutController = Robolectric.buildActivity(AICutScreen.class,
                new Intent(context, AICutScreen.class).putExtra("url", picture.getAbsolutePath())
                        .putExtra("result_return", true)).setup();
        AICutScreen cut = cutController.get();
        // At the limit the cut screen starts the upgrade screen for a result instead of cutting,
        // and it must stay open to receive that result.
        Intent upgradeRequest = shadowOf(cut).getNextStartedActivityForResult().intent;
        assertEquals(UpgradeAICutScreen.class.getName(), upgradeRequest.getComponent().getClassName());
        assertFalse(cut.isFinishing());

        Activity upgrade = Robolectric.buildActivity(UpgradeAICutScreen.class, upgradeRequest).setup().get();
        upgrade.findViewById(R.id.button_cut_photos).performClick();
        assertTrue(upgrade.isFinishing());
        // The upgrade screen's result code and intent are passed back to the cut screen by hand,
        // which must then open the saved cuts screen.
        shadowOf(cut).receiveResult(upgradeRequest, shadowOf(upgrade).getResultCode(),
                shadowOf(upgrade).getResultIntent());

        Intent photosRequest = shadowOf(cut).getNextStartedActivity();
        assertEquals(CroppedPhotosScreen.class.getName(), photosRequest.getComponent().getClassName());
        final Activity photos = Robolectric.buildActivity(CroppedPhotosScreen.class, photosRequest).setup().get();
        final RecyclerView grid = photos.findViewById(R.id.list);
        // The grid's adapter is set later than setup, so the test waits for it; both saved cuts
        // must be listed.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getItemCount());
        clickGridItem(grid, 0);
        assertTrue(photos.isFinishing());
        assertEquals(newest.getAbsolutePath(), shadowOf(photos).getResultIntent().getStringExtra("path"));

        // The chosen path flows back through the cut screen, which must finish with RESULT_OK and
        // that path without making a new cut. The usage count stays at the limit, and the other
        // saved file is left in place.
        shadowOf(cut).receiveResult(photosRequest, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        assertTrue(cut.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        assertEquals(newest.getAbsolutePath(), shadowOf(cut).getResultIntent().getStringExtra("path"));
        assertEquals(limit, AdTimeTracker.getSavedUsageCount(context));
        assertTrue(older.exists());
    }

    /**
     * Writes a 2 x 2 cut filled with SHAPE into the save folder and sets its modification time in
     * milliseconds. setLastModified returns false when the time is not applied, and the ordering
     * check in the grid depends on it, hence the assertion.
     */
    private File writeCut(String name, long modified) throws Exception {
        File file = writePng(Bitmap.createBitmap(new int[]{SHAPE, SHAPE, SHAPE, SHAPE}, 2, 2,
                Bitmap.Config.ARGB_8888), new File(FileConstants.SAVE_FOLDER, name));
        assertTrue(file.setLastModified(modified));
        return file;
    }
}

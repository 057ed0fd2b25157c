/*
 * Tests for the camera screen that shows a downloaded template over the live preview, from its
 * opening off the home grid to capturing a photo or picking one. setUp clears the StyleStore
 * singleton and registers one back camera turned 90 degrees, and open fires surfaceCreated on
 * every callback the activity added, since the preview's surface only appears when these are
 * called. A capture goes to AICutScreen with result_return set, and a returned cut opens
 * PlaceEditScreen with the template's slot filled. When opened with isFromCrazart, a photo picked
 * in ImageSelectionScreen is passed straight back to the caller. The template and cut files come
 * from the place-edit test helpers.
 */
package com.km.faceholdlevitation.camera;

import static com.km.faceholdlevitation.AppTestSupport.layOut;
import static com.km.faceholdlevitation.AppTestSupport.waitFor;
import static com.km.faceholdlevitation.pasteedit.PlaceTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.km.faceholdlevitation.AICutScreen;
import com.km.faceholdlevitation.HomeActivity;
import com.km.faceholdlevitation.ImageSelectionScreen;
import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.camera.view.StickerViewCameraPreview;
import com.km.faceholdlevitation.jsonutil.ImageObjectTemplate;
import com.km.faceholdlevitation.jsonutil.Template;
import com.km.faceholdlevitation.jsonutil.TemplateStyle;
import com.km.faceholdlevitation.pasteedit.PlaceEditScreen;
import com.km.faceholdlevitation.pasteedit.sticker.StickerItem;
import com.km.faceholdlevitation.utils.FileConstants;
import com.km.faceholdlevitation.utils.StyleStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** A downloaded template opens over the camera preview; capture or pick a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears any template style a previous test left in the store; the assertSame further down
        // compares against what this test puts there.
        StyleStore.getInstance().release();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera 0 is a back camera mounted at 90 degrees, which the display-orientation check
        // below expects.
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Starts the camera screen and lets its surface appear, as the window would. */
    private CameraActivity open(Intent intent) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) camera.findViewById(R.id.camera_preview);
        // Robolectric's fake holder keeps the callbacks the activity registered on the preview.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // The preview checks below depend on this callback having run, as it would once the
            // window showed the surface.
            callback.surfaceCreated(holder);
        }
        return camera;
    }

    @Test
    public void downloadedTemplateOpensFromHomeOverTheCameraPreview() throws Exception {
        // The first listed template of the home screen, already downloaded.
        downloadedTemplate(app, "http://cdn.example/pictureinhole/hole_all_1.zip");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.list);
        // With, say, 4 bundled files under All, position is 5: the banner sits at 0 and the
        // bundled ones at 1 to 4.
        int position = app.getAssets().list("All").length + 1;  // after the banner and the bundled ones
        // The adapter is filled asynchronously, so this waits until the row at that position
        // exists.
        waitFor(() -> grid.getAdapter().getItemCount() > position);
        // A 2000 px tall layout makes sure that row is bound and has a view holder to click.
        layOut(grid, 320, 2000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent;
        // Other activities may be started before the camera screen, so started intents are drained
        // until the camera's turns up.
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (!CameraActivity.class.getName().equals(intent.getComponent().getClassName()));

        CameraActivity camera = open(intent);
        // The open camera is read from the activity's private camera field by reflection.
        Camera device = ReflectionHelpers.getField(camera, "camera");
        assertTrue(shadowOf(device).isPreviewing());
        assertEquals(90, shadowOf(device).getDisplayOrientation());
        TemplateStyle style = StyleStore.getInstance().getTemplateStyle();
        // The template is 300 units wide; the overlay scales it to the width of its frame.
        assertEquals(300, style.getWidth());

        // The template stands over the preview: its background fills the frame, the photo slot sits in it.
        StickerViewCameraPreview overlay = (StickerViewCameraPreview) camera.findViewById(R.id.camera_overlay);
        // Two images: the template's background and its photo slot.
        assertEquals(2, overlay.getImages().size());
        Bitmap drawn = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(drawn));
        float left = overlay.getFrameRect().left, top = overlay.getFrameRect().top;
        // For a frame 600 px wide, scale is 2, so template point (150, 175) is drawn at (left +
        // 300, top + 350).
        float scale = overlay.getFrameRect().width() / 300;
        assertEquals(BACKGROUND, drawn.getPixel(Math.round(left + 3), Math.round(top + 3)));
        assertEquals(SLOT, drawn.getPixel(Math.round(left + 150 * scale), Math.round(top + 175 * scale)));
        // Two pixels left of the frame stay fully transparent, so the overlay draws nothing
        // outside the frame.
        assertEquals(0, drawn.getPixel(Math.round(left - 2), Math.round(top + 3)) >>> 24);

        // The template is a guide here: a finger does not move it.
        StickerItem slot = (StickerItem) overlay.getImages().get(1);
        float x = slot.getCenterX();
        drag(overlay, x, slot.getCenterY(), x + 40, slot.getCenterY());
        // A delta of 0 demands that the slot did not move at all.
        assertEquals(x, slot.getCenterX(), 0f);
    }

    @Test
    public void captureGoesThroughTheCutIntoThePlaceEditor() throws Exception {
        Template template = downloadedTemplate(app, "http://templates.test/hand.zip");
        CameraActivity camera = open(new Intent(app, CameraActivity.class).putExtra("template_style", template));

        // Capturing writes the photo into the temporary folder and starts the cut screen on it,
        // asking for a result.
        camera.findViewById(R.id.button_capture).performClick();
        Intent cut = shadowOf(camera).getNextStartedActivity();
        assertEquals(AICutScreen.class.getName(), cut.getComponent().getClassName());
        assertTrue(cut.getBooleanExtra("result_return", false));
        File photo = new File(cut.getStringExtra("url"));
        assertTrue(photo.exists());
        assertEquals(new File(FileConstants.TEMP_FOLDER), photo.getParentFile());

        // A cancelled cut leaves the camera open.
        shadowOf(camera).receiveResult(cut, Activity.RESULT_CANCELED, null);
        assertFalse(camera.isFinishing());

        File result = cutPhoto(app, "1700000000001_final.png");
        // The same cut intent is reused to deliver a successful result carrying the path of the
        // finished cut.
        shadowOf(camera).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("path", result.getAbsolutePath()));
        Intent edit = shadowOf(camera).getNextStartedActivity();
        assertEquals(PlaceEditScreen.class.getName(), edit.getComponent().getClassName());
        TemplateStyle style = edit.getParcelableExtra("template_style");
        // The editor gets the very style object the store holds, so the slot path set on it is
        // visible through both.
        assertSame(StyleStore.getInstance().getTemplateStyle(), style);
        ImageObjectTemplate background = (ImageObjectTemplate) style.getObjects().get(0);
        ImageObjectTemplate slot = (ImageObjectTemplate) style.getObjects().get(1);
        assertEquals("file://" + result.getAbsolutePath(), slot.getImagePath());
        assertTrue(background.getImagePath().endsWith("/bg.png"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void refineFromTheEditorReturnsThePickedPhoto() throws Exception {
        Template template = downloadedTemplate(app, "http://templates.test/hand.zip");
        // The title sets the toolbar text; isFromCrazart changes where a picked photo goes.
        CameraActivity camera = open(new Intent(app, CameraActivity.class).putExtra("template_style", template)
                .putExtra("title", "Change photo").putExtra("isFromCrazart", true));
        assertEquals("Change photo", ((Toolbar) camera.findViewById(R.id.toolbar)).getTitle());

        camera.findViewById(R.id.button_photos).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(ImageSelectionScreen.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("isFromCrazart", false));
        // The selection screen answers with the trimmed path under mTrimmedPath.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("mTrimmedPath", "/cuts/2_final.png"));

        assertTrue(camera.isFinishing());
        // In this mode no editor opens; the camera finishes and passes the same path back as its
        // own result.
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals("/cuts/2_final.png", shadowOf(camera).getResultIntent().getStringExtra("mTrimmedPath"));
    }
}

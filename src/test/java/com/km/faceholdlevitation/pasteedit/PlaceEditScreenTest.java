/*
 * Robolectric tests of the place-and-edit screen, which lays a cut photo into a template's slot;
 * native graphics mode makes the bitmaps hold real pixels. setUp clears the static StyleStore and
 * FileConstants.finalBitmap and writes a template folder to disk. It puts a two-colour cut into
 * the template's swappable slot and stores the template and its style as the earlier screens
 * would. It then starts the activity and waits until the sticker view holds both images and the
 * latest dialog has closed. The tests drive the screen with synthesized touches, buttons and back,
 * and check the store, the rendered bitmap and the activities started.
 */
package com.km.faceholdlevitation.pasteedit;

import static com.km.faceholdlevitation.AppTestSupport.waitFor;
import static com.km.faceholdlevitation.AppTestSupport.writePng;
import static com.km.faceholdlevitation.pasteedit.PlaceTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.km.faceholdlevitation.R;
import com.km.faceholdlevitation.ShareScreen;
import com.km.faceholdlevitation.advanceedit.AdvanceEditScreen;
import com.km.faceholdlevitation.camera.CameraActivity;
import com.km.faceholdlevitation.jsonutil.Template;
import com.km.faceholdlevitation.pasteedit.model.ImageSticker;
import com.km.faceholdlevitation.pasteedit.view.StickerViewPasteEdit;
import com.km.faceholdlevitation.utils.FileConstants;
import com.km.faceholdlevitation.utils.StyleStore;
import com.km.inapppurchase.PurchaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/** A style laid out with a cut photo, moved, flipped, finished, shared and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaceEditScreenTest {
    private Application app;
    private PlaceEditScreen screen;
    private StickerViewPasteEdit stickers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The store and finalBitmap are static, so they are cleared here to keep one test's
        // template and picture out of the next.
        StyleStore.getInstance().release();
        FileConstants.finalBitmap = null;
        // As the camera screen and the photo selection leave the store: the template, its style, the cut in the slot.
        Template template = downloadedTemplate(app, "http://templates.test/hand.zip");
        putCut(template.getStyles().get(0), cutPhoto(app, "1700000000000_final.png"));
        StyleStore.getInstance().setTemplate(template);
        StyleStore.getInstance().setTemplateStyle(template.getStyles().get(0));
        screen = Robolectric.buildActivity(PlaceEditScreen.class).setup().get();
        stickers = (StickerViewPasteEdit) screen.findViewById(R.id.sticker);
        // Two images means the background at index 0 and the slot at index 1; the dialog check
        // waits for the dialog to have closed, not merely to have appeared.
        waitFor(() -> stickers.getImages().size() == 2 && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    private ImageSticker slot() {
        // The slot is looked up on every call because a flip or a camera photo puts a new sticker
        // at index 1.
        return (ImageSticker) StyleStore.getInstance().getObjects().get(1);
    }

    @Test
    public void cutPhotoIsPlacedMovedFlippedAndSharedWatermarked() throws Exception {
        // The background fills the frame, which keeps the template's 3:4; the cut sits in the slot's box.
        assertEquals(3f / 4f, stickers.getFrameRect().width() / stickers.getFrameRect().height(), 0.01f);
        // The template is 300 units wide, so scale turns template units into screen pixels. The
        // slot box 100,100 to 200,250 has its centre at 150,175 and a width of 100.
        float scale = stickers.getFrameRect().width() / 300;
        ImageSticker slot = slot();
        assertEquals(stickers.getFrameRect().left + 150 * scale, slot.getCenterX(), 0.5f);
        assertEquals(stickers.getFrameRect().top + 175 * scale, slot.getCenterY(), 0.5f);
        assertEquals(100 * scale, slot.getWidth(), 0.5f);
        // Pixel 5,50 of the unflipped cut lies in its left half.
        assertEquals(LEFT, slot.getBitmap().getPixel(5, 50));
        assertSame(slot, StyleStore.getInstance().getSelectedObject());
        // Loading the style counts as no change, which backWithoutChangesLeavesAtOnce relies on.
        assertFalse(StyleStore.getInstance().hasUnsavedChanges());

        float x = slot.getCenterX(), y = slot.getCenterY();
        // The drag goes from the centre through +10,+5 to +30,+20, and the sticker ends offset by
        // the whole movement.
        drag(stickers, x, y, x + 10, y + 5, x + 30, y + 20);
        assertEquals(x + 30, slot.getCenterX(), 0.5f);
        assertEquals(y + 20, slot.getCenterY(), 0.5f);

        // The flip icon sits on the bottom-right corner; the flipped copy takes the slot's place and box.
        tap(stickers, slot.getRight(), slot.getBottom());
        // Flipping puts a new sticker in the slot; the old reference keeps the unflipped bitmap.
        ImageSticker flipped = slot();
        assertNotEquals(slot, flipped);
        // Mirroring swaps the halves: columns 5 and 75 of the 80-wide cut trade colours.
        assertEquals(RIGHT, flipped.getBitmap().getPixel(5, 50));
        assertEquals(LEFT, flipped.getBitmap().getPixel(75, 50));
        assertEquals(x + 30, flipped.getCenterX(), 0.5f);
        assertTrue(StyleStore.getInstance().hasUnsavedChanges());

        screen.findViewById(R.id.button_done).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareScreen.class.getName(), share.getComponent().getClassName());
        // Done renders the frame into FileConstants.finalBitmap before starting the share screen;
        // its width matches the frame's to within one pixel.
        Bitmap done = FileConstants.finalBitmap;
        assertEquals(Math.round(stickers.getFrameRect().width()), done.getWidth(), 1);
        assertEquals(BACKGROUND, done.getPixel(3, 3));
        // Subtracting the frame's left and top turns screen coordinates into bitmap coordinates; 3
        // px inside the flipped sticker's left edge must show the mirrored RIGHT colour.
        int photoX = Math.round(flipped.getLeft() + 3 - stickers.getFrameRect().left);
        assertEquals(RIGHT, done.getPixel(photoX, Math.round(flipped.getCenterY() - stickers.getFrameRect().top)));
        // Near the bottom-right corner the picture must not hold 0xFFFB8C00, the value the message
        // ties to handles, so the controls are not drawn into the output.
        assertNotEquals("no handles in the picture", 0xFFFB8C00,
                done.getPixel(Math.round(flipped.getRight() - 3 - stickers.getFrameRect().left), Math.round(flipped.getBottom() - 3 - stickers.getFrameRect().top)));
        // Finishing resets the unsaved-changes flag.
        assertFalse(StyleStore.getInstance().hasUnsavedChanges());

        ShareScreen shareScreen = Robolectric.buildActivity(ShareScreen.class, share).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) shareScreen.findViewById(R.id.imageShare)).getDrawable()).getBitmap();
        // The shown picture matches the rendered one at the top-left but must differ somewhere
        // from the middle column rightward and the three-quarter row downward, where the watermark
        // goes.
        assertEquals(done.getPixel(3, 3), shown.getPixel(3, 3));
        assertTrue("watermark", differs(done, shown, done.getWidth() / 2, done.getHeight() * 3 / 4));

        // Storage permissions are granted before the click so that saving can go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shareScreen.findViewById(R.id.button_save).performClick();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
        // Saving finishes asynchronously; the toast marks its end.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] saved = folder.listFiles();
        // The app's folder under public Pictures must hold exactly one file, and the toast names
        // its absolute path.
        assertEquals(1, saved.length);
        assertEquals(app.getString(R.string.image_saved_to, saved[0].getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        byte[] head = new byte[2];
        new FileInputStream(saved[0]).read(head);
        // JPEG files start with the bytes FF D8, so the picture is saved as JPEG, at the width of
        // the shown bitmap.
        assertEquals(0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));
        assertEquals(shown.getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    /** Whether any pixel right of and below (x, y) differs. */
    private static boolean differs(Bitmap a, Bitmap b, int x, int y) {
        // Scans from column x and row y to the far edges and stops at the first mismatch; b must
        // be at least as large as a.
        for (int i = x; i < a.getWidth(); i++) {
            for (int j = y; j < a.getHeight(); j++) {
                if (a.getPixel(i, j) != b.getPixel(i, j)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void iconsOpenTheEditorAndTheCameraWhosePhotoReplacesTheCut() throws Exception {
        ImageSticker slot = slot();
        // The top-left corner icon opens the editor. Both paths are built in the temp folder from
        // the cut's name: the prefix before _final.png is reused with _edited.png and _cuted.png.
        tap(stickers, slot.getLeft(), slot.getTop());
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdvanceEditScreen.class.getName(), edit.getComponent().getClassName());
        assertEquals(FileConstants.TEMP_FOLDER + "/1700000000000_edited.png", edit.getStringExtra("extra_croppedpath"));
        assertEquals(FileConstants.TEMP_FOLDER + "/1700000000000_cuted.png", edit.getStringExtra("extra_originalpath"));

        // The top-right corner icon opens the camera with isFromCrazart set.
        tap(stickers, slot.getRight(), slot.getTop());
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("isFromCrazart", false));
        File photo = writePng(solid(60, 60, SLOT), new File(app.getCacheDir(), "1700000000002_final.png"));
        // The camera result is delivered straight to the screen, with the photo's path in the
        // mTrimmedPath extra.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("mTrimmedPath", photo.getPath()));
        // The square photo takes the cut's place, fitted into its box.
        ImageSticker replaced = slot();
        // The 60 x 60 photo is fitted to the box's width, so it comes out width by width with the
        // old centre kept.
        assertEquals(SLOT, replaced.getBitmap().getPixel(30, 30));
        assertEquals(slot.getCenterY(), replaced.getCenterY(), 0.5f);
        assertEquals(slot.getWidth(), replaced.getWidth(), 0.5f);
        assertEquals(slot.getWidth(), replaced.getHeight(), 0.5f);
        assertTrue(StyleStore.getInstance().hasUnsavedChanges());
    }

    @Test
    public void purchasedPictureIsSharedWithoutWatermark() {
        // The purchase flag is stored in the app, so it is set back to false at the end to leave
        // the other tests watermarked.
        PurchaseHelper.setPurchased(app, true);
        screen.findViewById(R.id.button_done).performClick();
        Bitmap done = FileConstants.finalBitmap;
        ShareScreen shareScreen = Robolectric.buildActivity(ShareScreen.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // With a purchase the share screen shows the very bitmap that done produced, not a
        // watermarked copy.
        assertSame(done, ((BitmapDrawable) ((ImageView) shareScreen.findViewById(R.id.imageShare)).getDrawable()).getBitmap());
        PurchaseHelper.setPurchased(app, false);
    }

    @Test
    public void backWithoutChangesLeavesAtOnce() {
        // Nothing changed since loading, so back finishes without asking.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backAfterAMoveAsksAndYesLeaves() {
        ImageSticker slot = slot();
        // A 40 px drag marks the style as changed, so back must ask first.
        drag(stickers, slot.getCenterX(), slot.getCenterY(), slot.getCenterX() + 40, slot.getCenterY());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the click run before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tapsHideAndShowTheControlsAndTemplatePartsStayPut() {
        ImageSticker slot = slot();
        ImageSticker background = (ImageSticker) StyleStore.getInstance().getObjects().get(0);
        float left = background.getLeft();
        // A tap on empty frame space hides the controls. The drag that follows starts on the
        // background, which the template locks, and must not move it.
        tap(stickers, stickers.getFrameRect().left + 5, stickers.getFrameRect().top + 5);
        drag(stickers, stickers.getFrameRect().left + 5, stickers.getFrameRect().top + 5, 200, 200);
        assertEquals(left, background.getLeft(), 0f);
        // With the controls hidden the corner is no icon: nothing flips. A tap on the photo shows them again.
        tap(stickers, slot.getRight(), slot.getBottom());
        // Still the same sticker, so the corner tap did nothing.
        assertSame(slot, slot());
        // A tap on the photo brings the controls back, and then the corner tap flips it, replacing
        // the sticker.
        tap(stickers, slot.getCenterX(), slot.getCenterY());
        tap(stickers, slot.getRight(), slot.getBottom());
        assertNotSame(slot, slot());
    }

    @Test
    public void twoFingersScaleAndTurnTheSticker() {
        ImageSticker slot = slot();
        float x = slot.getCenterX(), y = slot.getCenterY(), width = slot.getWidth();
        // Fingers 40 px apart, side by side, end 80 px apart, one above the other, around the same middle.
        pinch(stickers, new float[]{x - 20, y, x + 20, y}, new float[]{x, y - 40, x, y + 40});
        // The fingers go from 40 to 80 apart, so the width doubles; they turn from side by side to
        // one above the other, which is 90 degrees; their midpoint stays at x,y, so the centre
        // does too.
        assertEquals(2 * width, slot.getWidth(), 0.5f);
        assertEquals(90f, slot.getRotation(), 0.5f);
        assertEquals(x, slot.getCenterX(), 0.5f);
        // After the quarter turn the sticker's height lies horizontally: a point 0.9 of half its
        // height right of the centre is inside it, and the same distance below is not.
        assertTrue(slot.contains(x + 0.9f * slot.getHeight() / 2, y));
        assertFalse(slot.contains(x, y + 0.9f * slot.getHeight() / 2));
    }
}

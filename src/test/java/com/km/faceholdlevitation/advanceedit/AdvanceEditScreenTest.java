/*
 * Tests for the erase screen that runs on a cut: erasing and restoring by finger, undo and redo,
 * auto erase by colour tolerance, clean-up of small leftovers, and saving both a full-size file
 * and a trimmed file, together with the back-press and failure paths. setUp makes the load and
 * save tasks run at once and writes one 60 x 60 picture as both the cut and the original. start
 * passes the three paths and keeps the erase view, touch turns picture pixels into touch events on
 * that view, and pixel reads the view's erased bitmap.
 */
package com.km.faceholdlevitation.advanceedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.km.faceholdlevitation.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The edit screen opened on a cut (a red square on a white background, itself still
 * holding its background) and its original, as PlaceEditScreen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvanceEditScreenTest {
    /**
     * In the picture the red square covers 20..39 on both axes and the blue speck covers x 4..6, y
     * 48..50; the rest is white left of x 30 and off-white from x 30 on.
     */
    private static final int SIZE = 60, WHITE = 0xFFFFFFFF, OFF_WHITE = 0xFFF0F0F0, RED = 0xFFFF0000,
            BLUE = 0xFF0000FF;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File cropped, original, trimmed;
    private AdvanceEditScreen activity;
    private EraseView eraseView;

    @Before
    public void setUp() throws Exception {
        // The load and save tasks run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                boolean square = x >= 20 && x < 40 && y >= 20 && y < 40;
                boolean speck = x >= 4 && x < 7 && y >= 48 && y < 51;
                // The square is tested first, then the speck, so each one overwrites the
                // background split.
                image.setRGB(x, y, square ? RED : speck ? BLUE : x < 30 ? WHITE : OFF_WHITE);
            }
        }
        cropped = new File(folder.getRoot(), "abc_edited.png");
        original = new File(folder.getRoot(), "abc_cuted.png");
        // The trimmed file is never written here, so whether it exists shows whether a save took
        // place.
        trimmed = new File(folder.getRoot(), "abc_final.png");
        ImageIO.write(image, "png", cropped);
        // The original holds the same pixels as the cut, so restoring draws back exactly what was
        // erased.
        ImageIO.write(image, "png", original);
    }

    private void start(boolean withCrop) {
        Intent intent = new Intent()
                .putExtra("extra_croppedpath", withCrop ? cropped.getPath() : folder.getRoot() + "/none.png")
                .putExtra("extra_originalpath", original.getPath())
                .putExtra("extra_trimmedpath", trimmed.getPath());
        activity = Robolectric.buildActivity(AdvanceEditScreen.class, intent).setup().get();
        idle();
        eraseView = activity.findViewById(R.id.sticker);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Drags (or taps, with one point) over the view at picture pixels {x, y, ...}. */
    private void touch(int... points) {
        // This mapping assumes the picture is scaled to fit and centred; with a 600 x 900 view,
        // scale = min(10, 15) = 10, left = 0 and top = 150, so picture pixel (30, 30) lands at
        // (305, 455).
        float scale = Math.min(eraseView.getWidth() / (float) SIZE, eraseView.getHeight() / (float) SIZE);
        float left = (eraseView.getWidth() - SIZE * scale) / 2, top = (eraseView.getHeight() - SIZE * scale) / 2;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Adding 0.5 aims at the centre of the pixel rather than its corner.
            float x = left + (points[i] + 0.5f) * scale, y = top + (points[i + 1] + 0.5f) * scale;
            eraseView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
            // ACTION_UP follows the last point, so a single point becomes a DOWN followed by an
            // UP, that is a tap.
            if (i + 2 == points.length) {
                eraseView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    private int pixel(int x, int y) {
        return eraseView.getErasedBitmap().getPixel(x, y);
    }

    @Test
    public void eraseRestoreUndoRedoAutoAndSave() throws Exception {
        start(true);
        assertTrue(eraseView.getWidth() > 0);

        // A drag along row 30 crosses the square; row 22, 8 pixels away, stays red, which bounds
        // how wide the brush is.
        touch(5, 30, 55, 30);
        assertEquals(0, pixel(30, 30) >>> 24);
        assertEquals(0, pixel(5, 30) >>> 24);
        assertEquals(RED, pixel(30, 22));
        assertEquals(WHITE, pixel(5, 10));

        // After this button, strokes bring pixels back instead of erasing them.
        click(R.id.img_adder);
        touch(25, 30, 35, 30);
        assertEquals(RED, pixel(30, 30));
        assertEquals(0, pixel(5, 30) >>> 24);

        // The first undo removes the restore stroke and the second removes the erase stroke; the
        // two redos replay them in the same order.
        click(R.id.btn_undo);
        assertEquals(0, pixel(30, 30) >>> 24);
        click(R.id.btn_undo);
        assertEquals(RED, pixel(30, 30));
        assertEquals(WHITE, pixel(5, 30));
        click(R.id.btn_redo);
        assertEquals(0, pixel(30, 30) >>> 24);
        click(R.id.btn_redo);
        assertEquals(RED, pixel(30, 30));

        // The tap is on the white half; the off-white half is within the tolerance of 25.
        click(R.id.fab_auto_erase);
        // Clean-up stays hidden until an auto erase has been applied.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_cleanup).getVisibility());
        touch(5, 5);
        assertEquals(0, pixel(5, 5) >>> 24);
        assertEquals(0, pixel(55, 55) >>> 24);
        // The red square lies outside the tolerance of white, so the same tap leaves it whole.
        assertEquals(RED, pixel(25, 25));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_cleanup).getVisibility());

        // Clean-up at tolerance 15 takes the 3 x 3 speck the tap left, not the 20 x 20 square.
        assertEquals(BLUE, pixel(5, 49));
        ((SeekBar) activity.findViewById(R.id.seekbar_tolerance)).setProgress(15);
        click(R.id.btn_cleanup);
        assertEquals(0, pixel(5, 49) >>> 24);
        assertEquals(RED, pixel(25, 25));

        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the trimmed path under imgPath.
        assertEquals(trimmed.getPath(), shadowOf(activity).getResultIntent().getStringExtra("imgPath"));
        // The cut file is overwritten with the full-size erased picture, keeping its 60 px width.
        BufferedImage full = ImageIO.read(cropped);
        assertEquals(SIZE, full.getWidth());
        assertEquals(0, full.getRGB(5, 5) >>> 24);
        assertEquals(RED, full.getRGB(30, 30));
        BufferedImage cut = ImageIO.read(trimmed);
        // The trimmed file is cut down to the bounds of the pixels that are still opaque, here
        // exactly the 20 x 20 square.
        assertEquals(20, cut.getWidth());
        assertEquals(20, cut.getHeight());
        assertEquals(RED, cut.getRGB(0, 0));
        assertEquals(RED, cut.getRGB(19, 19));
    }

    @Test
    public void backWithChangesAsksFirst() {
        start(true);
        // An auto erase counts as a change, which is what makes back ask first.
        click(R.id.fab_auto_erase);
        touch(5, 5);
        activity.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertFalse(activity.isFinishing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(trimmed.exists());
    }

    @Test
    public void withoutChangesSaveDoesNothingAndBackLeaves() {
        start(true);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        assertEquals(activity.getString(R.string.toast_msg_nothing_to_save_edit_screen), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // With nothing changed, back finishes at once, without a dialog and without a looper run.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(trimmed.exists());
    }

    @Test
    public void missingCutOrUnwritableSaveClosesWithoutResult() {
        // A missing cut closes the screen during setup, with no result set.
        start(false);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // Its parent folder does not exist, so the save cannot write the file; start reads the new
        // value.
        trimmed = new File(folder.getRoot(), "gone/abc_final.png");
        start(true);
        click(R.id.fab_auto_erase);
        touch(5, 5);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}

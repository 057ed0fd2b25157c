/*
 * Keeps three same-sized pixel arrays: startPixels as loaded, pixels as currently edited, and
 * originalPixels for adder mode. A bitmap mirrors pixels for drawing. Touches are mapped from view
 * to bitmap coordinates through the inverse of drawMatrix, which fits the image centred in the
 * view and then applies the user's zoom. Each edit writes into pixels, is recorded in strokes, and
 * pushes the changed rectangle to the bitmap through showPixels. Undo rebuilds pixels from
 * startPixels by replaying every remaining stroke, while redo replays just one, and any new stroke
 * empties the redo list.
 */
package com.km.faceholdlevitation.advanceedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.faceholdlevitation.advanceedit.listener.SelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the cut photo and edits its transparency. Erase mode clears the pixels under the finger,
 * adder mode paints the original's pixels back, auto mode clears the area of similar colour around
 * a tap, zoom mode pans and pinch-zooms instead of painting, and effect mode leaves the picture
 * alone. Every edit is kept as an EraseStroke (path in bitmap pixels, size, mode, paint); undo
 * and redo replay the kept strokes on the pixels given in setImages.
 */
public class EraseView extends View {

    public interface EraseViewListener {
        void onAutoRemoveDone();
    }

    /**
     * These stroke modes are stored in EraseStroke and switched on in apply; erase and adder share
     * the painting branch there.
     */
    static final int MODE_ERASE = 0;
    static final int MODE_ADDER = 1;
    static final int MODE_AUTO = 2;
    static final int MODE_CLEANUP = 3;

    private Bitmap bitmap;
    /**
     * All three arrays are row-major with index y * imageWidth + x; originalPixels stays null when
     * no original is given.
     */
    private int[] startPixels, pixels, originalPixels;
    private int imageWidth, imageHeight;
    private final List<EraseStroke> strokes = new ArrayList<>();
    private final List<EraseStroke> redoStrokes = new ArrayList<>();
    /**
     * The stroke being drawn while a finger is down. It is recorded only on ACTION_UP or
     * ACTION_CANCEL, and until then it is drawn over the bitmap as a preview.
     */
    private EraseStroke currentStroke;
    private StrokePath currentPath;
    /**
     * Bitmap coordinates of the previous touch point, so each move paints the segment from there.
     */
    private float lastX, lastY;

    /**
     * edited marks changes made outside the stroke list and is set by the host; hasChanges reports
     * true if either source shows a change.
     */
    private boolean zoom, effectMode, autoMode, adderMode, edited;
    /** Brush diameter in view pixels, as the size seek bar gives it. */
    private int brushSize = 30;
    /** Largest difference per colour channel (0-255) that auto mode still takes as the same colour. */
    private float tolerance = 25;

    /**
     * zoomMatrix holds only the pan and pinch. drawMatrix is the fit-to-view transform followed by
     * zoomMatrix, and inverse maps touches back into bitmap pixels. updateMatrix keeps the last
     * two in step.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint autoPaint = new Paint();
    /**
     * View-space anchor of the last pan step, and the finger spread at the last pinch step.
     */
    private float touchX, touchY, pinchDistance;

    private EraseViewListener autoRemoveListener;
    private SelectionListener loadListener;

    public EraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        autoPaint.setColor(0x552196F3);
    }

    public void setLoadListener(SelectionListener listener) {
        loadListener = listener;
    }

    public void setOnAutoRemoverCompleteListener(EraseViewListener listener) {
        autoRemoveListener = listener;
    }

    /**
     * Starts editing a copy of cropped; original (scaled to the cropped size when it differs) is
     * what adder mode paints back. Drops any earlier strokes.
     */
    public void setImages(Bitmap cropped, Bitmap original) {
        imageWidth = cropped.getWidth();
        imageHeight = cropped.getHeight();
        startPixels = new int[imageWidth * imageHeight];
        cropped.getPixels(startPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        // Edits start on a copy, so startPixels stays the base that undo replays from.
        pixels = startPixels.clone();
        originalPixels = null;
        if (original != null) {
            Bitmap scaled = original;
            if (original.getWidth() != imageWidth || original.getHeight() != imageHeight) {
                // Scaling gives originalPixels the same indexes as pixels, so adder mode can copy
                // pixel i straight across.
                scaled = Bitmap.createScaledBitmap(original, imageWidth, imageHeight, true);
            }
            originalPixels = new int[imageWidth * imageHeight];
            scaled.getPixels(originalPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            if (scaled != original) scaled.recycle();
        }
        if (bitmap != null) bitmap.recycle();
        bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        strokes.clear();
        redoStrokes.clear();
        edited = false;
        // A newly loaded image starts unzoomed.
        zoomMatrix.reset();
        updateMatrix();
        if (loadListener != null) loadListener.onSelectionCleared();
        invalidate();
    }

    public void setTolerance(float tolerance) {
        this.tolerance = tolerance;
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    /** Each mode turned on turns the other three off; all off is erase mode. */
    public void setZoom(boolean zoom) {
        this.zoom = zoom;
        if (zoom) effectMode = autoMode = adderMode = false;
    }

    public void setEffectMode(boolean effectMode) {
        this.effectMode = effectMode;
        if (effectMode) zoom = autoMode = adderMode = false;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
        if (autoMode) zoom = effectMode = adderMode = false;
    }

    public void setAdderMode(boolean adderMode) {
        this.adderMode = adderMode;
        if (adderMode) zoom = effectMode = autoMode = false;
    }

    public boolean hasChanges() {
        return edited || !strokes.isEmpty();
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /** A new bitmap holding the edited pixels at the size of the cropped image. */
    public Bitmap getErasedBitmap() {
        // Builds the bitmap from the array, so later edits do not change the returned bitmap.
        return Bitmap.createBitmap(pixels, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
    }

    public void undo() {
        if (strokes.isEmpty()) return;
        redoStrokes.add(strokes.remove(strokes.size() - 1));
        // Erased pixels cannot be recovered in place, so undo resets to startPixels and replays
        // every stroke except the removed one; its cost grows with the length of the history.
        System.arraycopy(startPixels, 0, pixels, 0, pixels.length);
        for (EraseStroke stroke : strokes) {
            apply(stroke);
        }
        showPixels(0, 0, imageWidth - 1, imageHeight - 1);
    }

    public void redo() {
        if (redoStrokes.isEmpty()) return;
        EraseStroke stroke = redoStrokes.remove(redoStrokes.size() - 1);
        strokes.add(stroke);
        // Redo can apply just the restored stroke on top, because pixels already hold every
        // earlier stroke.
        apply(stroke);
        showPixels(0, 0, imageWidth - 1, imageHeight - 1);
    }

    /** Clears the specks left around the cut; radius is passed to the clean-up as is. */
    public void cleanUp(int radius) {
        // The empty path carries no points; apply needs only the size for MODE_CLEANUP, and the
        // size holds the radius.
        EraseStroke stroke = new EraseStroke(new StrokePath(), radius, MODE_CLEANUP, autoPaint);
        addStroke(stroke);
        apply(stroke);
        showPixels(0, 0, imageWidth - 1, imageHeight - 1);
    }

    /** Lets go of the bitmaps; the view draws nothing afterwards. */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        startPixels = pixels = originalPixels = null;
        strokes.clear();
        redoStrokes.clear();
        currentStroke = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        // Skipped until both an image and a laid-out size exist; onSizeChanged and setImages each
        // call it, so whichever comes last sets the matrices.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        drawMatrix.setRectToRect(new RectF(0, 0, imageWidth, imageHeight),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // postConcat applies the zoom after the fit, so panning and pinching work in view pixels.
        drawMatrix.postConcat(zoomMatrix);
        drawMatrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
        if (currentStroke != null) {
            canvas.save();
            // The preview stroke is in bitmap coordinates, so it is drawn under drawMatrix to line
            // up with the bitmap.
            canvas.concat(drawMatrix);
            currentStroke.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false in effect mode leaves the gesture unconsumed, so the view reacts to no
        // touch.
        if (bitmap == null || effectMode) return false;
        if (zoom) return onZoomTouch(event);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        if (autoMode) {
            // Auto mode acts once per gesture, at the point where the finger lifts.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) autoRemove((int) point[0], (int) point[1]);
            return true;
        }
        int mode = adderMode ? MODE_ADDER : MODE_ERASE;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Converts the brush size from view pixels to bitmap pixels, since mapRadius(1f)
                // is the on-screen length of one bitmap pixel. Example: a brush of 30 at a scale
                // of 2 gives a stroke 15 pixels wide; the max keeps the width at least 1.
                int size = Math.max(1, Math.round(brushSize / drawMatrix.mapRadius(1f)));
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(size);
                paint.setColor(mode == MODE_ADDER ? 0x5500C853 : 0x55FF1744);
                currentPath = new StrokePath();
                currentPath.moveTo(point[0], point[1]);
                currentStroke = new EraseStroke(currentPath, size, mode, paint);
                // A zero-length segment paints a round dot at the touch-down point, so a tap
                // without moving still edits.
                paintSegment(mode, size, point[0], point[1], point[0], point[1], true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke == null) return false;
                currentPath.lineTo(point[0], point[1]);
                // The width fixed at touch-down holds for the whole stroke.
                paintSegment(mode, currentStroke.getSize(), lastX, lastY, point[0], point[1], true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The stroke is recorded only once it ends; pixels were already changed as the
                // finger moved.
                if (currentStroke != null) addStroke(currentStroke);
                currentStroke = null;
                currentPath = null;
                invalidate();
                return true;
            default:
                return true;
        }
        lastX = point[0];
        lastY = point[1];
        invalidate();
        return true;
    }

    private boolean onZoomTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    pinchDistance = distance(event);
                    // The pinch anchor is the midpoint between the two fingers.
                    touchX = (event.getX(0) + event.getX(1)) / 2;
                    touchY = (event.getY(0) + event.getY(1)) / 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    float d = distance(event);
                    // Each move first pans by how far the midpoint moved, then scales about the
                    // new midpoint by the change in spread. Example: fingers going from 100 to 150
                    // pixels apart scale the image by 1.5.
                    zoomMatrix.postTranslate(midX - touchX, midY - touchY);
                    if (pinchDistance > 0) zoomMatrix.postScale(d / pinchDistance, d / pinchDistance, midX, midY);
                    // Storing the current spread makes each step's scale relative to the previous
                    // step, not to the start of the pinch.
                    pinchDistance = d;
                    touchX = midX;
                    touchY = midY;
                } else {
                    zoomMatrix.postTranslate(event.getX() - touchX, event.getY() - touchY);
                    touchX = event.getX();
                    touchY = event.getY();
                }
                updateMatrix();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen carries on panning from where it is.
                int kept = event.getActionIndex() == 0 ? 1 : 0;
                touchX = event.getX(kept);
                touchY = event.getY(kept);
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void autoRemove(int x, int y) {
        // A tap outside the image does nothing, not even the listener call.
        if (x < 0 || y < 0 || x >= imageWidth || y >= imageHeight) return;
        StrokePath path = new StrokePath();
        path.moveTo(x, y);
        // The rounded tolerance is stored as the stroke's size, so a replay uses the same
        // tolerance even if the setting changes later.
        EraseStroke stroke = new EraseStroke(path, Math.round(tolerance), MODE_AUTO, autoPaint);
        // Only a fill that cleared something is recorded, so a tap on a transparent pixel leaves
        // the history untouched; the listener is told in either case.
        if (floodClear(x, y, stroke.getSize()) > 0) {
            addStroke(stroke);
            showPixels(0, 0, imageWidth - 1, imageHeight - 1);
        }
        if (autoRemoveListener != null) autoRemoveListener.onAutoRemoveDone();
    }

    private void addStroke(EraseStroke stroke) {
        strokes.add(stroke);
        redoStrokes.clear();
    }

    /** Replays one kept stroke on the pixels. */
    private void apply(EraseStroke stroke) {
        // All strokes are built in this class with a StrokePath, so this cast holds.
        List<PointF> points = ((StrokePath) stroke.getPath()).points;
        switch (stroke.getMode()) {
            case MODE_AUTO:
                floodClear((int) points.get(0).x, (int) points.get(0).y, stroke.getSize());
                break;
            case MODE_CLEANUP:
                int[] cleaned = AutoBgRemoverNdkClass.removerFromNdkCleanUp(pixels, -1, -1, imageWidth, imageHeight, stroke.getSize());
                // The result is copied into pixels so the array used by the view and by undo stays
                // the same object.
                System.arraycopy(cleaned, 0, pixels, 0, pixels.length);
                break;
            default:
                for (int i = 0; i < points.size(); i++) {
                    // Point 0 is paired with itself to paint the starting dot, then each point is
                    // paired with the one before it, matching the live drawing.
                    PointF from = points.get(i == 0 ? 0 : i - 1), to = points.get(i);
                    paintSegment(stroke.getMode(), stroke.getSize(), from.x, from.y, to.x, to.y, false);
                }
        }
    }

    /**
     * Clears (erase) or restores from the original (adder) every pixel whose centre lies within
     * size / 2 of the segment; show pushes the changed rectangle to the shown bitmap.
     */
    private void paintSegment(int mode, int size, float x0, float y0, float x1, float y1, boolean show) {
        float r = size / 2f;
        // The loop is limited to the segment's bounding box grown by r and clipped to the image; a
        // box wholly outside the image gives left > right or top > bottom and returns early.
        int left = Math.max(0, (int) Math.floor(Math.min(x0, x1) - r));
        int top = Math.max(0, (int) Math.floor(Math.min(y0, y1) - r));
        int right = Math.min(imageWidth - 1, (int) Math.ceil(Math.max(x0, x1) + r));
        int bottom = Math.min(imageHeight - 1, (int) Math.ceil(Math.max(y0, y1) + r));
        if (left > right || top > bottom) return;
        float dx = x1 - x0, dy = y1 - y0, length2 = dx * dx + dy * dy;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float px = x + 0.5f - x0, py = y + 0.5f - y0;
                // t projects the pixel centre onto the segment, clamped to 0..1 so that points
                // past either end measure to the nearest endpoint; a zero-length segment uses t =
                // 0, which gives a disc. Example: for the segment (0,0)-(10,0) and centre (12.5,
                // 3.5), t = 1 and the squared distance is 18.5, so the pixel is hit only when r is
                // at least about 4.3.
                float t = length2 == 0 ? 0 : Math.max(0, Math.min(1, (px * dx + py * dy) / length2));
                float ex = px - t * dx, ey = py - t * dy;
                if (ex * ex + ey * ey <= r * r) {
                    int i = y * imageWidth + x;
                    // Adder mode relies on originalPixels, which is set only when setImages got an
                    // original.
                    pixels[i] = mode == MODE_ADDER ? originalPixels[i] : Color.TRANSPARENT;
                }
            }
        }
        if (show) showPixels(left, top, right, bottom);
    }

    /**
     * Clears the 4-connected area around (x, y) whose colour differs from the tapped pixel by at
     * most tolerance in each channel; already transparent pixels stop it. Returns the cleared count.
     */
    private int floodClear(int x, int y, int tolerance) {
        // The tapped colour is read before any clearing and every comparison uses it, so the fill
        // does not drift as it spreads.
        int seed = pixels[y * imageWidth + x];
        if (Color.alpha(seed) == 0) return 0;
        // An explicit stack, doubled when full, keeps large areas from needing deep recursion.
        int[] stack = new int[1024];
        int top = 0, count = 0;
        stack[top++] = y * imageWidth + x;
        // Pixels are cleared when they are pushed, so a cleared pixel fails the similar check and
        // is never pushed twice.
        pixels[y * imageWidth + x] = Color.TRANSPARENT;
        while (top > 0) {
            int i = stack[--top];
            count++;
            int px = i % imageWidth, py = i / imageWidth;
            for (int n = 0; n < 4; n++) {
                // n = 0 to 3 visits the left, right, upper and lower neighbours.
                int nx = px + (n == 0 ? -1 : n == 1 ? 1 : 0);
                int ny = py + (n == 2 ? -1 : n == 3 ? 1 : 0);
                if (nx < 0 || ny < 0 || nx >= imageWidth || ny >= imageHeight) continue;
                int j = ny * imageWidth + nx;
                if (!similar(pixels[j], seed, tolerance)) continue;
                pixels[j] = Color.TRANSPARENT;
                if (top == stack.length) {
                    int[] bigger = new int[stack.length * 2];
                    System.arraycopy(stack, 0, bigger, 0, top);
                    stack = bigger;
                }
                stack[top++] = j;
            }
        }
        return count;
    }

    private static boolean similar(int color, int seed, int tolerance) {
        // Transparent pixels never match, which stops the fill at earlier cuts. Example: with
        // tolerance 25, a seed of (200,100,50) matches (220,90,70) but not (230,100,50).
        return Color.alpha(color) != 0
                && Math.abs(Color.red(color) - Color.red(seed)) <= tolerance
                && Math.abs(Color.green(color) - Color.green(seed)) <= tolerance
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= tolerance;
    }

    private void showPixels(int left, int top, int right, int bottom) {
        int w = right - left + 1, h = bottom - top + 1;
        // The offset top * imageWidth + left, with stride imageWidth, copies just the w x h
        // rectangle out of the row-major array.
        bitmap.setPixels(pixels, top * imageWidth + left, imageWidth, left, top, w, h);
        invalidate();
    }

    /** A path that also keeps its points, so a kept stroke can be painted again on the pixels. */
    private static class StrokePath extends Path {
        final List<PointF> points = new ArrayList<>();

        @Override
        public void moveTo(float x, float y) {
            super.moveTo(x, y);
            points.add(new PointF(x, y));
        }

        @Override
        public void lineTo(float x, float y) {
            super.lineTo(x, y);
            points.add(new PointF(x, y));
        }
    }
}

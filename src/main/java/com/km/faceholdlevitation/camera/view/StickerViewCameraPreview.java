/*
 * Draws a stack of sticker objects onto one canvas and sends touches to a StickerTouchHandler,
 * which calls back into this view through its Listener methods. Items sit in one list in the order
 * they were added. onDraw paints them first to last, so later items cover earlier ones, while
 * findStickerAt searches last to first so a touch picks the topmost visible item. The checks for
 * drag, rotate and scale all return false here. getFinalBitmap renders the whole view and crops it
 * to the frame rectangle, so setFrameRect must be called before it.
 */
package com.km.faceholdlevitation.camera.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.faceholdlevitation.pasteedit.sticker.StickerItem;
import com.km.faceholdlevitation.pasteedit.sticker.StickerTouchHandler;

import java.util.ArrayList;
import java.util.List;

public class StickerViewCameraPreview extends View implements StickerTouchHandler.Listener {
    private StickerTouchHandler touchHandler = new StickerTouchHandler(this);
    private StickerTouchHandler.Touch touchState = new StickerTouchHandler.Touch();
    private boolean enabled = true;
    /**
     * Bit mask read by reportStickerState. With the starting value 1, bit 1 is set and bit 2 is
     * clear. The flag passed with the averaged scale is then true, the flag passed with the
     * separate X/Y scales is false, and the flag passed with the angle is true.
     */
    private int flags = 1;
    /**
     * Holds objects of any type, but only StickerItem entries are drawn, hit-tested, fitted or
     * reported; the rest are passed over.
     */
    private List<Object> images;
    private Paint paint;
    private RectF frameRect;

    public StickerViewCameraPreview(Context context) {
        this(context, null);
        this.initialize();
    }

    public StickerViewCameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.initialize();
    }

    public StickerViewCameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
        this.initialize();
    }

    private void initialize() {
        this.images = new ArrayList<>();
    }

    public void addImage(Object sticker) {
        this.images.add(sticker);
    }

    /**
     * Fits only the most recently added item to rect. It uses the three-argument fitTo with true
     * once the sticker reports loaded, and the two-argument form before that. The list must not be
     * empty, because get(size - 1) on an empty ArrayList throws IndexOutOfBoundsException.
     */
    public void fitLastImage(Context c, RectF rect) {
        Resources r = c.getResources();
        if (this.images.get(this.images.size() - 1) instanceof StickerItem) {
            if (((StickerItem) this.images.get(this.images.size() - 1)).isLoaded()) {
                ((StickerItem) this.images.get(this.images.size() - 1)).fitTo(r, rect, true);
            } else {
                ((StickerItem) this.images.get(this.images.size() - 1)).fitTo(r, rect);
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int num = this.images.size();

        for (int i = 0; i < num; ++i) {
            // The try sits inside the loop so that an exception from one item is logged and the
            // remaining items still paint.
            try {
                if (this.images.get(i) instanceof StickerItem) {
                    ((StickerItem) this.images.get(i)).draw(canvas);
                }
            } catch (Exception e) {
                Log.v("KM", "Error drawing");
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // All gesture handling is delegated; the handler decides which sticker is hit and calls
        // the Listener methods below.
        return this.touchHandler.onTouch(e);
    }

    @Override
    public void onStickerDown(Object sticker, StickerTouchHandler.Touch touch) {

    }

    @Override
    public void onStickerUp(Object sticker, StickerTouchHandler.Touch touch) {

    }

    /**
     * All three permission checks return false for every touch, so the handler is not allowed to
     * drag, rotate or scale on its own.
     */
    @Override
    public boolean canDrag(StickerTouchHandler.Touch touch) {
        return false;
    }

    @Override
    public boolean canRotate(StickerTouchHandler.Touch touch) {
        return false;
    }

    @Override
    public boolean canScale(StickerTouchHandler.Touch touch) {
        return false;
    }

    @Override
    public Object findStickerAt(StickerTouchHandler.Touch touch) {
        float touchX = touch.getX();
        float touchY = touch.getY();

        // Topmost sticker first
        for (int i = this.images.size() - 1; i >= 0; --i) {
            Object image = this.images.get(i);
            if (image instanceof StickerItem) {
                StickerItem sticker = (StickerItem) image;
                // Hidden stickers are skipped, so a touch falls through to the next visible
                // sticker below.
                if (sticker.contains(touchX, touchY) && !sticker.isHidden()) {
                    return image;
                }
            }
        }

        return null;
    }

    @Override
    public void moveSticker(Object sticker, StickerTouchHandler.Touch touch) {
        // Feeds the touch to StickerItem's static tracker, then invalidates so onDraw repaints
        // with the new state.
        StickerItem.trackTouch(touch);
        this.invalidate();
    }

    @Override
    public void reportStickerState(Object sticker, StickerItem.StateReporter reporter) {
        if (sticker instanceof StickerItem) {
            StickerItem state = (StickerItem) sticker;
            // The uniform scale is the mean of the two axes. For example, scaleX 1.2 and scaleY
            // 0.8 give 1.0.
            reporter.report(state.getCenterX(), state.getCenterY(), (this.flags & 2) == 0, (state.getScaleX() + state.getScaleY()) / 2, (this.flags & 2) != 0, state.getScaleX(), state.getScaleY(), (this.flags & 1) != 0, state.getAngle());
        }

    }

    @Override
    public boolean applyStickerAction(Object sticker, StickerItem.StateReporter reporter, StickerTouchHandler.Touch touch) {
        StickerItem.trackTouch(touch);
        boolean handled = false;
        if (sticker instanceof StickerItem) {
            handled = ((StickerItem) sticker).applyTo(reporter);
        }

        // The view is redrawn only when applyTo reports a change; an object that is not a
        // StickerItem yields false.
        if (handled) {
            this.invalidate();
        }

        return handled;
    }

    /**
     * Returns the live list, so changes made by callers alter what onDraw paints.
     */
    public List<Object> getImages() {
        return this.images;
    }

    public RectF getFrameRect() {
        return this.frameRect;
    }

    public void setFrameRect(RectF f) {
        this.frameRect = f;
    }

    public Bitmap getFinalBitmap() {
        // The crop takes frameRect's float edges truncated to int (a left of 10.7 becomes 10). The
        // rectangle must lie inside the view's width and height, or createBitmap throws
        // IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        this.draw(new Canvas(b));
        Bitmap bitmap = Bitmap.createBitmap(b, (int) this.frameRect.left, (int) this.frameRect.top, (int) this.frameRect.width(), (int) this.frameRect.height());
        b.recycle();
        return bitmap;
    }

    public List<Object> getImageList() {
        return this.images;
    }
}

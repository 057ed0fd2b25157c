/*
 * Shows and edits a template's objects, which live in the StyleStore singleton rather than in the
 * view. StickerTouchHandler feeds each gesture back through the Listener methods here:
 * findStickerAt picks the sticker to move, reportStickerState gives its start state and
 * applyStickerAction moves it. onStickerDown, moveSticker and onStickerUp together decide whether
 * the gesture was a tap. A tap becomes an icon click or an object selection for the OnTapListener,
 * which must be set before the first tap ends.
 */
package com.km.faceholdlevitation.pasteedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.km.faceholdlevitation.pasteedit.model.ImageSticker;
import com.km.faceholdlevitation.pasteedit.sticker.StickerItem;
import com.km.faceholdlevitation.pasteedit.sticker.StickerTouchHandler;
import com.km.faceholdlevitation.utils.StyleStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws StyleStore's object list inside the template frame. Editable stickers can be dragged with
 * one finger and scaled and turned with two; a tap reports the sticker under it, or the icon of a
 * sticker whose controls show, to the OnTapListener.
 */
public class StickerViewPasteEdit extends View implements StickerTouchHandler.Listener {

    public interface OnTapListener {
        void onObjectSelected(Object sticker, StickerTouchHandler.Touch touch);

        void onReplaceClicked(Object sticker, boolean clicked);

        void onEditClicked(Object sticker, boolean clicked);

        void onFlipClicked(Object sticker, boolean clicked);
    }

    private final StickerTouchHandler touchHandler = new StickerTouchHandler(this);
    private final Paint framePaint = new Paint();
    /**
     * Distance in pixels a finger may travel before a gesture stops counting as a tap.
     */
    private final int touchSlop;
    private OnTapListener onTapListener;
    private RectF frameRect;

    /**
     * State of the running gesture: where the first finger went down, whether it has passed the
     * slop, and which sticker and icon were under it then.
     */
    private float downX, downY;
    private boolean moved;
    private ImageSticker iconSticker;
    private int downIcon;

    public StickerViewPasteEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    public List<Object> getImages() {
        return StyleStore.getInstance().getObjects();
    }

    public void addImage(Object sticker) {
        getImages().add(sticker);
    }

    /** Fits the last added sticker into rect. */
    public void placeImage(Context context, RectF rect) {
        // Takes the last entry, so this must follow addImage; on an empty list get(-1) throws.
        Object last = getImages().get(getImages().size() - 1);
        if (last instanceof StickerItem) {
            ((StickerItem) last).fitTo(context.getResources(), rect, true);
        }
    }

    public RectF getFrameRect() {
        return frameRect;
    }

    public void setFrameRect(RectF frameRect) {
        this.frameRect = frameRect;
    }

    /** The stickers bottom first, in list order. */
    private List<StickerItem> drawOrder() {
        List<StickerItem> stickers = new ArrayList<>();
        for (Object object : getImages()) {
            if (object instanceof StickerItem) {
                stickers.add((StickerItem) object);
            }
        }
        return stickers;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frameRect != null) {
            canvas.drawRect(frameRect, framePaint);
        }
        // Non-sticker entries are skipped, and hidden stickers are not drawn.
        for (StickerItem sticker : drawOrder()) {
            if (!sticker.isHidden()) {
                sticker.draw(canvas);
            }
        }
    }

    /** The picture inside the frame, as drawn now. */
    public Bitmap getFinalBitmap() {
        // Renders the whole view offscreen, then cuts out the frame with its edges truncated to
        // whole pixels. frameRect must be set and lie inside the view.
        Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(whole));
        Bitmap bitmap = Bitmap.createBitmap(whole, (int) frameRect.left, (int) frameRect.top, (int) frameRect.width(), (int) frameRect.height());
        whole.recycle();
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.onTouch(event);
    }

    /** The topmost sticker with its controls showing and one of its icons at the touch. */
    private ImageSticker findIconSticker(StickerTouchHandler.Touch touch) {
        List<StickerItem> stickers = drawOrder();
        // Walks from the end of the list, because the last entry is drawn last and so sits on top.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i) instanceof ImageSticker
                    && ((ImageSticker) stickers.get(i)).findIconAt(touch.getX(), touch.getY()) != ImageSticker.ICON_NONE) {
                return (ImageSticker) stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public Object findStickerAt(StickerTouchHandler.Touch touch) {
        // An icon is for tapping, not for moving its sticker.
        if (findIconSticker(touch) != null) {
            return null;
        }
        // Only editable stickers move; the rest of the template stays put.
        List<StickerItem> stickers = drawOrder();
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerItem sticker = stickers.get(i);
            if (sticker instanceof ImageSticker && ((ImageSticker) sticker).isEditable()
                    && !sticker.isHidden() && sticker.contains(touch.getX(), touch.getY())) {
                return sticker;
            }
        }
        return null;
    }

    @Override
    public void onStickerDown(Object sticker, StickerTouchHandler.Touch touch) {
        downX = touch.getX();
        downY = touch.getY();
        // Resets the tap state for the new gesture. The icon found here is the one the finger must
        // lift over for the tap to count as a click.
        moved = false;
        iconSticker = findIconSticker(touch);
        downIcon = iconSticker != null ? iconSticker.findIconAt(downX, downY) : ImageSticker.ICON_NONE;
    }

    @Override
    public void moveSticker(Object sticker, StickerTouchHandler.Touch touch) {
        StickerItem.trackTouch(touch);
        // Example: with a slop of 24, a finger going from (100, 100) to (115, 120) has travelled
        // 25, so the gesture is no longer a tap. Any move with two fingers down ends the tap too.
        if (touch.isMultiTouch() || Math.hypot(touch.getX() - downX, touch.getY() - downY) > touchSlop) {
            moved = true;
        }
    }

    @Override
    public void onStickerUp(Object sticker, StickerTouchHandler.Touch touch) {
        // After ACTION_UP this touch is no longer down, so StickerItem.applyTo ignores state until
        // the next gesture.
        StickerItem.trackTouch(touch);
        if (moved) {
            return;
        }
        // A click needs the same icon under the finger at both down and up. Otherwise the
        // selection gets the sticker the gesture held. That sticker is null when the finger went
        // down on an icon, on empty space or on a non-editable sticker.
        if (iconSticker != null && iconSticker.findIconAt(touch.getX(), touch.getY()) == downIcon) {
            switch (downIcon) {
                case ImageSticker.ICON_EDIT:
                    onTapListener.onEditClicked(iconSticker, true);
                    break;
                case ImageSticker.ICON_REPLACE:
                    onTapListener.onReplaceClicked(iconSticker, true);
                    break;
                case ImageSticker.ICON_FLIP:
                    onTapListener.onFlipClicked(iconSticker, true);
                    break;
            }
        } else {
            onTapListener.onObjectSelected(sticker, touch);
        }
        invalidate();
    }

    /**
     * All three gestures are allowed for any touch; only findStickerAt limits what can move.
     */
    @Override
    public boolean canDrag(StickerTouchHandler.Touch touch) {
        return true;
    }

    @Override
    public boolean canRotate(StickerTouchHandler.Touch touch) {
        return true;
    }

    @Override
    public boolean canScale(StickerTouchHandler.Touch touch) {
        return true;
    }

    @Override
    public void reportStickerState(Object sticker, StickerItem.StateReporter reporter) {
        if (sticker instanceof StickerItem) {
            // The mean axis scale is reported as the single scale: scaleX 2 and scaleY 1 report
            // 1.5. Fingers spreading from 100 to 150 px make that 2.25. applyTo then multiplies
            // both axes by 2.25 / 1.5 = 1.5, giving 3 and 1.5, so the aspect ratio holds.
            StickerItem state = (StickerItem) sticker;
            // Both axes scale alike, and the sticker turns.
            reporter.report(state.getCenterX(), state.getCenterY(), true, (state.getScaleX() + state.getScaleY()) / 2,
                    false, state.getScaleX(), state.getScaleY(), true, state.getAngle());
        }
    }

    @Override
    public boolean applyStickerAction(Object sticker, StickerItem.StateReporter reporter, StickerTouchHandler.Touch touch) {
        // Records the touch first, since applyTo only takes the state while the tracked touch is
        // down.
        StickerItem.trackTouch(touch);
        boolean handled = sticker instanceof StickerItem && ((StickerItem) sticker).applyTo(reporter);
        if (handled) {
            // Only a change that took effect marks the style unsaved and redraws.
            StyleStore.getInstance().setUnsavedChanges(true);
            invalidate();
        }
        return handled;
    }
}

package com.km.faceholdlevitation.pasteedit.sticker;

import android.view.MotionEvent;

/**
 * Turns the touch events of a view into sticker moves: one finger drags the sticker it went down
 * on, two fingers scale it by the change of their distance and rotate it by the change of the
 * angle between them. The listener says which of these it allows, finds the sticker under the
 * finger, reports the sticker's state when a gesture starts and applies the new state.
 */
public class StickerTouchHandler {

    public interface Listener {
        /** The first finger went down; sticker is the one under it, or null. */
        void onStickerDown(Object sticker, Touch touch);

        /** The last finger went up; sticker is the one the gesture held, or null. */
        void onStickerUp(Object sticker, Touch touch);

        boolean canDrag(Touch touch);

        boolean canRotate(Touch touch);

        boolean canScale(Touch touch);

        Object findStickerAt(Touch touch);

        /** The fingers moved; sticker is the one the gesture holds, or null. */
        void moveSticker(Object sticker, Touch touch);

        void reportStickerState(Object sticker, StickerItem.StateReporter reporter);

        boolean applyStickerAction(Object sticker, StickerItem.StateReporter reporter, Touch touch);
    }

    /**
     * One moment of a gesture: the finger position (the midpoint of the first two fingers when
     * there are two), and for two fingers their distance and angle.
     */
    public static class Touch {
        private float x, y;
        private float x0, y0, x1, y1;
        private boolean multiTouch;
        private boolean down;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public boolean isMultiTouch() {
            return multiTouch;
        }

        public boolean isDown() {
            return down;
        }

        /** Distance between the two fingers, 0 with one finger. */
        public float getSpan() {
            return multiTouch ? (float) Math.hypot(x1 - x0, y1 - y0) : 0f;
        }

        /** Angle of the line from the first to the second finger, in radians. */
        public float getTouchAngle() {
            return multiTouch ? (float) Math.atan2(y1 - y0, x1 - x0) : 0f;
        }

        public void set(Touch other) {
            x = other.x;
            y = other.y;
            x0 = other.x0;
            y0 = other.y0;
            x1 = other.x1;
            y1 = other.y1;
            multiTouch = other.multiTouch;
            down = other.down;
        }

        /** Reads the event, leaving out the pointer at skipIndex (the one going up), or none for -1. */
        void set(MotionEvent event, int skipIndex) {
            int action = event.getActionMasked();
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            int found = 0;
            for (int i = 0; i < event.getPointerCount() && found < 2; i++) {
                if (i == skipIndex) {
                    continue;
                }
                if (found == 0) {
                    x0 = event.getX(i);
                    y0 = event.getY(i);
                } else {
                    x1 = event.getX(i);
                    y1 = event.getY(i);
                }
                found++;
            }
            multiTouch = found == 2;
            x = multiTouch ? (x0 + x1) / 2 : x0;
            y = multiTouch ? (y0 + y1) / 2 : y0;
        }
    }

    private final Listener listener;
    private Object sticker;
    private final Touch touch = new Touch();
    private final Touch startTouch = new Touch();
    private final StickerItem.StateReporter startState = new StickerItem.StateReporter();
    private final StickerItem.StateReporter newState = new StickerItem.StateReporter();

    public StickerTouchHandler(Listener listener) {
        this.listener = listener;
    }

    public boolean onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        touch.set(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                sticker = listener.findStickerAt(touch);
                listener.onStickerDown(sticker, touch);
                if (sticker != null) {
                    anchor();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The finger count changed: the gesture starts again from here, so nothing jumps.
                if (sticker != null) {
                    anchor();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                listener.moveSticker(sticker, touch);
                if (sticker != null) {
                    applyMove();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onStickerUp(sticker, touch);
                sticker = null;
                break;
        }
        return true;
    }

    private void anchor() {
        startTouch.set(touch);
        listener.reportStickerState(sticker, startState);
    }

    private void applyMove() {
        boolean twoFingers = touch.isMultiTouch() && startTouch.isMultiTouch();
        boolean drag = listener.canDrag(touch);
        boolean scale = twoFingers && startTouch.getSpan() > 0 && listener.canScale(touch);
        boolean rotate = twoFingers && listener.canRotate(touch);
        if (!drag && !scale && !rotate) {
            return;
        }

        float centerX = startState.getCenterX();
        float centerY = startState.getCenterY();
        if (drag) {
            centerX += touch.getX() - startTouch.getX();
            centerY += touch.getY() - startTouch.getY();
        }
        float factor = scale ? touch.getSpan() / startTouch.getSpan() : 1f;
        float angle = startState.getAngle();
        if (rotate) {
            angle += touch.getTouchAngle() - startTouch.getTouchAngle();
        }
        newState.report(centerX, centerY,
                scale && startState.isUpdateScale(), startState.getScale() * factor,
                scale && startState.isUpdateScaleXY(), startState.getScaleX() * factor, startState.getScaleY() * factor,
                rotate && startState.isUpdateAngle(), angle);
        listener.applyStickerAction(sticker, newState, touch);
    }
}

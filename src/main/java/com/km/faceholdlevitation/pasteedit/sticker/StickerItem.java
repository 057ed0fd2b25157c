package com.km.faceholdlevitation.pasteedit.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A bitmap placed on a sticker view: its centre, its scale on each axis and its rotation angle
 * (radians, about the centre). Left/top/right/bottom are the scaled box before rotation.
 */
public class StickerItem {

    /**
     * A sticker state handed between a view and StickerTouchHandler. The update flags say which
     * values take effect: the scale (both axes alike), the two axis scales, the angle.
     */
    public static class StateReporter {
        private float centerX, centerY, scale, scaleX, scaleY, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void report(float centerX, float centerY, boolean updateScale, float scale,
                           boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }

        public boolean isUpdateScale() {
            return updateScale;
        }

        public boolean isUpdateScaleXY() {
            return updateScaleXY;
        }

        public boolean isUpdateAngle() {
            return updateAngle;
        }
    }

    /** The touch of the gesture now running on any sticker view. */
    private static final StickerTouchHandler.Touch currentTouch = new StickerTouchHandler.Touch();

    public static void trackTouch(StickerTouchHandler.Touch touch) {
        currentTouch.set(touch);
    }

    protected Bitmap bitmap;
    protected float centerX, centerY;
    protected float scaleX = 1f, scaleY = 1f;
    protected float angle;
    /** The scaled box before rotation; kept when only the bitmap is swapped, until the next fit. */
    protected float left, top, right, bottom;
    private boolean loaded;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerItem(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
    }

    public StickerItem(StickerItem other) {
        bitmap = other.bitmap;
        centerX = other.centerX;
        centerY = other.centerY;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        angle = other.angle;
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
        loaded = other.loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** First placement: fits the bitmap inside rect, keeping its aspect ratio. */
    public void fitTo(Resources res, RectF rect) {
        fitTo(res, rect, true);
    }

    /**
     * Centres the bitmap in rect and scales it to fill it: inside it keeping the aspect ratio when
     * keepAspect, else stretched to the rect on each axis. The angle stays.
     */
    public void fitTo(Resources res, RectF rect, boolean keepAspect) {
        float sx = rect.width() / bitmap.getWidth();
        float sy = rect.height() / bitmap.getHeight();
        if (keepAspect) {
            sx = sy = Math.min(sx, sy);
        }
        scaleX = sx;
        scaleY = sy;
        centerX = rect.centerX();
        centerY = rect.centerY();
        updateBox();
        loaded = true;
    }

    private void updateBox() {
        float halfWidth = bitmap.getWidth() * scaleX / 2, halfHeight = bitmap.getHeight() * scaleY / 2;
        left = centerX - halfWidth;
        top = centerY - halfHeight;
        right = centerX + halfWidth;
        bottom = centerY + halfHeight;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }

    /** Whether the point lies on the sticker, its rotation taken into account. */
    public boolean contains(float x, float y) {
        float[] local = toLocal(x, y);
        return Math.abs(local[0]) <= getWidth() / 2 && Math.abs(local[1]) <= getHeight() / 2;
    }

    /** The point relative to the centre, turned back by the sticker's angle. */
    protected float[] toLocal(float x, float y) {
        double cos = Math.cos(-angle), sin = Math.sin(-angle);
        float dx = x - centerX, dy = y - centerY;
        return new float[]{(float) (dx * cos - dy * sin), (float) (dx * sin + dy * cos)};
    }

    /** The point at (dx, dy) from the centre before rotation, on the view. */
    protected float[] toView(float dx, float dy) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        return new float[]{(float) (centerX + dx * cos - dy * sin), (float) (centerY + dx * sin + dy * cos)};
    }

    /** A sticker without a usable bitmap shows nothing and cannot be touched. */
    public boolean isHidden() {
        return bitmap == null || bitmap.isRecycled();
    }

    /** Takes the state; changes only while a finger is on the view. */
    public boolean applyTo(StateReporter state) {
        if (!currentTouch.isDown()) {
            return false;
        }
        centerX = state.getCenterX();
        centerY = state.getCenterY();
        if (state.isUpdateScaleXY()) {
            scaleX = state.getScaleX();
            scaleY = state.getScaleY();
        } else if (state.isUpdateScale()) {
            float factor = state.getScale() / ((scaleX + scaleY) / 2);
            scaleX *= factor;
            scaleY *= factor;
        }
        if (state.isUpdateAngle()) {
            angle = state.getAngle();
        }
        updateBox();
        return true;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

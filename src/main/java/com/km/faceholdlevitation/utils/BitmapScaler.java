package com.km.faceholdlevitation.utils;

import android.graphics.Bitmap;

/**
 * Scales bitmaps to a target box.
 */
public class BitmapScaler {

    public enum ScaleType {
        /** The whole picture fits inside the box, aspect ratio kept. */
        FIT
    }

    /**
     * Returns the bitmap scaled up or down so that it fits inside width x height; null stays null.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height, ScaleType scaleType) {
        if (bitmap == null) {
            return null;
        }
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}

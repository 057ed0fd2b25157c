package com.km.faceholdlevitation.advanceedit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.km.faceholdlevitation.utils.BitmapScaler;

public class BitmapLoader {

    /**
     * Decodes the image file no larger than needed for maxWidth x maxHeight: it is subsampled by a
     * power of two while both sides stay at least that big, and with fitInside then scaled down
     * to fit within maxWidth x maxHeight, keeping its aspect ratio. options may be null. Returns
     * null when the file cannot be decoded.
     */
    public static Bitmap loadScaledBitmap(Context context, int maxWidth, int maxHeight, boolean fitInside,
                                          BitmapFactory.Options options, String path) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || !fitInside || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        Bitmap scaled = BitmapScaler.scale(bitmap, maxWidth, maxHeight, BitmapScaler.ScaleType.FIT);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}

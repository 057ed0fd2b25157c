package com.km.faceholdlevitation.advanceedit.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageFlipper {

    /** A mirrored copy of the bitmap, left and right swapped. */
    public static Bitmap flip(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

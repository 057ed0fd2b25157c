package com.km.faceholdlevitation.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.km.faceholdlevitation.advanceedit.util.BitmapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Bitmap helpers of the cut screen, and the cut usage count kept in a small file beside the cuts.
 */
public class AppUsageHelper {
    private static final String USAGE_FILE = ".usage";

    /**
     * Decodes the picture at path, subsampled by powers of two while it stays at least maxWidth x
     * maxHeight. Null when the file is no picture.
     */
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) throws FileNotFoundException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        return BitmapLoader.loadScaledBitmap(null, maxWidth, maxHeight, false, null, path);
    }

    /** A copy of the bitmap framed by a border of px pixels in the given colour. */
    public static Bitmap addBorder(Bitmap bitmap, int px, int color) {
        Bitmap framed = Bitmap.createBitmap(bitmap.getWidth() + 2 * px, bitmap.getHeight() + 2 * px,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, px, px, null);
        return framed;
    }

    /** True for no bitmap, or one that is transparent all over. */
    public static boolean isEmptyBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return true;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            if (Color.alpha(pixel) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The original's pixels where the cut (mask) is opaque, transparent where it is transparent:
     * each pixel of the width x height result takes the original's colour and the lower of the two
     * alphas.
     */
    public static Bitmap mergeWithMask(Bitmap original, Bitmap mask, int width, int height) {
        if (original.getWidth() != width || original.getHeight() != height) {
            original = Bitmap.createScaledBitmap(original, width, height, true);
        }
        if (mask.getWidth() != width || mask.getHeight() != height) {
            mask = Bitmap.createScaledBitmap(mask, width, height, true);
        }
        int[] colors = new int[width * height];
        int[] alphas = new int[width * height];
        original.getPixels(colors, 0, width, 0, 0, width, height);
        mask.getPixels(alphas, 0, width, 0, 0, width, height);
        for (int i = 0; i < colors.length; i++) {
            int alpha = Math.min(Color.alpha(colors[i]), Color.alpha(alphas[i]));
            colors[i] = (alpha << 24) | (colors[i] & 0x00FFFFFF);
        }
        Bitmap merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        merged.setPixels(colors, 0, width, 0, 0, width, height);
        return merged;
    }

    /** The cut as it is saved: ARGB_8888. */
    public static Bitmap prepareForSave(Bitmap bitmap) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return bitmap;
    }

    public static void closeQuietly(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static File usageFile() {
        return new File(FileConstants.TEMP_FOLDER, USAGE_FILE);
    }

    /** The stored count as text; null when none was written yet. */
    public static String readUsageCount() throws IOException {
        File file = usageFile();
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8).trim();
        } finally {
            in.close();
        }
    }

    /** Writes the count; a failure is only logged, the settings store keeps the count as well. */
    public static void writeUsageCount(String count) {
        File file = usageFile();
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(count.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /** The installed version code of the app, -1 when it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}

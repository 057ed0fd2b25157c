package com.km.faceholdlevitation.utils;

import android.graphics.Bitmap;
import android.os.Environment;

/**
 * Where the cuts live. A cut made at time t is saved as t + FINAL_ in SAVE_FOLDER; its edited cut and
 * its original stay in TEMP_FOLDER as t + EDITED_ and t + CUTED_, so that the name before "_" finds them.
 */
public class FileConstants {
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/FaceHoldLevitation";
    public static final String SAVE_FOLDER = ROOT + "/MyCuts";
    public static final String TEMP_FOLDER = ROOT + "/.temp";
    public static final String EDITED_ = "_edited";
    public static final String CUTED_ = "_cuted";
    public static final String FINAL_ = "_final";

    /** The finished picture, handed from the edit screen to the share screen. */
    public static Bitmap finalBitmap;
}

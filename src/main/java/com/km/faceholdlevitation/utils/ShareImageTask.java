/*
 * On a background thread, writes the bitmap as a JPEG at quality 95 into a folder named after the
 * app under the public pictures directory, and hands the file to the media scanner. Back on the
 * main thread, it shows a toast with the path or a failure message. The path string is the only
 * thing passed from doInBackground to onPostExecute, and null means the save failed. addWatermark
 * stands apart: it is a static helper that draws on a copy and leaves the input bitmap unchanged.
 */
package com.km.faceholdlevitation.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.km.faceholdlevitation.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the bitmap as a JPEG in the pictures folder (subfolder named after the app), has the media
 * scanner add it to the gallery and tells the user where it went.
 */
public class ShareImageTask extends AsyncTask<Void, Void, String> {

    private final Activity activity;
    private final Bitmap bitmap;

    public ShareImageTask(Activity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String appName = activity.getString(R.string.app_name);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
        // The result of mkdirs is ignored: if the folder is missing, opening the stream throws,
        // and the task returns null.
        folder.mkdirs();
        // The millisecond timestamp in the name keeps saves made at different moments from
        // overwriting each other.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // When compress reports false the task returns null, and the finally block still
            // closes the stream first.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            AppUsageHelper.closeQuietly(out);
        }

        // The scan request runs only after finally has closed the stream, so the scanner reads a
        // complete file.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return file.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            Toast.makeText(activity, activity.getString(R.string.image_saved_to, path), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, R.string.image_not_saved, Toast.LENGTH_LONG).show();
        }
    }

    /** A copy of the bitmap with the app name written in its bottom right corner. */
    public static Bitmap addWatermark(Context context, Bitmap bitmap) {
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(200);
        // The text size grows with the width. A 900 pixel wide bitmap gets 50 pixel text and a 25
        // pixel margin, while anything narrower than 216 pixels falls to the 12 pixel floor.
        paint.setTextSize(Math.max(12f, marked.getWidth() / 18f));
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        // With right alignment, the x coordinate given to drawText is where the text ends, so the
        // name sits one margin in from the right edge and its baseline one margin up from the
        // bottom.
        paint.setTextAlign(Paint.Align.RIGHT);
        float margin = paint.getTextSize() / 2;
        canvas.drawText(context.getString(R.string.app_name), marked.getWidth() - margin, marked.getHeight() - margin, paint);
        return marked;
    }
}

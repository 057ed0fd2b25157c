// Stand-in for the remote cut server's client (outside code, not served). Instead of uploading, it
// reads the file, reports the reading as upload progress and computes the cut itself: pixels close
// to the colour found along the picture's border are taken for background and made transparent.
package com.km.cutapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.km.cutapi.listener.ProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RemoteCutApi {
    /** Largest distance (summed over R, G and B) at which a pixel still counts as background. */
    private static final int TOLERANCE = 60;

    /**
     * Answers on a thread of its own, never the main thread: PNG bytes of the cut, or a VolleyError
     * when the file cannot be read or is no picture.
     */
    public static void requestCut(Context context, final Response.ErrorListener errorListener,
                                  final Response.Listener<byte[]> listener,
                                  final ProgressListener progressListener, final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try {
                    data = read(filePath, progressListener);
                } catch (IOException e) {
                    errorListener.onErrorResponse(new VolleyError("cannot read " + filePath, e));
                    return;
                }
                Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (picture == null) {
                    errorListener.onErrorResponse(new VolleyError("no picture: " + filePath));
                    return;
                }
                listener.onResponse(cut(picture));
            }
        }, "RemoteCutApi").start();
    }

    private static byte[] read(String filePath, ProgressListener progressListener) throws IOException {
        File file = new File(filePath);
        long total = file.length();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long sent = 0;
            progressListener.onProgress(0, 0);
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                sent += n;
                progressListener.onProgress(sent, (int) (sent * 100 / total));
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static byte[] cut(Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        int background = borderColor(pixels, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int distance = Math.abs(Color.red(p) - Color.red(background))
                    + Math.abs(Color.green(p) - Color.green(background))
                    + Math.abs(Color.blue(p) - Color.blue(background));
            pixels[i] = distance <= TOLERANCE ? Color.TRANSPARENT : (p | 0xFF000000);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        result.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The colour met most often along the four edges. */
    private static int borderColor(int[] pixels, int w, int h) {
        Map<Integer, Integer> counts = new HashMap<>();
        int best = pixels[0], bestCount = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w, y = i / w;
            if (x != 0 && y != 0 && x != w - 1 && y != h - 1) {
                continue;
            }
            int rgb = pixels[i] | 0xFF000000;
            Integer c = counts.get(rgb);
            int count = c == null ? 1 : c + 1;
            counts.put(rgb, count);
            if (count > bestCount) {
                best = rgb;
                bestCount = count;
            }
        }
        return best;
    }
}

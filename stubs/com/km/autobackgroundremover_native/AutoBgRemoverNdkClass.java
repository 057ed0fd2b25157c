// Stand-in for the native background remover library (a .so, not served), written in plain Java.
package com.km.autobackgroundremover_native;

import android.graphics.Color;

public class AutoBgRemoverNdkClass {

    /**
     * Clean-up after a cut: every patch of touching (8 neighbours) non-transparent pixels whose width
     * and height are both smaller than radius is made transparent, all over the picture (the app
     * passes x, y as -1, -1). Returns a new w x h ARGB array.
     */
    public static int[] removerFromNdkCleanUp(int[] argb, int x, int y, int w, int h, int radius) {
        int[] out = argb.clone();
        boolean[] seen = new boolean[w * h];
        int[] stack = new int[w * h];
        int[] patch = new int[w * h];
        for (int start = 0; start < w * h; start++) {
            if (seen[start] || Color.alpha(argb[start]) == 0) {
                continue;
            }
            int size = 0, top = 0;
            int minX = w, maxX = -1, minY = h, maxY = -1;
            seen[start] = true;
            stack[top++] = start;
            while (top > 0) {
                int p = stack[--top];
                patch[size++] = p;
                int px = p % w, py = p / w;
                minX = Math.min(minX, px); maxX = Math.max(maxX, px);
                minY = Math.min(minY, py); maxY = Math.max(maxY, py);
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = px + dx, ny = py + dy;
                        if (nx < 0 || ny < 0 || nx >= w || ny >= h) {
                            continue;
                        }
                        int n = ny * w + nx;
                        if (!seen[n] && Color.alpha(argb[n]) != 0) {
                            seen[n] = true;
                            stack[top++] = n;
                        }
                    }
                }
            }
            if (maxX - minX + 1 < radius && maxY - minY + 1 < radius) {
                for (int i = 0; i < size; i++) {
                    out[patch[i]] = Color.TRANSPARENT;
                }
            }
        }
        return out;
    }

    /**
     * Bounds of the non-transparent area as {left, right, top, bottom}, right and bottom exclusive,
     * so right - left is its width.
     */
    public static int[] CropTransparentArea(int[] argb, int w, int h) {
        int left = w, right = 0, top = h, bottom = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Color.alpha(argb[y * w + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x + 1);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        return new int[]{left, right, top, bottom};
    }
}

/*
 * Holds one recorded stroke with the path, size, mode and paint given to the constructor; draw
 * replays the path onto a canvas with that paint, and size and mode are only returned.
 */
package com.km.faceholdlevitation.advanceedit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class EraseStroke {
    private Path path;
    private int size;
    private Paint paint;

    private int mode;

    public EraseStroke(Path path, int size, int mode, Paint paint) {
        this.path = path;
        this.size = size;
        this.paint = paint;
        this.mode = mode;
    }

    public Path getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }

    public int getMode() {
        return mode;
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}

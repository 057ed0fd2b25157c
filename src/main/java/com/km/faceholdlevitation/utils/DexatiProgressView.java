/*
 * Draws the progress as three layers: a translucent dark background over the whole view, a bar in
 * the wave colour rising from the bottom to progress / max of the height, and the text centred on
 * top. Each setter stores its value and calls invalidate, so the next onDraw shows it, and nothing
 * is animated between values.
 */
package com.km.faceholdlevitation.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress shown as a box filling up from the bottom in the wave colour, progress / max of its height,
 * with a text in the middle.
 */
public class DexatiProgressView extends View {
    private int maxProgress = 100;
    private int progress;
    private String text = "";
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DexatiProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.BLUE);
        backPaint.setColor(0x22000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The size is 14 scaled pixels, so the text follows the user's font size setting.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    /** Colour as "#rrggbb" or "#aarrggbb". */
    public void setWaveColor(String color) {
        wavePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void updateProgress(int progress, String text) {
        this.progress = progress;
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, h, backPaint);
        // Float division keeps the fractions. With height 200, progress 37 and max 100, the bar is
        // 74 pixels tall and starts at y 126.
        float filled = h * (float) progress / maxProgress;
        canvas.drawRect(0, h - filled, w, h, wavePaint);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the glyph box vertically on the middle of the view, rather than the
        // baseline.
        canvas.drawText(text, w / 2f, h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}

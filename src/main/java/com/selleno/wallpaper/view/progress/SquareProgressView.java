package com.selleno.wallpaper.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a progress of 0 to 100 as a line along the view's square outline, clockwise from the top
 * middle; 100 closes the outline.
 */
public class SquareProgressView extends View {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean border;
    public float borderWidth;
    public int progress;

    public SquareProgressView(Context context) {
        this(context, null);
    }

    public SquareProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Square caps fill the corners where two lines meet.
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    // The outline is drawn only while border is on, with a line of the given width in pixels.
    public void setBorder(boolean border, float width) {
        this.border = border;
        this.borderWidth = width;
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!border) return;
        // The line runs half its width inside the edges, so it is drawn whole.
        float inset = borderWidth / 2;
        float left = inset, top = inset, right = getWidth() - inset, bottom = getHeight() - inset;
        float middle = getWidth() / 2f;
        float[] points = {middle, top, right, top, right, bottom, left, bottom, left, top, middle, top};
        float remaining = 2 * ((right - left) + (bottom - top)) * Math.min(Math.max(progress, 0), 100) / 100f;
        for (int i = 0; i < 10 && remaining > 0; i += 2) {
            float x0 = points[i], y0 = points[i + 1], x1 = points[i + 2], y1 = points[i + 3];
            float length = Math.abs(x1 - x0) + Math.abs(y1 - y0);
            float part = Math.min(1f, remaining / length);
            canvas.drawLine(x0, y0, x0 + (x1 - x0) * part, y0 + (y1 - y0) * part, paint);
            remaining -= length;
        }
    }
}

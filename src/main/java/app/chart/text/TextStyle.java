/*
 * Holds mutable text-drawing settings for chart text: alignment, size and boldness from the
 * constructor, plus a black default color and a "%" suffix.
 */
package app.chart.text;

import android.graphics.Color;
import android.graphics.Paint;

public class TextStyle {
    public float size;
    public boolean bold;
    public Paint.Align align;
    public String suffix = "%";
    public int color = Color.BLACK;

    public TextStyle(Paint.Align align, float size, boolean bold) {
        this.align = align;
        this.size = size;
        this.bold = bold;
    }

    public float getSize() {
        return size;
    }
}

/*
 * A text span that replaces the normal drawing of its characters: it fills a rounded rectangle as
 * wide as the text and the full line height, then draws the text over it. The colors and radius
 * are resolved from resources once, in the constructor.
 */
package base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

/**
 * Draws its text on a rounded chip (the time fields of the import button).
 */
public class RoundedBackgroundSpan extends ReplacementSpan {
    private final int backgroundColor;
    private final int textColor;
    /**
     * In pixels, because getDimension converts the dimension resource for the current display.
     */
    private final float cornerRadius;

    public RoundedBackgroundSpan(Context context, int backgroundColorRes, int textColorRes, int roundnessDimenRes) {
        backgroundColor = ContextCompat.getColor(context, backgroundColorRes);
        textColor = ContextCompat.getColor(context, textColorRes);
        cornerRadius = context.getResources().getDimension(roundnessDimenRes);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Leaves fm untouched, so the line height does not change. The width is the rounded text
        // width, so the chip has no padding beyond the text.
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Spans from the line's top to its bottom, so the chip is as tall as the line.
        RectF rect = new RectF(x, top, x + paint.measureText(text, start, end), bottom);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // The shared paint is left set to textColor after drawing.
        paint.setColor(textColor);
        // y is the baseline, so the text sits where it would without the span.
        canvas.drawText(text, start, end, x, y, paint);
    }
}

/*
 * Draws an Android View inline in text at a fixed width and height, resting on the baseline.
 * getSize reserves that space, and draw lays out and paints the view there.
 */
package com.branoro.serviceno.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;

public class ViewSpan extends ReplacementSpan {

    private View view;

    public int width;
    public int height;

    public ViewSpan(View view, int w, int h) {
        this.view = view;
        width = w;
        height = h;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // The span rises height pixels above the baseline and takes no space below it.
            fm.ascent = -height;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        int wSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int hSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        // The view is measured and laid out on each draw, so a size set through setSize applies on
        // the next draw.
        view.measure(wSpec, hSpec);
        view.layout(0, 0, width, height);

        canvas.save();
        // Example: with height 40 and a baseline y of 100, the view is drawn from 60 down to 100.
        canvas.translate(x, y - view.getHeight());
        view.draw(canvas);
        canvas.restore();
    }
}

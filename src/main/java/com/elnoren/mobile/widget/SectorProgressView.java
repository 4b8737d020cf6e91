/*
 * Draws progress as a filled pie wedge that starts at the top and grows clockwise; setProgress
 * stores the fraction and asks for a redraw, and onDraw sizes the wedge to the whole view.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows how much of a download is done as a filled sector of a circle.
 */
public class SectorProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float fraction;

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is partly transparent white.
        paint.setColor(0xCCFFFFFF);
    }

    public void setProgress(long complete, long total) {
        // For example 30 of 120 gives 0.25, which onDraw sweeps as 90 degrees; a total of 0 or
        // less gives 0, and more done than the total is capped at a full circle.
        fraction = total <= 0 ? 0 : Math.min(1f, (float) complete / total);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        oval.set(0, 0, getWidth(), getHeight());
        // Starting at -90 degrees puts the start at twelve o'clock, and passing true draws a wedge
        // to the centre and not just an arc.
        canvas.drawArc(oval, -90, 360 * fraction, true, paint);
    }
}

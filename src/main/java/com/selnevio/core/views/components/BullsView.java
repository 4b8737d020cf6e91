/*
 * Draws one colour choice as a filled circle and, when marked, a ring around it. Colours and the
 * marked state come from setters, and each setter redraws the view.
 */
package com.selnevio.core.views.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour spot of the pen panel: a filled circle, with a ring around it when it is the chosen one.
 */
public class BullsView extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Whether the outer ring is drawn; set through setStorkShow.
     */
    private boolean storkShow;

    public BullsView(Context context) {
        this(context, null);
    }

    public BullsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3);
    }

    public void setColors(int fillColor, int ringColor) {
        fill.setColor(fillColor);
        ring.setColor(ringColor);
        invalidate();
    }

    public void setStorkShow(boolean show) {
        storkShow = show;
        invalidate();
    }

    public boolean isStorkShow() {
        return storkShow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracts the stroke width so the ring fits inside the view. For a 60×60 view: cx=cy=30,
        // r=27, filled circle radius 16.2, ring radius 27 reaching out to 28.5.
        float r = Math.min(cx, cy) - ring.getStrokeWidth();
        canvas.drawCircle(cx, cy, r * 0.6f, fill);
        if (storkShow) {
            canvas.drawCircle(cx, cy, r, ring);
        }
    }
}

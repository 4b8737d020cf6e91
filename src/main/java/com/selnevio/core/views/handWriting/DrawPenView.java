/*
 * Records finger moves into a single Path and draws it with one Paint. The first touch down after
 * a clear tells the listener that writing started. finishWriting paints the path onto a new
 * transparent bitmap the size of the view and hands it to the listener. clearCanvas empties the
 * path and resets the state so the next character starts fresh.
 */
package com.selnevio.core.views.handWriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The handwriting pad: the first stroke starts a character, finishWriting hands the written
 * character over as a picture.
 */
public class DrawPenView extends View {
    public interface WritingListener {
        void onWritingFinished(Bitmap bitmap);

        void onWritingStarted();
    }

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WritingListener listener;
    /**
     * True from the first touch down until clearCanvas; it makes onWritingStarted fire once per
     * character.
     */
    private boolean written;
    private int canvasCode;

    public DrawPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12);
        paint.setColor(Color.BLACK);
    }

    public void setWritingListener(WritingListener listener) {
        this.listener = listener;
    }

    public void setPenWidth(int width) {
        paint.setStrokeWidth(width);
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    /**
     * 1 once the pad has been emptied for the next character.
     */
    public void setCanvasCode(int code) {
        canvasCode = code;
    }

    public void clearCanvas() {
        // Without clearing, the next character's strokes would be added to this one's path.
        path.reset();
        written = false;
        invalidate();
    }

    public void finishWriting() {
        // Without any stroke since the last clear, or without a listener, no bitmap is made.
        if (!written || listener == null) {
            return;
        }
        // The bitmap starts transparent and is at least 1×1; only the path is painted on it, not
        // the view's background.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPath(path, paint);
        listener.onWritingFinished(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
            // Only the first down after a clear announces a new character; later strokes of the
            // same character do not.
            if (!written && listener != null) {
                listener.onWritingStarted();
            }
            written = true;
        } else {
            // Every event other than a down extends the path, including the lift and a cancel.
            path.lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}

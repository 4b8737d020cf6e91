/*
 * Keeps the crop frame in bitmap pixels and maps it to view pixels on each axis separately, which
 * works because FIT_XY stretches the bitmap over the whole view. A drag moves the frame without
 * resizing it, clamped so the frame stays inside the bitmap. getCroppedImage cuts that rectangle
 * out. A bitmap must be set through setImageBitmap before cropping, since that call sets the
 * frame.
 */
package com.selnevio.core.views.CropImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture with a crop frame; dragging moves the frame, the cropped part is what it holds.
 * The frame starts at the middle of the picture, a tenth of its size in from each side.
 */
public class CropImageView extends ImageView {
    private final Paint framePaint = new Paint();
    private Bitmap bitmap;
    private Rect crop = new Rect();
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(4);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        int dx = bm.getWidth() / 10, dy = bm.getHeight() / 10;
        // A 1000x800 bitmap gives Rect(100, 80, 900, 720).
        crop = new Rect(dx, dy, bm.getWidth() - dx, bm.getHeight() - dy);
    }

    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here gives up the rest of the gesture.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Finger movement is converted to bitmap pixels: with a view 500 wide and a bitmap
            // 1000 wide, a 10px drag moves the frame 20.
            int dx = (int) ((event.getX() - lastX) * bitmap.getWidth() / getWidth());
            int dy = (int) ((event.getY() - lastY) * bitmap.getHeight() / getHeight());
            // With left 100 and right 900 on a 1000-wide bitmap, dx is held within -100..100.
            dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
            dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
            crop.offset(dx, dy);
            invalidate();
        }
        // The position is recorded on every event, including the touch-down, so the first move is
        // measured from the down point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            float sx = (float) getWidth() / bitmap.getWidth(), sy = (float) getHeight() / bitmap.getHeight();
            canvas.drawRect(new RectF(crop.left * sx, crop.top * sy, crop.right * sx, crop.bottom * sy), framePaint);
        }
    }
}

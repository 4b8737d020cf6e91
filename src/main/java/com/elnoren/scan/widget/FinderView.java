/*
 * Draws a green square outline over the camera preview and turns taps and pinches into focus and
 * zoom calls on the camera a CameraManager has open. Each handler fetches the camera through
 * camera(); with no manager set or no camera open, the handlers do nothing and return false. Every
 * zoom change goes through applyZoom, which clamps the value and tells the ZoomListener.
 * updatePreviewFrame only asks for a redraw.
 */
package com.elnoren.scan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.elnoren.scan.ZoomListener;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.camera.open.OpenCamera;

/**
 * Draws the framing rectangle over the camera preview and drives the camera zoom.
 */
public class FinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;
    private ZoomListener zoomListener;
    /**
     * Keeps the fractional part of pinch zoom between scale events, so slow pinches that give less
     * than one step each still add up.
     */
    private float scaleZoom;

    public FinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void setOnZoomChangedListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    /** A centred square of 5/8 of the shorter side. */
    public Rect computeFramingRect(Rect bounds) {
        // For example, a 1080×1920 view gives side 1080*5/8 = 675, left (1080-675)/2 = 202 and top
        // (1920-675)/2 = 622, using integer division.
        int side = Math.min(bounds.width(), bounds.height()) * 5 / 8;
        int left = bounds.left + (bounds.width() - side) / 2;
        int top = bounds.top + (bounds.height() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    public void setZoom(int zoom) {
        // setZoom always notifies the listener.
        applyZoom(zoom, true);
    }

    /** Sets the camera zoom; notify tells the zoom listener. */
    public void applyZoom(int zoom, boolean notify) {
        Camera camera = camera();
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // A camera without zoom ignores the request, and the listener is not told.
        if (!parameters.isZoomSupported()) {
            return;
        }
        int max = parameters.getMaxZoom();
        // The zoom is clamped into 0..max; for example, 40 with max 30 sets 30, and the listener
        // receives the clamped value.
        zoom = Math.max(0, Math.min(zoom, max));
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
        if (notify && zoomListener != null) {
            zoomListener.onZoomChanged(zoom, max);
        }
    }

    public void updatePreviewFrame(byte[] data, int width, int height) {
        // postInvalidate can be called off the UI thread, such as from a preview callback. onDraw
        // depends only on the view size.
        postInvalidate();
    }

    public boolean handleSingleTap(MotionEvent e) {
        Camera camera = camera();
        if (camera == null) {
            return false;
        }
        // With a null callback, focusing starts without waiting for its result.
        camera.autoFocus(null);
        return true;
    }

    /** A double tap zooms to the middle, or back out. */
    public boolean handleDoubleTap(MotionEvent e) {
        Camera camera = camera();
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        int max = parameters.getMaxZoom();
        // For example, with max 30, a zoom below 15 jumps to 15 and a zoom of 15 or more goes back
        // to 0.
        applyZoom(parameters.getZoom() < max / 2 ? max / 2 : 0, true);
        return true;
    }

    public boolean handleScale(ScaleGestureDetector detector) {
        Camera camera = camera();
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        // A scale factor of 1.1 with max 30 adds 3 steps; 1.01 adds 0.3, which waits in scaleZoom
        // until whole steps build up.
        scaleZoom += (detector.getScaleFactor() - 1f) * parameters.getMaxZoom();
        // The cast truncates toward zero, so pinching in gives negative steps, and the remainder
        // keeps its sign.
        int steps = (int) scaleZoom;
        if (steps != 0) {
            scaleZoom -= steps;
            applyZoom(parameters.getZoom() + steps, true);
        }
        return true;
    }

    private Camera camera() {
        OpenCamera open = cameraManager != null ? cameraManager.getOpenCamera() : null;
        // Returns null when there is no manager or no open camera.
        return open != null ? open.getCamera() : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The framing rectangle is worked out again from the current size on every draw.
        canvas.drawRect(computeFramingRect(new Rect(0, 0, getWidth(), getHeight())), paint);
    }
}

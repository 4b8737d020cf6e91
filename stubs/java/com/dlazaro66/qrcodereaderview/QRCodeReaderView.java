/*
 * Plain stand-in for the QR code reader view library, which is not served here, under the names
 * the app's code uses. It runs the device camera's preview through the stand-in camera manager and
 * decodes each frame with the served zxing core; a read code goes to the listener on the main
 * thread. The view itself draws nothing.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

public class QRCodeReaderView extends FrameLayout implements Camera.PreviewCallback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private final CameraManager cameraManager = new CameraManager();
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Map<DecodeHintType, Object> hints;
    private boolean decodingEnabled = true;
    private long autofocusInterval;
    private Camera.PreviewCallback previewCallback;
    private OnQRCodeReadListener listener;
    private boolean started;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void setDecodeHints(Map<DecodeHintType, Object> hints) {
        this.hints = hints;
    }

    /**
     * The interval is only stored here and never applied, whereas the library's view passes it on
     * to its camera manager for repeated autofocus.
     */
    public void setAutofocusInterval(long autofocusInterval) {
        this.autofocusInterval = autofocusInterval;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        this.decodingEnabled = enabled;
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    /** Starts the camera. */
    public void startCamera() {
        started = true;
        cameraManager.open(this);
    }

    /** Resumes the camera after a pause. */
    public void resumeCamera() {
        if (started) {
            cameraManager.open(this);
        }
    }

    /** Pauses: releases the camera. */
    public void stopCamera() {
        cameraManager.close();
    }

    public int getPreviewWidth() {
        Camera.Size size = previewSize();
        return size != null ? size.width : 0;
    }

    public int getPreviewHeight() {
        Camera.Size size = previewSize();
        return size != null ? size.height : 0;
    }

    private Camera.Size previewSize() {
        return cameraManager.getOpenCamera() != null ? cameraManager.getOpenCamera().getCamera().getParameters().getPreviewSize() : null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewCallback != null) {
            previewCallback.onPreviewFrame(data, camera);
        }
        if (!decodingEnabled || listener == null || data == null) {
            return;
        }
        int width = getPreviewWidth();
        int height = getPreviewHeight();
        final Result result;
        try {
            // Decoding runs right here in the preview callback with a multi-format reader, whereas
            // the library decodes each frame in a background task with a QR-only reader.
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))), hints);
        } catch (ReaderException | IllegalArgumentException e) {
            return;
        } finally {
            reader.reset();
        }
        ResultPoint[] resultPoints = result.getResultPoints();
        // Points stay in preview-frame pixels here, whereas the library maps them into the view's
        // own coordinates before it calls the listener.
        final PointF[] points = new PointF[resultPoints == null ? 0 : resultPoints.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(resultPoints[i].getX(), resultPoints[i].getY());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (decodingEnabled && listener != null) {
                    listener.onQRCodeRead(result.getText(), points);
                }
            }
        });
    }
}

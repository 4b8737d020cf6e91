/*
 * Runs the front-camera preview for the user's own live stream and ends that stream on the
 * backend. start keeps the stream's params, opens a camera and starts the preview. The surface
 * callback starts or stops the preview as the surface comes and goes, and pause and resume release
 * and reopen the camera. closeLive drops the params and posts the close form on a worker thread.
 * The orientation flags set by onPortrait and setLandScape are kept in fields, so a camera opened
 * later gets the same rotation.
 */
package com.elnoren.mobile.live;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.util.Http;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own live: shows the front camera on a surface while the live runs, and ends the
 * live on the backend when it is closed.
 */
public class LiveStreamer {

    /**
     * Each call is made on the thread that called the streamer's method. closeLive calls onStopped
     * on its caller's thread, never from the background request.
     */
    public interface Listener {

        void onStarted();

        /** The streamer ended the live. */
        void onStopped();

        void onError(String message);

        void onWindowStyleChanged(WindowStyle style);
    }

    private final SurfaceView surfaceView;
    private final Listener listener;
    private LiveParams liveParams;
    private String puid;
    private Camera camera;
    private boolean landscape;
    /**
     * Read only while landscape is true; it picks 180 over 0 degrees.
     */
    private boolean reverseLandscape;
    /**
     * Set by pause and cleared by resume. While it is set, startPreview returns at once, even if
     * the surface is created again.
     */
    private boolean paused;
    /**
     * Elapsed-realtime milliseconds at the moment start succeeded. 0 means start never succeeded,
     * and getDanmakuTimeBySecond then returns "0".
     */
    private long startTime;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Before start, or after release, camera is null and this does nothing. After start,
            // this is where the preview begins if the surface was not ready when start ran.
            startPreview();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopPreview();
        }
    };

    public LiveStreamer(SurfaceView surfaceView, Listener listener) {
        this.surfaceView = surfaceView;
        this.listener = listener;
        // The callback is registered at construction, so surface events that come before start are
        // seen, but they are no-ops while no camera is held.
        surfaceView.getHolder().addCallback(surfaceCallback);
    }

    /**
     * Starts the live of the given params, streamed by the account with the given puid.
     */
    public void start(LiveParams liveParams, String puid) {
        this.liveParams = liveParams;
        this.puid = puid;
        // openCamera returns true at once when a camera is already held, so a repeated start
        // reuses it. On failure the params stay set and the error message goes to the listener.
        if (!openCamera()) {
            listener.onError("无法打开摄像头");
            return;
        }
        // If the surface is not valid yet, this returns quietly, and surfaceCreated starts the
        // preview later.
        startPreview();
        startTime = SystemClock.elapsedRealtime();
        listener.onStarted();
    }

    public void pause() {
        paused = true;
        stopPreview();
        releaseCamera();
    }

    public void resume() {
        // Does nothing without an earlier pause, or after closeLive has cleared liveParams.
        if (!paused || liveParams == null) {
            return;
        }
        paused = false;
        // A failed reopen is not reported, and the preview simply stays off.
        if (openCamera()) {
            startPreview();
        }
    }

    /**
     * Ends the live here and on the backend; the listener hears onStopped.
     */
    public void closeLive() {
        if (liveParams == null) {
            return;
        }
        stopPreview();
        releaseCamera();
        // Copies are taken before liveParams is cleared, so the worker still has the values.
        // Clearing it makes a second closeLive return early.
        final LiveParams params = liveParams;
        final String account = puid;
        liveParams = null;
        new Thread(() -> {
            try {
                List<BasicNameValuePair> form = new ArrayList<>();
                // A null puid is sent as an empty form value.
                form.add(new BasicNameValuePair("puid", account == null ? "" : account));
                form.add(new BasicNameValuePair("streamName", params.getStreamName()));
                form.add(new BasicNameValuePair("vdoid", params.getVdoid()));
                Http.post(ApiUrls.getCloseLiveUrl(), new UrlEncodedFormEntity(form, "UTF-8"));
            } catch (Exception e) {
                // A failed request is only printed, and the listener is not told of it.
                e.printStackTrace();
            }
        }).start();
        // Called right after the thread starts, without waiting for the backend's answer.
        listener.onStopped();
    }

    /**
     * Seconds since the live started, as text.
     */
    public String getDanmakuTimeBySecond() {
        if (startTime == 0) {
            return "0";
        }
        // Whole seconds, rounded down by integer division. For example, 125400 ms after start
        // gives 125400 / 1000 = 125.
        return String.valueOf((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    public void onPortrait() {
        landscape = false;
        applyDisplayOrientation();
        listener.onWindowStyleChanged(WindowStyle.NORMAL);
    }

    /**
     * The screen turned to landscape; reverse: the device turned to the right (reverse landscape).
     */
    public void setLandScape(boolean reverse) {
        landscape = true;
        reverseLandscape = reverse;
        applyDisplayOrientation();
        listener.onWindowStyleChanged(WindowStyle.LARGE);
    }

    public void release() {
        stopPreview();
        releaseCamera();
        surfaceView.getHolder().removeCallback(surfaceCallback);
    }

    /**
     * Returns whether a camera is held afterwards. When a camera is already open, the lookup and
     * orientation steps are skipped.
     */
    private boolean openCamera() {
        if (camera != null) {
            return true;
        }
        try {
            int count = Camera.getNumberOfCameras();
            if (count == 0) {
                return false;
            }
            // If no camera reports itself as front-facing, camera 0 is used.
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                    break;
                }
            }
            camera = Camera.open(id);
            // Applies the current portrait or landscape flags to the newly opened camera.
            applyDisplayOrientation();
            return camera != null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
            return false;
        }
    }

    private void applyDisplayOrientation() {
        if (camera == null) {
            return;
        }
        try {
            // Portrait gives 90, landscape gives 0, and reverse landscape gives 180 degrees.
            camera.setDisplayOrientation(landscape ? (reverseLandscape ? 180 : 0) : 90);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void startPreview() {
        SurfaceHolder holder = surfaceView.getHolder();
        // Skips when there is no camera, when paused, or when the surface is missing or not yet
        // valid.
        if (camera == null || paused || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPreview() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            // Nulled so that openCamera opens a fresh camera next time.
            camera = null;
        }
    }
}

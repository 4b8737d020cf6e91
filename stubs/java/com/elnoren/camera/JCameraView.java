/*
 * Plain stand-in for the camera library's view (a device, not served here). There is no sensor:
 * "拍照" takes a black frame of the view's size, "录像" writes an empty video file in the save folder
 * with a black first frame, "关闭" quits. Features 257 offer photos only, 258 video only, 259 both.
 */
package com.elnoren.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.camera.listener.ErrorListener;
import com.elnoren.camera.listener.JCameraListener;

import java.io.File;
import java.io.IOException;

public class JCameraView extends LinearLayout {

    private final Button captureButton;
    private final Button recordButton;
    private JCameraListener listener;
    private ErrorListener errorListener;
    private String saveVideoPath;
    private Bitmap frame;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        captureButton = addButton("拍照");
        recordButton = addButton("录像");
        addButton("关闭").setOnClickListener(v -> listener.quit());
        captureButton.setOnClickListener(v -> listener.captureSuccess(frame()));
        recordButton.setOnClickListener(v -> record());
    }

    private Button addButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        addView(button);
        return button;
    }

    private Bitmap frame() {
        if (frame == null) {
            frame = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLACK);
        }
        return frame;
    }

    private void record() {
        File file = new File(saveVideoPath, "video_" + System.currentTimeMillis() + ".mp4");
        try {
            file.createNewFile();
        } catch (IOException e) {
            errorListener.onError();
            return;
        }
        listener.recordSuccess(file.getAbsolutePath(), frame());
    }

    public void doInitView() {
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public void setFeatures(int features) {
        captureButton.setVisibility((features & 1) != 0 ? VISIBLE : GONE);
        recordButton.setVisibility((features & 2) != 0 ? VISIBLE : GONE);
    }

    public void setCaptureType(int captureType) {
    }

    public void setMediaQuality(int bitRate) {
    }

    public void setShowMode(int requestCode, int maxImage) {
    }

    public void setDuration(int duration) {
    }

    public void setShouldStopVideo(boolean shouldStopVideo) {
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        this.listener = listener;
    }

    public void stopVideo() {
    }

    public void setBitmap(Bitmap bitmap, boolean edited) {
        frame = bitmap;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}

/*
 * Keeps one process-wide instance holding the screen-capture consent (resultData, resultCode) and
 * the push target while pushing is true. start stores them and shows the overlay button; stopPush
 * clears them and removes it. A tap removes the button before opening the finish activity in a new
 * task; keepPushing brings it back only while the push is still on.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The push of the student's screen to the classroom screen. While it pushes, a small button
 * floats over other apps; tapping it asks whether to end the push (StudentShowFinishActivity).
 */
public class ScreenPushManager {

    private static ScreenPushManager instance;

    private final Context context;
    private WindowManager windowManager;
    private View floatView;
    private Intent resultData;
    private int resultCode;
    private PushParams pushParams;
    private boolean pushing;

    private ScreenPushManager(Context context) {
        // Holds the application context, so the singleton does not keep the calling activity
        // alive.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so two first calls cannot create two instances; later calls return the existing
     * one and ignore their context.
     */
    public static synchronized ScreenPushManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenPushManager(context);
        }
        return instance;
    }

    public boolean isPushing() {
        return pushing;
    }

    /**
     * Starts pushing with the user's screen-capture consent.
     */
    public void start(Activity activity, Intent resultData, int resultCode, PushParams pushParams) {
        this.resultData = resultData;
        this.resultCode = resultCode;
        this.pushParams = pushParams;
        pushing = true;
        showFloatView();
    }

    /**
     * The user chose not to end the push: it goes on, with its button.
     */
    public void keepPushing() {
        // After stopPush this does nothing, so the button does not return for an ended push.
        if (pushing) {
            showFloatView();
        }
    }

    public void stopPush() {
        pushing = false;
        resultData = null;
        pushParams = null;
        removeFloatView();
    }

    private void showFloatView() {
        // Prevents a second overlay when start or keepPushing runs while the button shows.
        if (floatView != null) {
            return;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        TextView button = new TextView(context);
        button.setText(R.string.ic_show_finish);
        button.setBackgroundColor(0xCC0099FF);
        button.setTextColor(0xFFFFFFFF);
        button.setPadding(24, 16, 24, 16);
        // The button stays gone while the finish activity is open; keepPushing or start shows a
        // new one.
        button.setOnClickListener(v -> {
            removeFloatView();
            context.startActivity(new Intent(context, StudentShowFinishActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        // TYPE_APPLICATION_OVERLAY places the window above other apps, and FLAG_NOT_FOCUSABLE
        // leaves key input to the window underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        floatView = button;
        windowManager.addView(floatView, lp);
    }

    private void removeFloatView() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }
}

package com.elnoren.library.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.handler.WeakHandler;

/**
 * Base of the app's screens: a handler bound weakly to the activity, and swipe-from-the-left-edge
 * to close, which SwipeBackHelper switches off or lets a checker veto.
 */
public class BaseActivity extends AppCompatActivity {

    protected WeakHandler mWeakHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeakHandler = new WeakHandler(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (SwipeBackHelper.get(this).onTouchEvent(ev)) {
            onSwipeToCloseBefore();
            finish();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called when a swipe is about to close this screen.
     */
    /** Before the soft keyboard comes up for the screen's content: screens close their panels. */
    protected void prepareContent() {
    }

    public void onSwipeToCloseBefore() {
    }

    @Override
    protected void onDestroy() {
        if (mWeakHandler != null) {
            mWeakHandler.removeCallbacksAndMessages(null);
        }
        SwipeBackHelper.remove(this);
        super.onDestroy();
    }
}

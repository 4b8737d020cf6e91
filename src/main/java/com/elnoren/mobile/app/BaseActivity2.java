package com.elnoren.mobile.app;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.elnoren.library.app.BaseActivity;

/**
 * A screen that is told when the soft keyboard comes up or goes down: the visible part of the
 * window shrinking by more than a quarter of the screen counts as the keyboard.
 */
public class BaseActivity2 extends BaseActivity {

    private boolean keyboardShown;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final View root = getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int height = root.getRootView().getHeight();
                boolean shown = height > 0 && height - r.bottom > height / 4;
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    if (shown) {
                        onKeyboardShown();
                    } else {
                        onKeyboardHidden();
                    }
                }
            }
        });
    }

    protected void onKeyboardShown() {
    }

    protected void onKeyboardHidden() {
    }

    protected void launchActivity(android.content.Intent intent) {
        startActivity(intent);
    }
}

package com.elnoren.mobile.fanya.callback;

import android.view.View;

/**
 * Told when a list's footer comes into view.
 */
public interface ListFooterCallback {
    void onFooterShow(View footer);
}

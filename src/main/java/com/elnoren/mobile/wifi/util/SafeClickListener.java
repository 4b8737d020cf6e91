/*
 * Passes a click on to onSafeClick only when CommonUtils.isFastClick returns false; subclasses
 * implement onSafeClick instead of onClick.
 */
package com.elnoren.mobile.wifi.util;

import android.view.View;

import com.android.common.utils.CommonUtils;

/**
 * 防止快速重复点击的点击监听
 */
public abstract class SafeClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isFastClick()) {
            onSafeClick(v);
        }
    }

    protected abstract void onSafeClick(View view);
}

/*
 * One-method callback interface that hands an inflated View to its implementer.
 */
package com.elnoren.pickerview.listener;

import android.view.View;

/**
 * 自定义布局加载完成的回调
 */
public interface CustomLayoutListener {
	void onLayoutInflated(View v);
}

/*
 * A NumberPicker subclass with the two usual view constructors, adding only a DividerType enum
 * with FILL and WRAP.
 */
package com.elnoren.pickerview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 滚轮控件，显示一列文本
 */
public class WheelView extends NumberPicker {

	public enum DividerType {
		FILL, WRAP
	}

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

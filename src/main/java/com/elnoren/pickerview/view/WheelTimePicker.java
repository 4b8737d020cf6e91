/*
 * Drives two given wheels as a 24-hour time: hours 0 to 23 and minutes 0 to 59, each shown
 * zero-padded with an optional label. The three gravity setters all apply one layout gravity to
 * both wheels. setOnTimeChangedListener forwards each wheel's new value to a ParentCallback.
 */
package com.elnoren.pickerview.view;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.elnoren.pickerview.lib.WheelView;

/**
 * 小时、分钟两个滚轮组成的时间选择
 */
public class WheelTimePicker {

	public interface ParentCallback {
		void onHourChanged(int hour);

		void onMinuteChanged(int minute);
	}

	private final WheelView hourWheel;
	private final WheelView minuteWheel;
	private String hourLabel = "";
	private String minuteLabel = "";

	public WheelTimePicker(WheelView hourWheel, WheelView minuteWheel) {
		this.hourWheel = hourWheel;
		this.minuteWheel = minuteWheel;
		hourWheel.setMinValue(0);
		hourWheel.setMaxValue(23);
		minuteWheel.setMinValue(0);
		minuteWheel.setMaxValue(59);
		// Installs the formatters at once with empty labels, so hour 7 shows as 07 before
		// setLabels is ever called.
		setLabels(hourLabel, minuteLabel);
	}

	public void setCyclic(boolean cyclic) {
		hourWheel.setWrapSelectorWheel(cyclic);
		minuteWheel.setWrapSelectorWheel(cyclic);
	}

	private void setGravity(int gravity) {
		// Wheels whose layout params are null or are not LinearLayout params are left unchanged.
		for (WheelView wheel : new WheelView[]{hourWheel, minuteWheel}) {
			ViewGroup.LayoutParams params = wheel.getLayoutParams();
			if (params instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) params).gravity = gravity;
			}
		}
	}

	public void setLabelGravity(int gravity) {
		setGravity(gravity);
	}

	public void setItemGravity(int gravity) {
		setGravity(gravity);
	}

	public void setTextGravity(int gravity) {
		setGravity(gravity);
	}

	public void setCenterLabel(boolean centerLabel) {
	}

	public void setLabels(String hour, String minute) {
		hourLabel = hour;
		minuteLabel = minute;
		// The lambdas read the label fields each time they format, so minute 5 with label "m"
		// shows 05m.
		hourWheel.setFormatter(value -> String.format("%02d", value) + hourLabel);
		minuteWheel.setFormatter(value -> String.format("%02d", value) + minuteLabel);
	}

	public void setItemTextSize(int textSize) {
		if (textSize > 0 && android.os.Build.VERSION.SDK_INT >= 29) {
			// One scaledDensity converts the sp size to pixels for both wheels.
			// NumberPicker.setTextSize needs API 29.
			float density = hourWheel.getResources().getDisplayMetrics().scaledDensity;
			hourWheel.setTextSize(density * textSize);
			minuteWheel.setTextSize(density * textSize);
		}
	}

	public void setLineSpacing(int lineSpacing) {
	}

	public void setCurrentTime(int hour, int minute) {
		hourWheel.setValue(hour);
		minuteWheel.setValue(minute);
	}

	/**
	 * Each wheel reports only its own value, so the callback must keep the other part to form a
	 * full time.
	 */
	public void setOnTimeChangedListener(final ParentCallback callback) {
		hourWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				callback.onHourChanged(newVal);
			}
		});
		minuteWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				callback.onMinuteChanged(newVal);
			}
		});
	}
}

/*
 * Creates a WheelView inside the given LinearLayout and fills it with the option texts; the wheel
 * value serves as an index into the list. getSelectedText maps the current value back to its text.
 * The other setters adjust the wheel's scale, layout gravity, wrapping and text size.
 */
package com.elnoren.pickerview.view;

import android.view.Gravity;
import android.widget.LinearLayout;

import com.elnoren.pickerview.lib.WheelView;

import java.util.List;

/**
 * 在容器中放一个滚轮，选项为给定的文本列表
 */
public class WheelPicker {

	public interface OnDismissListener {
		void onDismiss(Object o);
	}

	private List<String> options;
	private WheelView wheelView;
	private OnDismissListener dismissListener;

	public WheelPicker(List<String> options, LinearLayout container, int selected) {
		this.options = options;
		wheelView = new WheelView(container.getContext());
		container.addView(wheelView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// With null or empty options the wheel keeps NumberPicker's defaults. Otherwise 3 options
		// give the range 0 to 2, and NumberPicker clamps an out-of-range selected value.
		if (options != null && !options.isEmpty()) {
			wheelView.setMinValue(0);
			wheelView.setMaxValue(options.size() - 1);
			wheelView.setDisplayedValues(options.toArray(new String[0]));
			wheelView.setValue(selected);
		}
	}

	public WheelView getWheelView() {
		return wheelView;
	}

	public String getSelectedText() {
		if (options == null || options.isEmpty()) {
			return null;
		}
		return options.get(wheelView.getValue());
	}

	public void setLineSpacingMultiplier(float lineSpacing) {
		// Values above 1 are capped, so 1.5 gives scale 1 and 0.8 gives 0.8.
		wheelView.setScaleY(lineSpacing > 1 ? 1f : lineSpacing);
	}

	/**
	 * The cast holds because the constructor added the wheel with LinearLayout params.
	 */
	public void setGravity(int gravity) {
		((LinearLayout.LayoutParams) wheelView.getLayoutParams()).gravity = gravity;
	}

	public void setCyclic(Boolean cyclic) {
		wheelView.setWrapSelectorWheel(cyclic);
	}

	public void setTextSize(int textSize) {
		if (textSize > 0 && android.os.Build.VERSION.SDK_INT >= 29) {
			// textSize is taken as sp and converted with scaledDensity, so 16 at density 2 gives
			// 32 px. NumberPicker.setTextSize needs API 29.
			wheelView.setTextSize(textSize * wheelView.getResources().getDisplayMetrics().scaledDensity);
		}
	}

	public void setCenterLabel(boolean centerLabel) {
		if (centerLabel) {
			setGravity(Gravity.CENTER);
		}
	}

	public void setDismissListener(OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public OnDismissListener getDismissListener() {
		return dismissListener;
	}
}

/*
 * Hosts picker content in a title-less Dialog whose FrameLayout container sits at the bottom of
 * the screen, full width and as tall as its content. A subclass calls initViews first, then
 * initAnim and initEvents. show opens the dialog and fades the container in over 200 ms.
 */
package com.elnoren.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * 选择器基类：内容放在底部弹出的对话框中
 */
public class BasePickerView {

	protected int defaultButtonColor = 0xFF057DFF;
	protected int defaultTitleColor = Color.BLACK;
	protected int defaultTopBarColor = 0xFFF5F5F5;
	protected int defaultContentColor = Color.WHITE;

	protected Context context;
	protected ViewGroup contentContainer;
	private Dialog dialog;
	private Animation inAnim;
	private boolean dividerVisible;

	public BasePickerView(Context context) {
		this.context = context;
	}

	/**
	 * The dialog and contentContainer stay null until this runs, so every other method that uses
	 * them depends on it having been called.
	 */
	protected void initViews() {
		contentContainer = new FrameLayout(context);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentContainer);
		Window window = dialog.getWindow();
		// getWindow may return null, in which case the dialog keeps its default position and size.
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	protected void initAnim() {
		inAnim = new AlphaAnimation(0f, 1f);
		inAnim.setDuration(200);
	}

	protected void initEvents() {
		// isCancelable returns false unless a subclass overrides it, so by default a touch outside
		// does not close the dialog.
		dialog.setCanceledOnTouchOutside(isCancelable());
	}

	public void setDividerVisible(boolean dividerVisible) {
		this.dividerVisible = dividerVisible;
	}

	public void setKeyBackCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public boolean isCancelable() {
		return false;
	}

	public View findViewById(int id) {
		return contentContainer.findViewById(id);
	}

	public void show() {
		dialog.show();
		contentContainer.startAnimation(inAnim);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}

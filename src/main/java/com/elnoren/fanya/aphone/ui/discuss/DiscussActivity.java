/*
 * Hosts the discussion screen: it inflates the discuss_activity layout and switches off
 * swipe-to-go-back for the whole activity, so everything shown comes from that layout.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;

public class DiscussActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_activity);
		//去掉整个Activity的滑动退出功能
		SwipeBackHelper.get(this).setSwipeBackEnable(false);
	}

}

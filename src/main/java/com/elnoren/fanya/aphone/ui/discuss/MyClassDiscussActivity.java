/*
 * Shows the class discussion list for the current course. The activity closes if CurrentCourse has
 * no course; otherwise it puts the course name in the title and places a new DiscussListFragment
 * in the discuss_content container. Swipe-back is disabled, as on the other discussion screens.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.os.Bundle;
import android.widget.TextView;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;

public class MyClassDiscussActivity extends BaseActivity {
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myclass_discuss);
		//去掉整个Activity的滑动退出功能
		SwipeBackHelper.get(this).setSwipeBackEnable(false);
		if(CurrentCourse.course == null) {
			finish();
			return;
		}
		
		titleView = (TextView) findViewById(com.baidu.ocr.ui.R.id.title);
		titleView.setText(CurrentCourse.course.name + "");
		DiscussListFragment listFragment = new DiscussListFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace removes any fragment already in the container before adding the list.
		ft.replace(R.id.discuss_content, listFragment);
		ft.commit();
	}
}

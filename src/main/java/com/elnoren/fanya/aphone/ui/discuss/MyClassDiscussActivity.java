package com.elnoren.fanya.aphone.ui.discuss;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
		SwipeBackHelper.with(this).setSwipeBackEnable(false);
		
		titleView = (TextView) findViewById(com.baidu.ocr.ui.R.id.title);
		titleView.setText(CurrentCourse.course.name + "");
		DiscussListFragment listFragment = new DiscussListFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.discuss_content, listFragment);
		ft.commit();
	}
}

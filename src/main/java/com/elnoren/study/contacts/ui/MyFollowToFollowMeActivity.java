/*
 * Two tabs show who a user follows and who follows them, with the follow tab selected at start.
 * Each tab change replaces the frame's fragment with one built by getFragment. The activity is
 * subscribed to EventBus from onCreate until onDestroy, and a CurrentUserEvent rewords the tab
 * labels by the sex it carries. The labels are reworded only when the user shown is not the
 * current one.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.event.CurrentUserEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyFollowToFollowMeActivity extends BaseActivity implements
		OnClickListener {
	
	private RadioGroup tabGroup;
	private RadioButton followRadio;
	private RadioButton fansRadio;
	
	private Account user;
	private boolean isCurrentUser = false;
	private Button backButton ;  //返回

	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers before the views exist; refreshTitle uses the radio fields set in
		// updateTabTitles, so it depends on that having run.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_myfollowtofollowme);
		isCurrentUser = getIntent().getBooleanExtra("isCurrentUser", false);
		user = getIntent().getParcelableExtra("user");
		initViews();
		updateTabTitles();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btnLeft);
		backButton.setOnClickListener(this);
		fragmentManager = getSupportFragmentManager();
		tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
		
		
		// Registered before updateTabTitles checks the follow tab, so that check loads the first
		// fragment through this listener.
		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				Fragment fg = getFragment(checkedId);
				ft.replace(R.id.fl_frame_context, fg);
				ft.commit();
			}
		});
	}

	/**
	 * The follow tab always yields a FollowFragment with the user. For the current user it also
	 * gets default_state 2. The fans tab yields a FollowersActivity fragment for the current user
	 * and a FollowFragment with isfollower 0 otherwise. Any other id returns null.
	 */
	public Fragment getFragment(int checkedId) {
		Fragment fg = null;
		Bundle b = null;
		if (checkedId == R.id.rb_myradio) {
			if(isCurrentUser){
				fg = new FollowFragment();
				b = new Bundle();
				b.putInt("isfollower", 1);
				b.putInt("ui_flag", 11);
				b.putInt("default_state", 2);
				b.putParcelable("user", user);
				
			}else{
				fg = new FollowFragment();
				b = new Bundle();
				b.putInt("isfollower", 1);
				b.putInt("ui_flag", 11);
				b.putParcelable("user", user);
			}
			fg.setArguments(b);

		}
		if (checkedId == R.id.rb_myradiome) {
			if(isCurrentUser){
				fg = new FollowersActivity();
				b = new Bundle();
				b.putInt("isfollower", 0);
				b.putInt("ui_flag", 11);
			}else{
				fg = new FollowFragment();
				b = new Bundle();
				b.putInt("isfollower", 0);
				b.putInt("ui_flag", 11);
				b.putParcelable("user", user);
			}
			fg.setArguments(b);
			
		}
		return fg;
	}
	
	@Subscribe
	public void refreshTitle(CurrentUserEvent event){
		if(!isCurrentUser){
			int sex = event.getSex();
			String f = "";
			String fa = "";
			if(sex == 1){
				f = "他关注的";
				fa = "关注他的";
			}else if(sex == 0){
				f = "她关注的";
				fa = "关注她的";
			}else{
				f = "ta关注的";
				fa = "关注ta的";
			}
			followRadio.setText(""+f);
			fansRadio.setText(""+fa);
		}
	}

	private void updateTabTitles() {
		followRadio = (RadioButton) findViewById(R.id.rb_myradio);
		// Checking the follow tab fires the listener from initViews, so the follow list is what
		// first appears.
		followRadio.setChecked(true);
		fansRadio = (RadioButton) findViewById(R.id.rb_myradiome);
		if(!isCurrentUser){
			// Requires the "user" extra whenever isCurrentUser is false.
			int sex = user.getSex();
			String f = "";
			String fa = "";
			if(sex == 1){
				f = "他关注的";
				fa = "关注他的";
			}else if(sex == 0){
				f = "她关注的";
				fa = "关注她的";
			}else{
				f = "ta关注的";
				fa = "关注ta的";
			}
			followRadio.setText(""+f);
			fansRadio.setText(""+fa);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnLeft){
			//返回
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the bus no longer delivers events to a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

}

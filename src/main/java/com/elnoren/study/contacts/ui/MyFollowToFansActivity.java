/*
 * Two tabs show who a user follows and who follows them, with the fans tab selected at start. Each
 * tab change replaces the fragment in the frame with one built by getFragment. The current user
 * gets a FollowersActivity fragment, and another user gets a FollowFragment that carries the
 * "user" parcelable. When the user is not the current one, the tab labels are reworded by that
 * user's sex.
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

public class MyFollowToFansActivity extends BaseActivity implements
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
		setContentView(R.layout.activity_myfollowtofans);
		isCurrentUser = getIntent().getBooleanExtra("isCurrentUser", false);
		// Required when isCurrentUser is false, since updateTabTitles reads its sex without a null
		// check.
		user = getIntent().getParcelableExtra("user");
		initViews();
		updateTabTitles();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btnLeft);
		backButton.setOnClickListener(this);
		fragmentManager = getSupportFragmentManager();
		tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
		// Registered before updateTabTitles checks a tab, so that check fires this listener and
		// loads the first fragment.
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
	 * Both tabs use ui_flag 11 and differ only in isfollower, which is 1 for the follow tab and 0
	 * for the fans tab. Ids other than the two tab ids leave the result null.
	 */
	public Fragment getFragment(int checkedId) {
		Fragment fg = null;
		Bundle b = null;
		if (checkedId == R.id.rb_myradio) {
			if(isCurrentUser){
				fg = new FollowersActivity();
				b = new Bundle();
				b.putInt("isfollower", 1);
				b.putInt("ui_flag", 11);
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

	private void updateTabTitles() {
		followRadio = (RadioButton) findViewById(R.id.rb_myradio);
		fansRadio = (RadioButton) findViewById(R.id.rb_myradiome);
		// Checking the fans tab here triggers the listener set in initViews, so the fans list is
		// what first appears.
		fansRadio.setChecked(true);
		if(!isCurrentUser){
			int sex = user.getSex();
			String f = "";
			String fa = "";
			// Sex 1 picks the "he" wording, 0 the "she" wording, and any other value the neutral
			// "ta".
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

}

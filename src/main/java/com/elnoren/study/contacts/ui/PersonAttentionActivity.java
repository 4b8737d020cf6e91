/*
 * Shows one list of followed or following people, without tabs. The intent extras decide which
 * list it is through attentionType, and whose list it is through isCurrentUser and user.
 * updateTitle sets the title wording and then puts the fragment from getFragment into the frame,
 * so it must run after initViews has set titleView and fragmentManager.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.R;

public class PersonAttentionActivity extends BaseActivity implements OnClickListener {
	
	private TextView titleView;  //标题
	private Button backButton ;  //返回
	public static final int TYPE_FOLLOWING = 1;  //我关注的
	public static final int TYPE_FOLLOWERS = 2;  //关注我的
    private FragmentManager fragmentManager;
	private Account user;
	private boolean isCurrentUser = false;
	private int attentionType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personattention);
		// getExtras is used without a null check, so this screen must be started with extras; a
		// missing attentionType reads as 0.
		Bundle bundle = getIntent().getExtras();
		isCurrentUser = bundle.getBoolean("isCurrentUser", false);
		user = bundle.getParcelable("user");
		attentionType = bundle.getInt("attentionType");
		initViews();
		updateTitle();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		backButton = (Button) findViewById(R.id.btnLeft);
		backButton.setOnClickListener(this);
		fragmentManager = getSupportFragmentManager();
	}

	/**
	 * Maps TYPE_FOLLOWING to isfollower 1 and TYPE_FOLLOWERS to isfollower 0, both with ui_flag
	 * 11. Another user's list also gets the user parcelable. Only values 1 and 2 build a fragment.
	 */
	public Fragment getFragment(int checkedId) {
		Fragment fg = null;
		Bundle b = null;
		if (checkedId == TYPE_FOLLOWING) {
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
		if (checkedId == TYPE_FOLLOWERS) {
			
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

	private void updateTitle() {
		String title = "";
		if (isCurrentUser) {
			// Any attentionType other than TYPE_FOLLOWING takes the followers wording; for
			// example, 0 gives the "people who follow me" title.
			if(attentionType == TYPE_FOLLOWING){
				title = "我关注的人";
			}else{
				title = "关注我的人";
			}
		} else {
			// Requires the "user" extra when isCurrentUser is false. Sex 1 gives "he", 0 gives
			// "she", and others give "ta".
			int sex = user.getSex();
			if(attentionType == TYPE_FOLLOWING){
				if(sex == 1){
					title = "他关注的人";
				}else if(sex == 0){
					title = "她关注的人";
				}else{
					title = "ta关注的人";
				}
			}else{
				if(sex == 1){
					title = "关注他的人";
				}else if(sex == 0){
					title = "关注她的人";
				}else{
					title = "关注ta的人";
				}
			}
		}
		titleView.setText(title);
		Fragment fg = getFragment(attentionType);
		fragmentManager.beginTransaction().replace(R.id.fl_frame_context, fg).commit();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnLeft){
			//返回
			finish();
		}
	}

}

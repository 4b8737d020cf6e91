/*
 * Hosts AttentionMemberFragment, passing it all the intent extras as its arguments.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.study.contacts.R;

public class MyAttentionMemberActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_for_fragment);
		Bundle extras = getIntent().getExtras();
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = new AttentionMemberFragment();
		fragment.setArguments(extras);
		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores the earlier one and adding again would stack a duplicate.
		if (savedInstanceState == null) {
			fm.beginTransaction().add(R.id.ll_parent, fragment).commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}

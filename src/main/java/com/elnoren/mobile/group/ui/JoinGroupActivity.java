/*
 * Hosts a JoinGroupFragment, created with null arguments, in the flContainer of the shared
 * fragment layout.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.core.BaseFragmentActivity;
import com.elnoren.mobile.R;

public class JoinGroupActivity extends BaseFragmentActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_fragment);

			JoinGroupFragment fragment = JoinGroupFragment.newInstance(null);
			getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();

	}
	

}

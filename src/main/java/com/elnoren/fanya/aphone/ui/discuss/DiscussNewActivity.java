/*
 * Form for publishing a new discussion. onCreate requires a current class and restores any chapter
 * ids passed in the intent. For role id "1" it swaps the student_ask layout for the
 * teacher_publish one. Either publish button checks subject and content, shows a progress dialog
 * and sends the post on a worker thread, and the result either closes the screen or shows an error
 * toast. Chapters are picked in SelectKnowledgeActivity, whose result replaces selectedIds in
 * onActivityResult, and those ids go along with the post.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnoren.core.util.PopupTracker;
import com.elnoren.fanya.common.ApiResultHelper;
import com.elnoren.fanya.common.api.DiscussApi;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.ActivityUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class DiscussNewActivity extends BaseActivity implements View.OnClickListener {
	private EditText subjectEdit;
	private EditText contentEdit;
	private CheckBox askCheckBox;
	private LinearLayout studentAskLayout;
	private RelativeLayout teacherPublishLayout;
	private Clazz clazz;
	/**
	 * Set true while a publish request is running, so repeated taps on either publish button are
	 * ignored.
	 */
	private boolean publishing;
	/**
	 * Chapter ids sent with the post; null when none came with the intent.
	 */
	private ArrayList<String> selectedIds;
	private Handler handler = new Handler();

	/**
	 * Re-posts API results to the main thread and skips them once the activity is finishing.
	 */
	private DiscussApi.DiscussCallback callback = new DiscussApi.DiscussCallback() {
		@Override
		public void onResult(final JSONObject data, final boolean success) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(ActivityUtils.isFinishing(DiscussNewActivity.this)) {
						return;
					}
					ApiResultHelper.handleResult(DiscussNewActivity.this, data, success);
				}
			});			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_new);
		//去掉整个Activity的滑动退出功能
		SwipeBackHelper.get(this).setSwipeBackEnable(false);
		
		subjectEdit = (EditText) findViewById(R.id.subject);
		contentEdit = (EditText) findViewById(com.fanzhou.R.id.content);
		askCheckBox = (CheckBox) findViewById(R.id.cb_ask);
		
		// All four buttons share onClick, which dispatches by view id.
		findViewById(R.id.publish).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.publish_teacher).setOnClickListener(this);
		findViewById(R.id.select_chapter).setOnClickListener(this);
		studentAskLayout = (LinearLayout) findViewById(R.id.student_ask);
		teacherPublishLayout = (RelativeLayout) findViewById(R.id.teacher_publish);
		
		// Without a current class there is nothing to publish to, so the screen closes.
		if(CurrentCourse.clazz == null) {
			finish();
			return;
		}
		clazz = CurrentCourse.clazz;		
		selectedIds = (ArrayList<String>) getIntent().getSerializableExtra("selectedIds");
		
		if("1".equals(AccountManager.getInstance().getAccount().getRoleid())) {
			studentAskLayout.setVisibility(View.GONE);
			teacherPublishLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.publish).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Emptiness is judged on the trimmed text, so input made only of spaces fails. The field then
	 * gets a red error and focus, and false stops the publish.
	 */
	private boolean checkNotEmpty(EditText et) {
		if(TextUtils.isEmpty(et.getText().toString().trim())) {
			et.setError(Html.fromHtml(String.format(
				    "<font color=#cc0000>%s</font>", getString(R.string.cannot_empty))));
			et.requestFocusFromTouch();
			et.requestFocus();
			return false;
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_cancel) {
			onBackPressed();
		} else if(v.getId() == R.id.select_chapter) {
			// 选择章节，结果在onActivityResult中取回
			Intent intent = new Intent(this, SelectKnowledgeActivity.class);
			intent.putExtra(SelectKnowledgeActivity.EXTRA_SELECTED_IDS, selectedIds);
			startActivityForResult(intent, 0);
		} else if(v.getId() == R.id.publish || v.getId() == R.id.publish_teacher) {
			if(publishing) {
				return;
			}
			// The subject is checked first, so if both fields are empty only the subject shows the
			// error.
			if(!checkNotEmpty(subjectEdit))
				return;
			
			if(!checkNotEmpty(contentEdit))
				return; 
				
			// The values are captured before the thread starts, so edits made during publishing do
			// not change the request.
			final String subject = subjectEdit.getText().toString().trim();
			final String content = contentEdit.getText().toString().trim();
			final boolean ask = askCheckBox.isChecked();
			// The dialog is created once and reused on later attempts.
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
			progressDialog.show();
			PopupTracker.getInstance().track(progressDialog);
			publishing = true;
			
			new Thread() {
				public void run() {
					String roleType;
					if("".equals(AccountManager.getInstance().getAccount().getRoleid())) {
						roleType = "";
					} else {
						roleType = "";
					}

					final boolean success = DiscussApi.publishDiscuss(DiscussNewActivity.this, AccountManager.getInstance().getAccount().getPuid(), clazz.id, clazz.course.id, subject, content, selectedIds, ask, roleType, callback);
					// The outcome is applied on the UI thread, and the dialog is dismissed whether
					// publishing succeeded or not.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(success) {
								finish();
							}else {
								Toast.makeText(DiscussNewActivity.this, R.string.publish_error, Toast.LENGTH_LONG).show();
							}
							if(progressDialog != null) {
								progressDialog.dismiss();
							}							
						}
						
					});
					publishing = false;
				}
			}.start();
		}	
	}
	
	ProgressDialog progressDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// Only request code 0 with RESULT_OK replaces selectedIds; a cancelled selection keeps the
		// earlier list.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK) {
			selectedIds = (ArrayList<String>) data.getSerializableExtra("selectedIds");
		}
	};
}

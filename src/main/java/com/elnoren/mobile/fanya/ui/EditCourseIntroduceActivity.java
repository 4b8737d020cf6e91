/*
 * Shows a course's introduction text for editing and saves it to the server through a loader. A
 * CourseAuthority with courseset 0 makes the screen read-only: the keyboard stays hidden, the
 * editor is disabled and the save button is hidden. Saving posts infoContent and courseId as a
 * multipart body through DataLoader. CompleteListener turns the raw JSON into a Result status on
 * the background thread; onLoadFinished then hides the overlay, destroys the loader and, on status
 * 1, returns the updated course with RESULT_OK.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.library.input.KeyboardUtils;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class EditCourseIntroduceActivity extends BaseActivity {

	private TextView titleView;
	private EditText contentEdit;
	private Button leftButton, rightButton;
	private View loadingView;

	private Course course;
	private CourseAuthority authority;

	/**
	 * Used both to create the submit loader and, in CompleteListener, to decide which result to
	 * parse.
	 */
	private static final int LOADER_ID = 0x9081;

	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Any edit enables saving, including the initial setText in initViews, because this
			// watcher is already attached by then.
			updateSaveButton(true);
		}
	};
	/**
	 * Set by updateSaveButton when the user has permission; returnResult is the only place that
	 * reads it.
	 */
	private boolean changed = false;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnLeft) {
				EditCourseIntroduceActivity.this.onBackPressed();

			} else if (id == R.id.btnRight) {
				KeyboardUtils.hideSoftInput(getWindow().getDecorView());
				submitContent();

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_course_introduce);

		course = getIntent().getParcelableExtra("course");
		authority = getIntent().getParcelableExtra("courseAuthority");
		// A null authority counts as editable; only a courseset of 0 keeps the keyboard hidden.
		if(authority != null && authority.getCourseset() == 0){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}else{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		initViews();
	}


	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(R.string.course_introduction);
		
		leftButton = (Button) findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(clickListener);
		rightButton = (Button) findViewById(R.id.btnRight);
		rightButton.setOnClickListener(clickListener);

		contentEdit = (EditText) findViewById(R.id.et_content);
		contentEdit.addTextChangedListener(textWatcher);

		loadingView = findViewById(R.id.loading_transparent);
		loadingView.setVisibility(View.GONE);
		
		// Fills the editor and puts the cursor at the end; this also triggers the watcher and so
		// shows the save button.
		if (!StringUtils3.isEmpty(course.infocontent)) {
			contentEdit.setText(course.infocontent);
			contentEdit.setSelection(contentEdit.getText().length());
		}

		//设置编辑框是否可编辑
		if(authority != null && authority.getCourseset() == 0){
			contentEdit.setEnabled(false);
		}else{
			contentEdit.setEnabled(true);
		}

	}

	/**
	 * Without permission the button is hidden whatever enable says. With permission it marks
	 * changed, shows the button, and enables or disables it according to the argument.
	 */
	private void updateSaveButton(boolean enable) {
			if(authority != null && authority.getCourseset() == 0){//没有权限
				rightButton.setVisibility(View.GONE);

			}else{//有权限
				changed = true;
				rightButton.setText(R.string.oprate_ok);
				if (enable) {
					rightButton.setTextColor(Color.parseColor("#0099FF"));
					rightButton.setVisibility(View.VISIBLE);
					rightButton.setEnabled(true);
				} else {
					rightButton.setTextColor(Color.parseColor("#999999"));
					rightButton.setVisibility(View.VISIBLE);
					rightButton.setEnabled(false);
				}
			}
	}

	/**
	 * Returns the edited course and the changed flag with RESULT_OK, then closes the screen.
	 */
	private void returnResult() {
		course.infocontent = contentEdit.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("course", course);
		intent.putExtra("changed", changed);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	private void submitContent() {
		KeyboardUtils.hideSoftInput(getWindow().getDecorView());
		String content = contentEdit.getText().toString();
		// Destroying any earlier loader first makes initLoader build a new request instead of
		// handing back a finished one.
		getSupportLoaderManager().destroyLoader(LOADER_ID);

		Bundle args = new Bundle();
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("infoContent", new StringBody(content, Charset.forName("UTF-8")));
			entity.addPart("courseId", new StringBody(course.id, Charset.forName("UTF-8")));

			args.putString("apiUrl", ApiUrls.getUpdateCourseIntroUrl());
			// The entity goes to the callbacks because the loader itself is only built later, in
			// onCreateLoader.
			getSupportLoaderManager().initLoader(LOADER_ID, args, new IntroLoaderCallbacks(entity));

			loadingView.setVisibility(View.VISIBLE);
			rightButton.setEnabled(false);
		} catch (Exception e) {
			// If building the request throws, the save button is enabled again so the user can
			// retry.
			rightButton.setEnabled(true);
			e.printStackTrace();
		}
	}

	/**
	 * Status 1 stores the text in course and finishes with RESULT_OK; any other status shows the
	 * server message and enables saving again.
	 */
	private void handleSubmitResult(Result result) {
		if (result.getStatus() == 1) {
			course.infocontent = contentEdit.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("course", course);
			setResult(RESULT_OK, intent);
			this.finish();
		} else {
			ToastUtil.showToast(this, result.getMessage());
			rightButton.setEnabled(true);
		}
	}

	/**
	 * Runs on the loader's background thread. A JSON boolean "status" of true becomes status 1;
	 * otherwise the "msg" text and status 0 are set. An empty or unparsable response leaves the
	 * Result as the loader produced it.
	 */
	private void parseResponse(Result result) {
		String res = result.getRawData();
		if (StringUtils3.isEmpty(res)) {
			return;
		}

		try {
			JSONObject json = new JSONObject(res);
			if (json.optBoolean("status")) {
				result.setStatus(1);

			} else {
				result.setMessage(json.optString("msg"));
				result.setStatus(0);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class IntroLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
		private MultipartEntity entity;
		
		public IntroLoaderCallbacks(MultipartEntity entity) {
			this.entity = entity;
		}

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(EditCourseIntroduceActivity.this, args, entity);
			loader.setOnCompleteListener(new CompleteListener());
			return loader;
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}
		
		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			handleLoadResult(loader, result);
		}

		public void handleLoadResult(Loader<Result> loader, Result result) {
			loadingView.setVisibility(View.GONE);
			// Destroying the finished loader keeps the same result from being delivered to these
			// callbacks again.
			getSupportLoaderManager().destroyLoader(loader.getId());
			handleSubmitResult(result);
		}
	}

	private class CompleteListener implements DataLoader.OnCompleteListener {

		@Override
		public void onCompleteInBackground(Context context, int id, Result result) {
			// Only the submit loader's id is parsed; results for any other id are left unchanged.
			switch (id) {
			case LOADER_ID:
				parseResponse(result);
				return;
			}
		}
	}

}

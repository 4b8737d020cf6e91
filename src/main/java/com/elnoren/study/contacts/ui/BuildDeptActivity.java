/*
 * Creates a department under a parent id, or renames one passed in as "dept", from a single name
 * field. The text watcher keeps the confirm button enabled only for a non-empty name that differs
 * from the current name. It also trims the name to 16 characters. On confirm, submit checks the
 * name and starts a loader whose Bundle holds the request url. DeptLoaderCallbacks then hides the
 * spinner and handles the outcome. On success it sets the static deptChanged flag and closes the
 * screen, first opening member selection when the "newTeamDept" extra is 2.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.library.input.KeyboardUtils;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.android.common.utils.CommonUtils;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

public class BuildDeptActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each id keys both the loader and, in handleResult, the default failure message;
	 * CREATE_LOADER_ID is also the request code for the member-selection screen.
	 */
	private static final int CREATE_LOADER_ID = 21;
	private static final int RENAME_LOADER_ID = 22;

	private TextView titleView;
	private EditText nameInput;

	private Button leftButton;//左侧取消事件
	private Button rightButton;//右侧确定事件

	private ImageView clearButton;
	private View waitView;

	/**
	 * Null when creating; when set, the screen renames this department and compares input against
	 * its name.
	 */
	private ContactsDepartmentInfo originalDept;

	private InputMethodManager inputMethodManager;

	private LoaderManager loaderManager;

	/**
	 * Stored before the rename request so the success handler can publish it to
	 * DepartmentFragment.renamedDeptName.
	 */
	private String pendingName = "";//重命名（新名称）
	private String parentId;

	/**
	 * Static, so other screens can read it after this activity finishes; only set to true here.
	 */
	public static boolean deptChanged;// 部门是否已改变
	private int maxNameLength = 16;//输入部门名称最大字符长度

	/**
	 * Read from the "newTeamDept" extra; 2 makes a successful request open member selection for
	 * the returned department.
	 */
	private int openMode = 0;//为2时，创建成功后跳转到选人页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_self_dept_edit);

		initViews();

		loaderManager = getSupportLoaderManager();

		inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		parentId = getIntent().getStringExtra("pid");
		openMode = getIntent().getIntExtra("newTeamDept", 0);
		// An absent "pid" becomes an empty string before it is passed to ApiUrls.getCreateDeptUrl.
		if (parentId == null) {
			parentId = "";
		}

		originalDept = getIntent().getParcelableExtra("dept");

		if (originalDept != null) {// 重命名部门
			titleView.setText(getString(R.string.common_rename));
			// setText fires the text watcher, which greys the button because the text equals the
			// original name.
			nameInput.setText(originalDept.getName());
			nameInput.setSelection(nameInput.getText().length());
		}

		//初始比对禁用submit提交
		rightButton.setTextColor(0xffb3b3b3);
		// This runs after initViews has called setOnClickListener, which makes a view clickable
		// again; reversing the order would leave confirm enabled on an empty or unchanged name.
		rightButton.setClickable(false);
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(R.string.pcenter_contents_team);
		nameInput = (EditText) findViewById(R.id.editName);
		//输入框删除按钮
		clearButton = (ImageView) findViewById(R.id.iv_delete);
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(this);
		//标题左侧取消按钮
		leftButton = (Button) findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(this);
		//标题右侧确定按钮
		rightButton = (Button) findViewById(R.id.btnRight);
		//-5000269 #b3b3b3 变灰
		//-16737793 #0099ff
		rightButton.setTextColor(0xff0099ff);
		rightButton.setTextSize(15);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.ok_button));
		rightButton.setOnClickListener(this);

		waitView = findViewById(R.id.pbWait);
		waitView.setVisibility(View.GONE);

		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Decisions use the trimmed text, so a name of only spaces counts as empty.
				String deptName = s.toString().trim();
				boolean isEmpty = StringUtils3.isEmpty(deptName);
				if (isEmpty) {
					clearButton.setVisibility(View.GONE);
					rightButton.setTextColor(0xffb3b3b3);
					rightButton.setClickable(false);
				} else {
					if (clearButton.getVisibility() == View.GONE) {
						clearButton.setVisibility(View.VISIBLE);
					}
					rightButton.setTextColor(0xff0099ff);
					rightButton.setClickable(true);
					//修改部门命名的情况
					if (originalDept != null){
						String fatherDeptName = originalDept.getName();
						if (fatherDeptName.equals(deptName)){
							rightButton.setTextColor(0xffb3b3b3);
							rightButton.setClickable(false);
						}
						else {
							rightButton.setTextColor(0xff0099ff);
							rightButton.setClickable(true);
						}
					}
				}
				//判断输入部门名称长度限制
				if (deptName.length() > maxNameLength){
					// Shown whenever the trimmed text is longer than maxNameLength (16).
					ToastUtil.showToast(BuildDeptActivity.this,getResources().getString(R.string.department_create));
					//截取
					int start = s.toString().indexOf(deptName);
					// Cuts the trimmed text to 16 characters and keeps any leading spaces: " "
					// plus 20 letters gives start 1 and delete(17, 21), leaving the space and 16
					// letters. The edit fires this watcher again, which then finds length 16 and
					// stops.
					s.delete(start + maxNameLength, start + deptName.length());
					String newStr =  s.toString().trim();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
		});
		// Delayed 100 ms so the keyboard is requested after the layout is shown; showSoftInput
		// skips it if the activity is finishing.
		nameInput.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftInput(nameInput);
			}
		}, 100);
	}

	/**
	 * 打开软键盘
	 */
	public void showSoftInput(View edit) {
		if (isFinishing()) {
			return;
		}
		KeyboardUtils.showSoftInput(edit);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(leftButton)) {
			hideSoftInput();
			finish();
		} else if (v.equals(rightButton)) {
			// A repeat tap that CommonUtils.isFastClick(500) flags is dropped, so one press does
			// not start two requests.
			if (CommonUtils.isFastClick(500)) {
				return;
			}
			submit();
		} else if(v.equals(clearButton)){//清空输入框字符
			nameInput.setText("");
			// The watcher has already greyed the button for the empty text; this repeats that
			// state directly.
			if (TextUtils.isEmpty(nameInput.getText().toString().trim())){
				rightButton.setTextColor(0xffb3b3b3);
				rightButton.setClickable(false);
			}

		}
	}

	private void submit() {
		String deptName = nameInput.getText().toString().trim();
		if (StringUtils3.isEmpty(deptName)) {
			ToastUtil.showToast(this, "部门名不能为空");
			return;
		}

		if (originalDept == null) {//新建部门
			createDept(deptName);
		} else {
			// An unchanged name just closes the screen without a request.
			if (deptName.equals(originalDept.getName())) {
				finish();
			} else {//重命名
				renameDept(deptName);
			}
		}
	}

	/**
	 * 关闭输入法软键盘
	 */
	public void hideSoftInput() {
		inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
	}

	private void createDept(String name) {
		if (containsEmoji(name)) {
			ToastUtil.showToast(this, "部门名称不能包含表情字符");
			return;
		}
		// initLoader reuses a loader that already exists under the same id, so destroying it first
		// makes each submit run a new request.
		loaderManager.destroyLoader(CREATE_LOADER_ID);
		waitView.setVisibility(View.VISIBLE);

		Bundle b = new Bundle();
		b.putString("url", ApiUrls.getCreateDeptUrl(name, parentId));
		loaderManager.initLoader(CREATE_LOADER_ID, b, new DeptLoaderCallbacks());
	}

	private void renameDept(String newName) {
		if (containsEmoji(newName)) {
			ToastUtil.showToast(this, "部门名称不能包含表情字符");
			return;
		}
		pendingName = newName;
		loaderManager.destroyLoader(RENAME_LOADER_ID);
		waitView.setVisibility(View.VISIBLE);

		Bundle b = new Bundle();
		b.putString("url", ApiUrls.getRenameDeptUrl(newName, originalDept.getId()));
		loaderManager.initLoader(RENAME_LOADER_ID, b, new DeptLoaderCallbacks());
	}

	private class DeptLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

		/**
		 * Set in onCreateLoader, so handleResult knows which loader to destroy and which failure
		 * text to use.
		 */
		private int loaderId;

		@Override
		public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
			loaderId = id;
			return new DepDataLoader<String>(BuildDeptActivity.this,args, String.class, false);
		}

		@Override
		public void onLoadFinished(
				Loader<TData<String>> loader,
				TData<String> data) {
			handleResult(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<TData<String>> loader) {
		}

		public void handleResult(Loader<TData<String>> loader, TData<String> data) {
			// Destroyed so the finished result is not delivered again and the next submit starts
			// fresh.
			loaderManager.destroyLoader(loaderId);

			waitView.setVisibility(View.GONE);
			hideSoftInput();

			// A result of 1 means success; anything else shows the server's message or a default
			// for create or rename.
			if (data.getResult() == 1) {
				if (openMode == 2){//创建完成部门，添加人
					// In mode 2 the returned data is the new department as JSON, passed on to
					// member selection.
					String deptData = data.getData();
					openPersonSelect(deptData);
					deptChanged = true;
					finish();

				} else {
					deptChanged = true;
					finish();
					// Rename only: DepartmentFragment reads the stored name to update its list.
					if (originalDept != null) {// 更名部门
						//将新的部门名暂存到公共变量中
						DepartmentFragment.renamedDeptName = pendingName;
					}
				}

			} else {
				String errMsg = data.getErrorMsg();
				if (StringUtils3.isEmpty(errMsg)) {
					if (loaderId == CREATE_LOADER_ID) {
						errMsg = "抱歉，创建部门失败~~(>_<)~~，请稍后再试";
					} else {
						errMsg = "抱歉，部门重命名失败~~(>_<)~~，请稍后再试";
					}
				}
				ToastUtil.showToast(BuildDeptActivity.this, errMsg);
			}
		}
	}

	//创建部门完成成员，跳转到选人页
	private void openPersonSelect(String deptData) {
		// With empty data no screen opens, though the caller still marks the change and finishes.
		if (!TextUtils.isEmpty(deptData)){
			Bundle bundle = new Bundle();
			// Passes both the parsed object and the raw JSON so the next screen can use either.
			bundle.putParcelable("dept", parseDept(deptData));
			bundle.putString("deptJsonData", deptData);
			bundle.putInt("TeamCode",2);
			bundle.putBoolean("showDeptList",true);
			bundle.putBoolean("showSearchHeader", true);
			bundle.putInt(ChatModes.KEY_MODE, ChatModes.MODE_SELECT_MEMBERS);
			// Reset before launch so the flag reflects only changes made in the selection screen.
			BuildPersonActivity.personChanged = false;
			FragmentLauncher.startForResult(this, DepartmentFragment.class, bundle, CREATE_LOADER_ID);
		}
	}

	/**
	 * 解析部门JSON数据
	 */
	private ContactsDepartmentInfo parseDept(String deptJson) {
		return JsonHelper.getInstance().fromJson(deptJson, ContactsDepartmentInfo.class);
	}

	/**
	 * 判断字符中是否含有emoji表情
	 */
	private boolean containsEmoji(String source) {
		// Walks UTF-16 units, so an emoji outside the Basic Multilingual Plane shows up as
		// surrogate units in 0xD800–0xDFFF. Those fail isValidXmlChar and make this return true.
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isValidXmlChar(codePoint)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否是有效char字符
	 */
	private boolean isValidXmlChar(char ch) {
		// Accepts tab, newline, carriage return, 0x20–0xD7FF and 0xE000–0xFFFD, and rejects other
		// control characters, surrogates and 0xFFFE/0xFFFF.
		return (ch == 0x0) || (ch == 0x9) || (ch == 0xA) || (ch == 0xD)
				|| ((ch >= 0x20) && (ch <= 0xD7FF))
				|| ((ch >= 0xE000) && (ch <= 0xFFFD))
				|| ((ch >= 0x10000) && (ch <= 0x10FFFF));// 是否是有效XML字符
	}
}

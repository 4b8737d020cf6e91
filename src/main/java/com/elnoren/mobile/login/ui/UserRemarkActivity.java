/*
 * Lets the user edit the remark (alias) for another user and which contact groups that user
 * belongs to, then sends the changes to the server and copies them into the local group store. The
 * profile, the starting remark and a flag come from the launching intent. originalGroups holds the
 * groups found locally for the profile, and currentGroups is the working copy that both label
 * views edit. Every edit calls updateSaveButton, which enables Save only when something differs
 * from the start. Save sends the difference between the two lists through a loader; on success
 * saveGroups writes that result locally, returns the remark to the caller and finishes.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.library.input.KeyboardUtils;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactGroupStore;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.manager.ContactManager;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserRemarkActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Enforced by the LengthFilter set on the remark field in initViews.
	 */
	private static final int MAX_REMARK_LENGTH = 50;
	/**
	 * startSaveLoader destroys this id before initLoader, because initLoader on a live id reuses
	 * that loader and ignores the new arguments.
	 */
	private static final int LOADER_ID = 0xFFF1;

	private Activity activity;
	private LoaderManager loaderManager;
	private Button leftButton;
	private TextView titleView;
	private Button rightButton;
	private EditText remarkEdit;
	private View waitView;
	private LabelView selectedLabelView;
	private LabelView totalLabelView;
	private View remarkLabelView;
	private View setRemarkLayout;

	private UserProfile userProfile;
	/**
	 * The remark at launch. Save is enabled when the field differs from it, the alias is sent only
	 * then, and the remark is stored locally only then.
	 */
	private String originalRemark = "";
	/**
	 * Groups the profile belonged to when the screen opened. It is the baseline for hasChanges and
	 * for the cgids and dgids lists in buildParams.
	 */
	private List<PersonGroup> originalGroups = null;
	/**
	 * Holds both existing groups and typed-in labels, which carry id -50.
	 */
	private ArrayList<PersonGroup> currentGroups = null;
	/**
	 * Only the typed-in labels. Their names are sent as gnames.
	 */
	private List<PersonGroup> selectedGroups;
	/**
	 * Null until loadAllGroups' callback fills it, so every handler that indexes it checks for
	 * null or empty first.
	 */
	private List<PersonGroup> allGroups;
	private boolean isMyAttention;
	private ImageView deleteIcon;

	private ContactGroupStore contactGroupStore;

	/**
	 * Created on the UI thread during construction, so runnables that saveGroups posts from its
	 * worker thread run on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark_group_edit);
		activity = this;
		loaderManager = activity.getLoaderManager();
		contactGroupStore = ContactGroupStore.getInstance(activity);
		initViews();
	}

	private void initViews() {
		// The launcher must pass this bundle with a "userInfo" profile, because initData reads
		// userProfile without a null check.
		Bundle args = getIntent().getBundleExtra("args");
		if (args != null) {
			userProfile = (UserProfile) args.getSerializable("userInfo");
			originalRemark = args.getString("friendMark", "");
			isMyAttention = args.getBoolean("isMyAttent");
		}
		leftButton = (Button) findViewById(R.id.btnLeft);
		titleView = (TextView) findViewById(R.id.tvTitle);
		rightButton = (Button) findViewById(R.id.btnRight);
		remarkEdit = (EditText) findViewById(R.id.editRemark);
		remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_REMARK_LENGTH)});
		deleteIcon = (ImageView) findViewById(R.id.iv_delete);
		waitView = findViewById(R.id.pbWait);
		selectedLabelView = (LabelView) findViewById(R.id.lvSelectedLabel);
		totalLabelView = (LabelView) findViewById(R.id.lvTotalLabel);
		remarkLabelView = findViewById(R.id.tvRemakeLabel);
		setRemarkLayout = findViewById(R.id.rlSetRemark);
		// When the flag is false, the remark row is hidden and only groups can be edited. The
		// field still holds originalRemark, so no alias is sent.
		if (isMyAttention) {
			titleView.setText(R.string.make_group_default);
		} else {
			remarkLabelView.setVisibility(View.GONE);
			setRemarkLayout.setVisibility(View.GONE);
			titleView.setText(R.string.make_group_title);
		}
		rightButton.setText(R.string.commen_Save);
		rightButton.setVisibility(View.VISIBLE);
		remarkEdit.setHint("请输入备注");
		// This runs before the watcher is added, so it does not call updateSaveButton; the
		// explicit call at the end of initViews sets the first state instead.
		remarkEdit.setText(originalRemark);
		remarkEdit.setSelection(originalRemark.length());
		// Runs before the listeners are attached and fills currentGroups, which the final
		// updateSaveButton reads.
		initData();
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		deleteIcon.setOnClickListener(this);

		remarkEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSaveButton();
				String string = s.toString();
				if (string.length() > 0) {
					deleteIcon.setVisibility(View.VISIBLE);
				} else {
					deleteIcon.setVisibility(View.GONE);
				}
			}
		});
		remarkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int length = remarkEdit.getText().toString().length();
				// While focused, the icon shows only if there is text. afterTextChanged shows it
				// on any non-empty text regardless of focus.
				if (hasFocus && length > 0) {
					deleteIcon.setVisibility(View.VISIBLE);
				} else {
					deleteIcon.setVisibility(View.GONE);
				}
			}
		});
		updateSaveButton();
	}

	private void initData() {
		// All lists are recreated here, so currentGroups starts equal to originalGroups and
		// hasChanges returns false.
		selectedGroups = new ArrayList<>();
		originalGroups = new ArrayList<>();
		currentGroups = new ArrayList<>();
		selectedLabelView.setItemOperateListener(selectedListener);
		totalLabelView.setItemOperateListener(totalListener);
		List<PersonGroup> groups = null;
		// Lookup prefers uid and falls back to puid. If both are empty, the profile starts with no
		// groups.
		if (!StringUtils3.isEmpty(userProfile.getUid())) {
			groups = contactGroupStore.getGroupsByUid(userProfile.getUid());
		} else if (!StringUtils3.isEmpty(userProfile.getPuid())) {
			groups = contactGroupStore.getGroupsByPuid(userProfile.getPuid());
		}
		if (groups != null && !groups.isEmpty()) {
			originalGroups.addAll(groups);
		}
		// A copy, so edits to currentGroups leave the baseline untouched.
		currentGroups.addAll(originalGroups);

		refreshSelectedLabels();
		// Runs asynchronously. The all-groups view stays empty until the callback sets allGroups.
		loadAllGroups();
	}

	private void loadAllGroups() {
		contactGroupStore.loadGroups(new TaskCallback() {
			@Override
			public void onPostExecute(Object result) {
				// Takes the store's static group list rather than the callback's result object.
				allGroups = ContactGroupStore.getPersonGroups();
				refreshTotalLabels();
			}
		});
	}

	private void refreshSelectedLabels() {
		selectedLabelView.setLabels(currentGroups, true, true);
	}

	private void refreshTotalLabels() {
		// Skipped until the group list has loaded.
		if (allGroups == null || allGroups.isEmpty()) return;
		totalLabelView.setLabels(allGroups, false, false);
	}

	private LabelView.LabelOperateListener selectedListener = new LabelView.LabelOperateListener() {
		@Override
		public void onItemClicked(int index) {
			// The index maps straight into currentGroups because the view is drawn from that list
			// in order.
			PersonGroup group = currentGroups.remove(index);
			// A typed label is also dropped from selectedGroups so its name is not sent. An
			// original group removed here later shows up in dgids.
			if (StringUtils3.isEqual(group.getId() + "", "-50")) {
				selectedGroups.remove(group);
			}
			refreshSelectedLabels();
			refreshTotalLabels();
			updateSaveButton();
		}

		@Override
		public void onLastItemRemoved() {
			// Drops the last entry. The all-groups view is refreshed only for an existing group,
			// since typed labels never appear there.
			if (currentGroups == null || currentGroups.isEmpty()) return;
			PersonGroup group = currentGroups.remove(currentGroups.size() - 1);
			if (!StringUtils3.isEqual(group.getId() + "", "-50")) {
				refreshTotalLabels();
			} else {
				selectedGroups.remove(group);
			}
			refreshSelectedLabels();
			updateSaveButton();
		}

		@Override
		public void onItemAdded(String newLabel) {
			// Every typed label gets id -50, so all id comparisons can tell them apart from stored
			// groups. Several typed labels share this id.
			PersonGroup group = new PersonGroup();
			group.setId(-50);
			group.setName(newLabel);
			selectedGroups.add(group);
			currentGroups.add(group);
			refreshSelectedLabels();
			updateSaveButton();
		}

		@Override
		public void onInputChanged(String content) {
			updateSaveButton();
		}

		@Override
		public boolean isItemSelected(int index) {
			// Every entry in this view comes from currentGroups, so all count as selected.
			return true;
		}
	};

	private LabelView.LabelOperateListener totalListener = new LabelView.LabelOperateListener() {
		@Override
		public void onItemClicked(int index) {
			// Toggles membership. Example: currentGroups ids [3, -50]; clicking group 3 removes
			// it, and clicking group 7 then gives [-50, 7].
			if (allGroups == null || allGroups.isEmpty()) return;
			boolean backRemoved = false;
			PersonGroup group = allGroups.get(index);
			for (PersonGroup fg : currentGroups) {
				// Typed labels are skipped so they can never match a stored group.
				if (!StringUtils3.isEqual(fg.getId() + "", "-50")) {
					if (StringUtils3.isEqual(group.getId() + "", fg.getId() + "")) {
						backRemoved = true;
						currentGroups.remove(fg);
						// Breaking right after removal is required: continuing the for-each loop
						// over the changed list would throw ConcurrentModificationException.
						break;
					}
				}
			}
			if (!backRemoved) {
				currentGroups.add(group);
			}
			refreshSelectedLabels();
			refreshTotalLabels();
			updateSaveButton();
		}

		@Override
		public void onLastItemRemoved() {
		}

		@Override
		public void onItemAdded(String content) {
		}

		@Override
		public void onInputChanged(String content) {
		}

		@Override
		public boolean isItemSelected(int index) {
			if (allGroups == null || allGroups.isEmpty()) return false;
			PersonGroup group = allGroups.get(index);
			for (PersonGroup fg : currentGroups) {
				if (fg.getId() == group.getId()) {
					return true;
				}
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		// Finishes without setting a result, so the caller gets the default RESULT_CANCELED.
		if (v == leftButton) {
			KeyboardUtils.hideSoftInput(getWindow().getDecorView());
			activity.finish();
		} else if (v == rightButton) {
			KeyboardUtils.hideSoftInput(getWindow().getDecorView());
			onSaveClicked();
		} else if (v == deleteIcon) {
			// Clearing the field fires afterTextChanged, which hides the icon and re-checks Save.
			remarkEdit.setText("");
		}
	}

	private void startSaveLoader(ArrayList<NameValuePair> params) {
		loaderManager.destroyLoader(LOADER_ID);
		waitView.setVisibility(View.VISIBLE);
		// Save stays unclickable until onSaveFinished restores it, which blocks a second request
		// while one is running.
		rightButton.setClickable(false);
		String url = ApiUrls.getSetRemarkUrl();
		Bundle args = new Bundle();
		args.putString("apiUrl", url);
		// The list is an ArrayList, which is Serializable, so it can go into the bundle that
		// DataLoader is built from.
		args.putSerializable("parameters", params);
		loaderManager.initLoader(LOADER_ID, args, new SaveLoaderCallbacks());
	}

	/**
	 * 执行保存按钮的点击事件，保存修改到服务器.
	 */
	private void onSaveClicked() {

		// Blocks double taps at once. startSaveLoader disables the button again once the loader
		// starts.
		rightButton.setClickable(false);
		// Built here because it reads views, which must happen on the UI thread.
		final ArrayList<NameValuePair> parameters = buildParams();
		new Thread() {
			@Override
			public void run() {
				// Parameters are built on the UI thread and then handed back to it. If the
				// activity is finishing by then, nothing is sent.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (activity.isFinishing()) return;
						startSaveLoader(parameters);
					}
				});
			}
		}.start();
	}

	private ArrayList<NameValuePair> buildParams() {
		String remark = remarkEdit.getText().toString();
		boolean isAliasChanged = !StringUtils3.isEqual(remark, originalRemark);
		ArrayList<NameValuePair> params = new ArrayList<>();
		// The caller is identified by uid as "tid", or by puid when uid is empty.
		if (StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getUid())) {
			params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
		} else {
			params.add(new BasicNameValuePair("tid", AccountManager.getInstance().getAccount().getUid()));
		}
		// The target is identified the same way, as "tofollowTid" or "tofollowPuid".
		if (StringUtils3.isEmpty(userProfile.getUid())) {
			params.add(new BasicNameValuePair("tofollowPuid", userProfile.getPuid()));
		} else {
			params.add(new BasicNameValuePair("tofollowTid", userProfile.getUid()));
		}
		// Any change is sent, including clearing a remark to empty.
		if (isAliasChanged) {
			params.add(new BasicNameValuePair("alias", remark));
		}
		// Text still sitting in the label input counts as one more new group. Example:
		// selectedGroups ["A"] and input "B" give gnames ["A","B"].
		List<PersonGroup> newGroups = new ArrayList<>(selectedGroups);
		String input = selectedLabelView.getEditTextVal();
		if (!StringUtils3.isEmpty(input)) {
			PersonGroup group = new PersonGroup();
			group.setId(-50);
			group.setName(input);
			newGroups.add(group);
		}
		if (!newGroups.isEmpty()) {
			int cnt = newGroups.size();
			String[] names = new String[cnt];
			for (int i = 0; i < cnt; i++) {
				names[i] = newGroups.get(i).getName();
			}
			params.add(new BasicNameValuePair("gnames", toJson(names)));
		}

		// These fields outlive a request. They are cleared so the request and the later saveGroups
		// use only this save's diff.
		addedGroupIds.clear();
		// cgids lists existing groups that are in currentGroups but not in originalGroups.
		// Example: original [3,5] and current [5,7,-50] give cgids ["7"] and dgids ["3"].
		for (PersonGroup group : currentGroups) {
			boolean found = false;
			for (PersonGroup og : originalGroups) {
				// Typed labels never set found, and the check below then keeps them out of cgids.
				if (!StringUtils3.isEqual(group.getId() + "", "-50")) {
					if (StringUtils3.isEqual(group.getId() + "", og.getId() + "")) {
						found = true;
						break;
					}
				}
			}
			if (!found) {
				if (!StringUtils3.isEqual(group.getId() + "", "-50")) {
					addedGroupIds.add(group.getId() + "");
				}
			}
		}
		if (!addedGroupIds.isEmpty()) {
			String[] cgids = new String[addedGroupIds.size()];
			addedGroupIds.toArray(cgids);
			params.add(new BasicNameValuePair("cgids", toJson(cgids)));
		}
		removedGroupIds.clear();
		// dgids lists original groups that no stored entry in currentGroups still matches.
		for (PersonGroup group : originalGroups) {
			boolean backRemoved = false;
			for (PersonGroup fg : currentGroups) {
				if (!StringUtils3.isEqual(fg.getId() + "", "-50")) {
					if (StringUtils3.isEqual(fg.getId() + "", group.getId() + "")) {
						backRemoved = true;
						break;
					}
				}
			}
			if (!backRemoved) {
				removedGroupIds.add(group.getId() + "");
			}
		}
		if (!removedGroupIds.isEmpty()) {
			String[] dgids = new String[removedGroupIds.size()];
			removedGroupIds.toArray(dgids);
			params.add(new BasicNameValuePair("dgids", toJson(dgids)));
		}
		return params;
	}

	private void saveGroups(final List<PersonGroup> groups) {
		// Captured on the UI thread, along with copies of the id lists, so the worker thread never
		// reads views or the shared fields.
		final String remark = remarkEdit.getText().toString();
		final List<String> addedIds = new ArrayList<>(addedGroupIds);
		final List<String> removedIds = new ArrayList<>(removedGroupIds);
		new Thread() {
			@Override
			public void run() {
				// These are the groups parsed from the save response. Each one is stored, and the
				// profile is added as a member of each.
				if (groups != null && !groups.isEmpty()) {
					List<String> newGroupIds = new ArrayList<>();
					for (PersonGroup group : groups) {
						contactGroupStore.saveGroup(group);
						newGroupIds.add(group.getId() + "");
					}
					List<ContactPersonInfo> newContacts = buildContactInfos(newGroupIds);
					if (newContacts != null && !newContacts.isEmpty()) {
						contactGroupStore.addContacts(newContacts);
					}
				}
				// buildContactInfos returns null for an empty list, hence the null checks.
				List<ContactPersonInfo> cpis = buildContactInfos(addedIds);
				if (cpis != null && !cpis.isEmpty()) {
					contactGroupStore.addContacts(cpis);
				}
				cpis = buildContactInfos(removedIds);
				if (cpis != null && !cpis.isEmpty()) {
					contactGroupStore.removeContacts(cpis);
				}
				if (!StringUtils3.isEqual(remark, originalRemark)) {
					// The remark is stored locally by puid only.
					ContactManager.getInstance(activity).setRemark(userProfile.getPuid(), remark);
				}
				// Hides the spinner, returns the result and finishes on the UI thread after 120
				// ms. It does nothing if the activity is already finishing.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (activity.isFinishing()) return;
						waitView.setVisibility(View.GONE);
						Intent data = new Intent();
						Bundle args = new Bundle();
						args.putString("remark", remark);
						data.putExtra("args", args);
						// The caller gets the new remark under "remark" inside an "args" bundle,
						// the same shape it passed in.
						setResult(RESULT_OK, data);
						activity.finish();
					}
				}, 120);
			}
		}.start();
	}

	/**
	 * Builds one membership record per group id, copying the profile's fields and using the
	 * current time. It returns null, not an empty list, when no ids are given.
	 */
	private List<ContactPersonInfo> buildContactInfos(List<String> gids) {
		if (gids.isEmpty()) {
			return null;
		}
		List<ContactPersonInfo> cpis = new ArrayList<>();
		for (int i = 0; i < gids.size(); i++) {
			// The ids are strings made from getId(), so they parse back. A non-numeric id would
			// throw on the worker thread.
			int gid = Integer.parseInt(gids.get(i));
			ContactPersonInfo cpi = new ContactPersonInfo();
			cpi.setGid(gid);
			cpi.setUid(userProfile.getUid());
			cpi.setPuid(userProfile.getPuid());
			cpi.setName(userProfile.getName());
			cpi.setSex(userProfile.getSex());
			cpi.setPic(userProfile.getPic());
			cpi.setFid(userProfile.getFid());
			cpi.setDept(userProfile.getDept());
			cpi.setPhone(userProfile.getPhone());
			cpi.setEmail(userProfile.getEmail());
			cpi.setSchoolname(userProfile.getSchoolname());
			cpi.setAttentionTime(System.currentTimeMillis());
			cpis.add(cpi);
		}
		return cpis;
	}

	private void updateSaveButton() {
		String remark = remarkEdit.getText().toString();
		String input = selectedLabelView.getEditTextVal();

		// Disabled only when the remark is unchanged, the group set is unchanged and the label
		// input is empty. Example: remark and groups unchanged but input "A" enables Save.
		if (StringUtils3.isEqual(remark, originalRemark) && !hasChanges()&&StringUtils3.isEmpty(input)) {
			rightButton.setTextColor(Color.parseColor("#999999"));
			rightButton.setClickable(false);
		} else {
			rightButton.setTextColor(Color.parseColor("#0099ff"));
			rightButton.setClickable(true);
		}
	}

	private boolean hasChanges() {
		if (currentGroups == null) return false;
		boolean hasAdded = false;
		for (PersonGroup fg : currentGroups) {
			// Here typed labels are not skipped, so an entry with id -50 counts as added unless an
			// original group has that id.
			boolean isOld = false;
			for (PersonGroup og : originalGroups) {
				if (StringUtils3.isEqual(fg.getId() + "", og.getId() + "")) {
					isOld = true;
					break;
				}
			}
			if (!isOld) {
				hasAdded = true;
				break;
			}
		}
		boolean hasRomoved = false;
		// Removal matches only stored entries in currentGroups, the same rule buildParams uses for
		// dgids.
		for (PersonGroup og : originalGroups) {
			boolean isNew = false;
			for (PersonGroup fg : currentGroups) {
				if (!StringUtils3.isEqual(fg.getId() + "", "-50")) {
					if (StringUtils3.isEqual(fg.getId() + "", og.getId() + "")) {
						isNew = true;
						break;
					}
				}
			}
			if (!isNew) {
				hasRomoved = true;
				break;
			}
		}

		return hasAdded || hasRomoved;
	}

	/**
	 * Filled by buildParams and read by saveGroups once the server replies.
	 */
	List<String> addedGroupIds = new ArrayList<>();
	List<String> removedGroupIds = new ArrayList<>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class SaveLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			// The response is parsed off the UI thread into a list of PersonGroup before
			// onLoadFinished runs.
			DataLoader loader = new DataLoader(activity, args);
			loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {

				@Override
				public void onCompleteInBackground(int id, Result result) {
					DataParser.parseList(activity,result,PersonGroup.class);
				}
			});
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			onSaveFinished(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		public void onSaveFinished(Loader<Result> loader, Result result) {
			// Destroyed after each save so the next initLoader starts with the new parameters.
			loaderManager.destroyLoader(LOADER_ID);
			waitView.setVisibility(View.GONE);
			String message = result.getMessage();
			// Only status 1 leads to the local save and to finishing. Otherwise the activity stays
			// open with the user's edits.
			if (result.getStatus() == 1) {
				if (StringUtils3.isEmpty(message)) {
					message = "设置成功";
				}
				// Null data means no new groups came back, but memberships and the remark are
				// still saved.
				ListData auditSource = (ListData) result.getData();
				List<PersonGroup> newGroupsList = null;
				if (auditSource != null){
					newGroupsList = auditSource.getList();
				}
				saveGroups(newGroupsList);
			} else {
				if (StringUtils3.isEmpty(message)) {
					message = "设置失败";
				}
			}
			// Re-enabled on success too, while saveGroups is still running before the delayed
			// finish.
			rightButton.setClickable(true);
			// Shows the server's message, or a fixed default when it is empty.
			ToastUtil.showToast(activity, message);
		}
	}

	private String toJson(String[] strings) {
		// Null in gives null out. Otherwise Gson writes a JSON array such as ["7","9"].
		if (strings == null) return null;
		Gson gson = new Gson();
		String json = gson.toJson(strings);
		return json;
	}


}

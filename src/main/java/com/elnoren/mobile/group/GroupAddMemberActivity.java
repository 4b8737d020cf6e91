/*
 * Collects people to invite into a group. Several picker screens are launched for a result: the
 * organization tree, group receivers, chat members, phone contacts and person search. Each
 * returned person list is passed to selectedPersons.setPersonList, and that same object backs the
 * horizontal strip adapter and the count on the confirm button. The "args" bundle must parse
 * before any view is wired, otherwise the screen finishes at once. In create mode the confirm
 * button hands the selection to GroupInviteActivity, and when that screen reports RESULT_OK this
 * one returns RESULT_OK too and closes.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.HorizontalListView;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.chat.manager.ChatSelectionParser;
import com.elnoren.mobile.chat.ui.ChatMemberPickerActivity;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.selection.ContactsSelectionHolder;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.contacts.ui.DeptListActivity;
import com.elnoren.study.contacts.ui.PersonListAdapter;
import com.elnoren.study.contacts.ui.SystemContactsActivity;

import java.util.ArrayList;

/**
 * 小组，邀请成员
 */

public class GroupAddMemberActivity extends BaseActivity {

	/**
	 * Compared with the "from" int of the args bundle. FROM_VIEW hides the confirm button, and
	 * FROM_CREATE shows it and lets it open the invite screen. A missing "from" reads as 0, which
	 * matches neither, so setupViews leaves the button's visibility alone.
	 */
	public static final int FROM_VIEW = 1;
	public static final int FROM_CREATE = 2;
	/**
	 * Sent as the "from" string to the picker screens this activity opens.
	 */
	public final static String FROM_ADD_GROUP_MEMBER = "addGroupMember";
	public final static String CREATE_GROUP_SUCCESS = "createGropuSuccess";

	/**
	 * Distinct request codes let onActivityResult tell which screen answered. REQUEST_PICK_MEMBERS
	 * is used by both the organization picker and the group member picker, and
	 * REQUEST_GROUP_RECEIVER is read the same way as it.
	 */
	private static final int REQUEST_SEARCH_PERSON = 0xff00;
	private static final int REQUEST_INVITE = 0xff01;
	private static final int REQUEST_SYSTEM_CONTACTS = 0xff02;
	private static final int REQUEST_GROUP_RECEIVER = 0xff03;
	private static final int REQUEST_CHAT_MEMBER = 0xff04;
	private static final int REQUEST_PICK_MEMBERS = 0xff05;
	/**
	 * Single selection model for the screen; the same instance is given to PersonListAdapter, so
	 * notifyDataSetChanged after setPersonList is enough to refresh the strip.
	 */
	private SelPersonInfo selectedPersons = new SelPersonInfo();
	/**
	 * These three come from top-level intent extras, not from the args bundle; groupType falls
	 * back to 1 when absent.
	 */
	private String groupName;
	private int groupType;
	private String groupAvatarPath;
	private PersonListAdapter personAdapter;
	private SearchBar searchBar;
	private TextView titleView;
	private View waitView;
	private TextView loadingView;
	private Button leftButton;
	private Button rightButton;
	private TextView subtitleView;
	private HorizontalListView searchResultList;
	private View dividerView;
	private View organizationMemberView;// 按机构添加成员
	private View groupMemberView;
	private View chatMemberView;
	private View phoneMemberView;
	/**
	 * groupInfo and fromType come from the "args" bundle; groupInfo is later forwarded to
	 * GroupInviteActivity under the same key.
	 */
	private Group groupInfo;
	private int fromType;
	private TextView contactsLabel;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_add_memeber);
		// Without the args bundle, the screen closes before initViews, so no adapter or listener
		// is attached.
		if (!parseArguments()) {
			finish();
			return;
		}
		// Order matters: setupViews and setListeners use the views that initViews looks up.
		initViews();
		setupViews();
		setListeners();
	}

	/**
	 * @return true if successfully parsed arguments
	 */
	private boolean parseArguments() {
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("args");
		if (bundle == null) {
			return false;
		}
		// bundle.get gives null when "groupInfo" is absent, and the cast keeps that null.
		groupInfo = (Group) bundle.get("groupInfo");
		fromType = bundle.getInt("from");
		groupName = intent.getStringExtra("name");
		groupType = intent.getIntExtra("groupType", 1);
		groupAvatarPath = intent.getStringExtra("groupAvterPath");
		return true;
	}

	private void initViews() {
		searchBar = (SearchBar) findViewById(R.id.searchBar);
		searchBar.setSearchText(getString(R.string.elnoren_finding_hint));
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(getResources().getString(R.string.pcenter_notes_group_new_member));
		waitView = findViewById(R.id.pbWait);
		loadingView = (TextView) findViewById(R.id.tvLoading);
		// The wait spinner and the result strip start hidden; the strip is only shown once a
		// picker returns people.
		waitView.setVisibility(View.GONE);

		leftButton = (Button) findViewById(R.id.btnLeft);
		leftButton.setVisibility(View.VISIBLE);
		rightButton = (Button) findViewById(R.id.btnRight);
		rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
		searchResultList = (HorizontalListView) findViewById(R.id.lv_search_person);
		searchResultList.setVisibility(View.GONE);
		organizationMemberView = findViewById(R.id.addOrganizationMember);
		groupMemberView = findViewById(R.id.addGroupMemebr);
		chatMemberView = findViewById(R.id.addChatMember);
		phoneMemberView = findViewById(R.id.addPhoneMember);
		contactsLabel = (TextView) findViewById(R.id.tv_text_contact);
		contactsLabel.setText(getResources().getString(R.string.pcenter_message_root_contacts));
		// With the selection still empty this sets the grey "确定" label; in create mode setupViews
		// then overwrites the text with the done string plus "(0)" until the first result arrives.
		updateConfirmButton();
	}

	private void setupViews() {
		if (fromType == FROM_VIEW) {
			rightButton.setVisibility(View.GONE);
		} else if (fromType == FROM_CREATE) {
			// This label stays until onActivityResult calls updateConfirmButton, which replaces it
			// with "确定(n)".
			rightButton.setText(getString(R.string.commen_done) + "(0)");
			rightButton.setVisibility(View.VISIBLE);
		}
		personAdapter = new PersonListAdapter(this, selectedPersons);
		searchResultList.setAdapter(personAdapter);
	}

	private void setListeners() {
		// A separate listener instance per view is fine because ButtonClickListener keeps no state
		// and dispatches only on the clicked view.
		searchBar.setOnClickListener(new ButtonClickListener());
		leftButton.setOnClickListener(new ButtonClickListener());
		rightButton.setOnClickListener(new ButtonClickListener());
		organizationMemberView.setOnClickListener(new ButtonClickListener());
		groupMemberView.setOnClickListener(new ButtonClickListener());
		chatMemberView.setOnClickListener(new ButtonClickListener());
		phoneMemberView.setOnClickListener(new ButtonClickListener());
	}

	/**
	 * 从小组选择用户
	 */
	private void openGroupMemberPicker() {
		// Sends the current persons and the department list from getDepartmentList(true); the
		// answer comes back under REQUEST_PICK_MEMBERS.
		hideKeyboard();
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, AddGroupMemberActivity.class);
		bundle.putString("from", FROM_ADD_GROUP_MEMBER);
		bundle.putParcelableArrayList("selectedItems", selectedPersons.list_person);
		bundle.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(true));
		bundle.putBoolean("selUserInDept", false);
		bundle.putBoolean("onlyChoicePerson", true);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_PICK_MEMBERS);
		overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
	}


	/**
	 * The current persons are not put in the bundle: "selectedItems" is an empty list and the real
	 * selection travels through ContactsSelectionHolder. This pairs with onActivityResult, which
	 * reads the holder when the result carries no "selectedItems".
	 */
	protected void openOrganizationPicker() {
		Intent intent = new Intent(this, DeptListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("showDeptList", true);
		bundle.putBoolean("showSearchHeader", true);
		bundle.remove("dept");
		bundle.putInt(ChatModes.KEY_SELECT_MODE, ChatModes.MODE_DEPT_ADD_MEMBER);
		bundle.putInt("newTeamDept", 2);
		bundle.putString("from", FROM_ADD_GROUP_MEMBER);
		bundle.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
		// 已选成员通过 ContactsSelectionHolder 传递
		ContactsSelectionHolder.setSelectedPersons(selectedPersons.list_person);
		bundle.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(true));
		bundle.putBoolean("onlyChoicePerson", true);
		bundle.putInt("fromNotice", 1);
		bundle.putInt("fromType", 0);
		intent.putExtras(bundle);
		ActivityLauncher.launchForResult(this, intent, REQUEST_PICK_MEMBERS);
		overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
	}

	private void openChatMemberPicker() {
		hideKeyboard();

		Intent intent = new Intent(this, ChatMemberPickerActivity.class);
		// Starts from this activity's own extras, including its "args" bundle, or from an empty
		// bundle when there are none, and adds the chat-pick keys on top.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}

		bundle.putInt(ChatModes.KEY_CHAT_MODE, ChatModes.MODE_CHAT_PICK_MEMBER);
		bundle.putBoolean("choiceModel", true);
		bundle.putBoolean("onlyChoicePerson", true);
		bundle.putParcelableArrayList("selectedPersonItems", selectedPersons.list_person);
		intent.putExtras(bundle);
		ActivityLauncher.launchForResult(this, intent, REQUEST_CHAT_MEMBER);
		overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
	}

	private void openGroupReceiverPicker() {
		Intent intent = new Intent(this, SelGroupReceiverActivity.class);
		// Like the chat picker, this forwards this screen's own extras with the selection added.
		Bundle bundle = getIntent().getExtras();
		bundle.putParcelableArrayList("selectedItems", selectedPersons.list_person);
		bundle.putBoolean("onlyChoicePerson", true);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_GROUP_RECEIVER);
		overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
	}

	private void openSystemContacts() {
		hideKeyboard();

		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, SystemContactsActivity.class);
		bundle.putString("from", FROM_ADD_GROUP_MEMBER);
		// The answer under REQUEST_SYSTEM_CONTACTS is read back from the same "selectedItems" key.
		bundle.putParcelableArrayList("selectedItems", selectedPersons.list_person);
		bundle.putBoolean("choiceModel", true);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_SYSTEM_CONTACTS);
		overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
	}

	/**
	 * Returns without launching when both lists are null or empty, so pressing confirm with
	 * nothing picked opens nothing. Persons go through ContactsSelectionHolder.putPersons, not the
	 * bundle. groupInfo and depts travel inside an "args" bundle, the same layout parseArguments
	 * reads.
	 */
	private void inviteMembers(ArrayList<ContactPersonInfo> users, ArrayList<ContactsDepartmentInfo> depts, int addFrom) {
		if ((users == null || users.isEmpty()) && (depts == null || depts.isEmpty())) {
			return;
		}
		Intent intent = new Intent(this, GroupInviteActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("groupInfo", groupInfo);
		ContactsSelectionHolder.putPersons(users, 10000);
		bundle.putParcelableArrayList("selectedDept", depts);
		bundle.putInt("addMemFrom", addFrom);
		intent.putExtra("args", bundle);
		startActivityForResult(intent, REQUEST_INVITE);
	}

	private void openSearchPerson() {
		Intent intent = new Intent(this, AllPersonSearchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("showContacts", true);
		bundle.putBoolean("choiceModel", true);

		// Only create mode sends the current selection and its size; in view mode the search opens
		// with no preselection.
		if (fromType == FROM_CREATE) {
			ArrayList<ContactPersonInfo> selDltPersons = selectedPersons.getPersonList(11);
			bundle.putInt("selCount", selDltPersons.size());
			bundle.putParcelableArrayList("selectedItems", selDltPersons);
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_SEARCH_PERSON);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The window token comes from the focused view, so with nothing focused no keyboard is
			// hidden.
			View view = getCurrentFocus();
			if (view != null)
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the selection untouched, and a cancelled invite does
		// not close this screen.
		if (resultCode != RESULT_OK) {
			return;
		}

		ArrayList<ContactPersonInfo> persons = null;
		switch (requestCode) {
			// Both codes read the "selectedItems" list and fall back to the list held by
			// ContactsSelectionHolder, which the organization picker uses.
			case REQUEST_PICK_MEMBERS:
			case REQUEST_GROUP_RECEIVER:
				// 返回选中的联系人
				if (resultCode == RESULT_OK && data != null) {
					persons = data.getParcelableArrayListExtra("selectedItems");
					if (persons == null) {
						persons = ContactsSelectionHolder.getSelectedPersons(true);
					}
				}
				break;

			case REQUEST_SYSTEM_CONTACTS:
				// 返回选中的联系人
				if (resultCode == RESULT_OK) {
					persons = data.getParcelableArrayListExtra("selectedItems");
					data.getParcelableArrayListExtra("selectedDeptItems");
				}
				break;

			case REQUEST_CHAT_MEMBER:
				if (resultCode == RESULT_OK && data != null) {
					// The chat picker's result extras are turned into persons by
					// ChatSelectionParser.
					persons = ChatSelectionParser.parseSelectedPersons(data.getExtras());
				}
				break;

			case REQUEST_SEARCH_PERSON:
				if (resultCode == RESULT_OK) {
					// 返回选中的联系人
					persons = data.getParcelableArrayListExtra("selectedItems");
					// 返回选中的部门
					ArrayList<ContactsDepartmentInfo> depts = data.getParcelableArrayListExtra("selectedDeptItems");
				}
				break;

			// Returns before the selection update: a successful invite passes RESULT_OK to the
			// caller and closes this screen.
			case REQUEST_INVITE:
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK);
					finish();
				}
				return;
			// Any other request code leaves persons null, so it reaches the update below as an
			// empty list.
			default:
				break;
		}

		// Guarantees setPersonList never gets null; for example, REQUEST_PICK_MEMBERS with null
		// data ends up here as an empty list.
		if (persons == null) {
			persons = new ArrayList<>();
		}

		// An empty result is handed to setPersonList as well, so earlier picks are cleared, and
		// the strip is hidden. A non-empty result is handed to setPersonList and shown.
		if (persons != null && persons.isEmpty()) {
			selectedPersons.setPersonList(persons, 11);
			personAdapter.notifyDataSetChanged();
			searchResultList.setVisibility(View.GONE);
		} else {
			selectedPersons.setPersonList(persons, 11);
			personAdapter.notifyDataSetChanged();
			searchResultList.setVisibility(View.VISIBLE);
		}
		updateConfirmButton();
	}

	//已选人数
	private void updateConfirmButton() {
		// Enabled state and label use different counts: getSize for the check, and
		// getPersonList(11).size() for the number. With three persons picked the label is "确定(3)"
		// in blue.
		if (selectedPersons == null || selectedPersons.getSize() == 0) {
			rightButton.setTextColor(getResources().getColor(R.color.gray_999999));
			rightButton.setClickable(false);
			rightButton.setText("确定");
		} else {
			rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
			rightButton.setClickable(true);
			rightButton.setText("确定(" + selectedPersons.getPersonList(11).size() + ")");
		}
	}

	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The search bar is matched by reference and every other view by its id.
			int i = view.getId();
			if (searchBar == view) {
				openSearchPerson();

			} else if (i == R.id.btnLeft) {
				onBackPressed();

			} else if (i == R.id.btnRight) {
				// Only create mode invites from here; it passes no departments and addFrom 0.
				if (fromType == FROM_CREATE) {
					inviteMembers(selectedPersons.getPersonList(11), null, 0);
				}
			} else if (i == R.id.addPhoneMember) {
				openSystemContacts();
			} else if (i == R.id.addGroupMemebr) {
				openGroupReceiverPicker();
			} else if (i == R.id.addChatMember) {
				openChatMemberPicker();
			} else if (i == R.id.addOrganizationMember) {
				openOrganizationPicker();
			}
		}
	}
}

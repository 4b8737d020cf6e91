/*
 * Lets the user pick a contact group for a list of people passed in the intent. The list shows
 * every group known to ContactGroupStore. If a current group was passed in, tapping another group
 * moves the people out of it. Otherwise the tap adds them to the chosen group. The title-bar menu
 * can create a new group and append it to the list. Each server call shows the loading view until
 * its callback runs, and a success of 1 sets RESULT_OK and finishes.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupTracker;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.study.contacts.ContactGroupStore;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.PopupMenuHelper;
import com.fanzhou.task.AsyncTaskCallback;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MovePersonToPersonGroupActivity extends BaseActivity implements View.OnClickListener {

    protected ListView listView;
    protected PersonGroupAdapter adapter;
    public Button btnLeft;
    public TextView titleView;
    public CheckBox selectAllCheckBox;
    public Button btnRight;
    protected View loadingView;
    protected NoDataTipView noDataTipView;
    protected TextView loadingText;
    private View titleBar;
    /**
     * Backs the adapter; it is filled once in onCreate and only grows when createGroup succeeds.
     */
    private List<PersonGroup> personGroups = new ArrayList<PersonGroup>();
    /**
     * Assigned after initViews in onCreate; it is read only in the create-group callback, which
     * runs after a tap, so it is set by then.
     */
    private Context hostContext;
    /**
     * The empty list is replaced in onCreate by the "list_person" intent extra, and that list is
     * what both add and move send to the store.
     */
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    /**
     * Stays null when no "personGroup" extra is passed, and that null is what makes a row tap add
     * rather than move.
     */
    private PersonGroup currentGroup = null;
    private ContactGroupStore contactManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contactManager = ContactGroupStore.getInstance(this);
        // Copies the groups into this activity's own list, so adding a created group changes only
        // this list and not the store's.
        personGroups.addAll(ContactGroupStore.getPersonGroups());
        setContentView(R.layout.activity_move_friend_to_group);
        selectedPersons = getIntent().getParcelableArrayListExtra("list_person");

        // The parceled group is used only for its id; it is resolved again through the store so
        // currentGroup is whatever the store holds for that id.
        PersonGroup pg = (PersonGroup) getIntent().getParcelableExtra("personGroup");
        if (pg != null) {
            currentGroup = contactManager.getPersonGroup("" + pg.getId());
        }

        initViews();
        hostContext = this;
    }

    private void initViews() {

        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);
        selectAllCheckBox = (CheckBox) findViewById(R.id.btnAllSel);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        btnRight.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        listView = (ListView) findViewById(R.id.lv_myfriends);
        loadingView = findViewById(R.id.pbWait);
        noDataTipView = (NoDataTipView) findViewById(R.id.vg_no_list_tip);
        loadingText = (TextView) findViewById(R.id.tvLoading);

        String title = getString(R.string.pcenter_message_my_Persongroup);
        titleView.setText(title);
        // 默认是隐藏等待状态
        loadingView.setVisibility(View.GONE);
        titleBar = findViewById(R.id.viewTitleBar);
        adapter = new PersonGroupAdapter(personGroups, this);
        // Gives the adapter the current group, which is the one a tap ignores.
        adapter.setCurrentGroup(currentGroup);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Branch order: a tap on the current group (same id) does nothing, a tap on
                // another group moves people when a current group exists, and with no current
                // group it adds them; for example, with current id 5, tapping id 5 returns and
                // tapping id 7 moves from 5 to 7.
                PersonGroup personGroup = (PersonGroup) adapter.getItem(position);
                if (personGroup != null) {
                    if (currentGroup != null) {
                        if (currentGroup.getId() == personGroup.getId()) {
                            return;
                        }
                        movePersonToGroup(personGroup);
                    } else {
                        addPersonsToGroup( selectedPersons, personGroup);
                    }
                }
            }
        });
    }

    /**
     * Calls the store with an empty string where movePersonsToGroup passes a source group id. The
     * result is read as a TDataList. It finishes with RESULT_OK when getResult() is 1 and
     * otherwise shows the server's error message, or a fixed apology if that is empty.
     */
    private void addPersonsToGroup(List<ContactPersonInfo> persons, final PersonGroup group) {
        contactManager.addPersonsToGroup("", "" + group.getId(), persons, new AsyncTaskCallback() {

        	@Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
                loadingText.setText("正在添加到分组，请稍等...");
            }

            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                // A null result only hides the loading view: no toast and no finish, so the user
                // stays on the list.
                if (result == null) {
                    return;
                }
                TDataList<ContactPersonInfo> rl = (TDataList<ContactPersonInfo>) result;
                if (rl.getResult() == 1) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    String text = rl.getErrorMsg();
                    if (StringUtils3.isEmpty(text)) {
                        text = rl.getErrorMsg();
                    }
                    if (StringUtils3.isEmpty(text)) {
                        text = "抱歉，添加个人失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtil.showToast(MovePersonToPersonGroupActivity.this, text);
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        });
    }

    /**
     * Needs currentGroup to be non-null, which the item-click branch checks before it calls this.
     * Group ids are sent as strings built by concatenation, e.g. 12 becomes "12". The result is
     * read as a TData, with the same success and error handling as addPersonsToGroup.
     */
    private void movePersonToGroup(final PersonGroup toGroup) {

         contactManager.movePersonsToGroup("" + currentGroup.getId(), "" + toGroup.getId(),
                selectedPersons, new AsyncTaskCallback() {

                    @Override
                    public void onPreExecute() {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingText.setText("正在移动到分组，请稍等...");
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        loadingView.setVisibility(View.GONE);
                        if (result == null) {
                            return;
                        }
                        TData<Object> rl = (TData<Object>) result;
                        if (rl.getResult() == 1) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            String text = rl.getErrorMsg();
                            if (StringUtils3.isEmpty(text)) {
                                text = "抱歉，移动到分组失败~~(>_<)~~，请稍后再试";
                            }
                            ToastUtil.showToast(MovePersonToPersonGroupActivity.this, text);
                        }
                    }

                    @Override
                    public void onUpdateProgress(Object progress) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by object identity against the fields set in initViews.
        if (v == btnRight) {
            // A single item, so only the first menu callback does anything.
            String[] menuItems = {
                getString(R.string.myfriend_createGroup)
            };
            showGroupMenu(btnRight, menuItems);
        } else if (v == btnLeft) {
            // Sets the cancel result before going back so the caller sees RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED);
            onBackPressed();
        }
    }

    /**
     * Shows the menu anchored to the window's top-right corner, 8dp in from the right and 64dp
     * down; at a density of 2 that is 16px and 128px. The popup is registered with the
     * PopupTracker singleton.
     */
    private void showGroupMenu(View anchor, String[] menuItems) {
        PopupMenuHelper menuHelper = new PopupMenuHelper();
        menuHelper.setMenuListener(new PopupMenuHelper.MenuListener() {

            @Override
            public void onFirstItemClick() {
                createGroup();
            }

            @Override
            public void onSecondItemClick() {
            }

            @Override
            public void onThirdItemClick() {
            }

            @Override
            public void onFourthItemClick() {
            }

            @Override
            public void onFifthItemClick() {
            }
        });
        PopupWindow popupWindow = menuHelper.createPopup(this, menuItems);
        popupWindow.showAtLocation(anchor,
                Gravity.RIGHT | Gravity.TOP,
                DisplayUtils.dp2px(this, 8),
                DisplayUtils.dp2px(this, 64));
        PopupTracker.getInstance().addPopup(popupWindow);
    }

    /**
     * Asks the store to create a group. A success of 1 with non-null data appends the new group to
     * the end of the list and refreshes the adapter without leaving the screen. Failure shows the
     * server message or a fixed apology.
     */
    private void createGroup() {

         contactManager.createPersonGroup(this, new AsyncTaskCallback() {

         	@Override
             public void onPreExecute() {
                 loadingView.setVisibility(View.VISIBLE);
                 loadingText.setText("正在创建分组，请稍等...");
             }

             @Override
             public void onPostExecute(Object result) {
                 loadingView.setVisibility(View.GONE);
                 if (result == null) {
                     return;
                 }
                 TData<PersonGroup> rl = (TData<PersonGroup>) result;
                 if (rl.getResult() == 1) {
                     PersonGroup tmpPg = rl.getData();
                     if (tmpPg != null) {
                         personGroups.add(tmpPg);
                         adapter.notifyDataSetChanged();
                     }
                 } else {
                     String text = rl.getErrorMsg();
                     if (StringUtils3.isEmpty(text)) {
                         text = "抱歉，创建分组失败~~(>_<)~~，请稍后再试";
                     }
                     ToastUtil.showToast(hostContext, text);
                 }
             }

             @Override
             public void onUpdateProgress(Object progress) {
             }
         });
    }
}

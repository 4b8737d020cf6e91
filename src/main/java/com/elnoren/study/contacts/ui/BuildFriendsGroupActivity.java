/*
 * Creates a friend group or renames one passed in as "friendGroup", reusing the department edit
 * layout. It reports the group back to the caller through the activity result. submit checks the
 * trimmed name and picks one of two loaders. Create sends uid, name and empty gid and fids fields
 * as name-value pairs and expects a FriendGroup back. Rename puts everything in the url and
 * expects a plain result. Each path has its own callback class, which sets the loading text, hides
 * the spinner when done, and either returns RESULT_OK with the group or shows an error toast.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.FriendGroup;
import com.elnoren.study.contacts.R;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.MsgLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BuildFriendsGroupActivity extends BaseActivity implements View.OnClickListener {

    private static final int CREATE_LOADER_ID = 21;
    private static final int RENAME_LOADER_ID = 22;

    private TextView titleView;
    private Button leftButton,rightButton;
    private TextView loadingText;
    private EditText nameInput;
    private ImageView clearButton;
    private View waitView;

    private InputMethodManager inputMethodManager;

    private LoaderManager loaderManager;

    /**
     * Null means create mode; otherwise its name pre-fills the field and its id is used for the
     * rename url.
     */
    private FriendGroup originalGroup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_dept_edit);

        // Read before initViews, which uses it to choose the title and pre-fill the name.
        originalGroup = getIntent().getParcelableExtra("friendGroup");

        initViews();

        loaderManager = getSupportLoaderManager();

        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.pcenter_new_grrop));
        if (originalGroup != null){
            titleView.setText(getString(R.string.common_rename));
        }
        nameInput = (EditText) findViewById(R.id.editName);
        nameInput.setHint("请输入名称");
        if (originalGroup != null && !TextUtils.isEmpty(originalGroup.getName())) {
            String name = originalGroup.getName();
            nameInput.setText(name);
            nameInput.setSelection(name.length());
        }
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setText(getString(R.string.comment_cancle));
        leftButton.setTextSize(16);
        leftButton.setTextColor(getResources().getColor(R.color.account_gray));
        // Clears the left button's drawables so it shows only the cancel text.
        leftButton.setCompoundDrawables(null, null, null, null);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.comment_sure));
        rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        loadingText = (TextView)findViewById(R.id.tvLoading);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.equals(leftButton)) {
            hideSoftInput();
            // Tells the caller that nothing was created or renamed.
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.equals(rightButton)) {
            submit();
        } else if (v.equals(clearButton)){
            nameInput.setText("");
        }
    }

    private void submit() {
        String groupName = nameInput.getText().toString().trim();
        if (StringUtils3.isEmpty(groupName)) {
            ToastUtil.showToast(this, "分组名不能为空");
            return;
        }

        if (originalGroup == null) {//新建分组
            createGroup(groupName);
        } else {
            // An unchanged name shows a toast and keeps the screen open; no request is made.
            if (groupName.equals(originalGroup.getName())) {
                ToastUtil.showToast(this, "分组名没有变化");
            } else {//重命名
                renameGroup(groupName);
            }
        }
    }

    public void hideSoftInput() {
        inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }

    private void createGroup(String name) {
        // initLoader would reuse a loader with the same id, so it is destroyed first to force a
        // new request.
        loaderManager.destroyLoader(CREATE_LOADER_ID);
        waitView.setVisibility(View.VISIBLE);

        Bundle b = new Bundle();
        b.putString("url", ApiUrls.getCreateFriendGroupUrl());
        // The group name goes in the request fields, not in the url; gid and fids are sent empty.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("uid", AccountManager.getInstance().getAccount().getUid()));
        nameValuePairs.add(new BasicNameValuePair("gid", ""));
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("fids", ""));

        // The list is stored in the Bundle under "nameValuePairs" next to "url" for the loader to
        // read.
        b.putSerializable("nameValuePairs", (Serializable)nameValuePairs);
        loaderManager.initLoader(CREATE_LOADER_ID, b, new CreateGroupCallbacks(name));
    }

    private void renameGroup(String newName) {
        loaderManager.destroyLoader(RENAME_LOADER_ID);
        waitView.setVisibility(View.VISIBLE);

        Bundle b = new Bundle();
        // Rename puts the group id and new name into the url; no request fields are added.
        b.putString("url", ApiUrls.getRenameFriendGroupUrl(this, originalGroup.getId(), newName));
        loaderManager.initLoader(RENAME_LOADER_ID, b, new RenameGroupCallbacks(originalGroup, newName));
    }

    /**
     * Separate from the rename callbacks because create expects a TMsg holding a parsed
     * FriendGroup, not a TData string.
     */
    private class CreateGroupCallbacks implements LoaderManager.LoaderCallbacks<TMsg<FriendGroup>> {

        private String groupName;
        private int loaderId;

        public CreateGroupCallbacks(String groupName) {
            this.groupName = groupName;
        }

        @Override
        public Loader<TMsg<FriendGroup>> onCreateLoader(int id, Bundle args) {
            loaderId = id;
            // The label inside the spinner is set here, as the request starts.
            if (loaderId == CREATE_LOADER_ID) {
                loadingText.setText("正在创建分组，请稍等...");
            }
            return new MsgLoader<FriendGroup>(BuildFriendsGroupActivity.this,args, FriendGroup.class, false);
        }

        @Override
        public void onLoadFinished(
                Loader<TMsg<FriendGroup>> loader,
                TMsg<FriendGroup> data) {
            handleCreateResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TMsg<FriendGroup>> loader) {
        }

        public void handleCreateResult(Loader<TMsg<FriendGroup>> loader, TMsg<FriendGroup> data) {
            loaderManager.destroyLoader(loaderId);

            waitView.setVisibility(View.GONE);


            // A result of 1 with no group in the message still closes the screen, without setting
            // a result, so the caller receives the default RESULT_CANCELED.
            if (data.getResult() == 1) {
                if (data.getMsg() != null) {
                    FriendGroup friendGroup = data.getMsg();
                    Intent i = new Intent();
                    i.putExtra("friendGroup", friendGroup);
                    setResult(Activity.RESULT_OK, i);
                }
                finish();
            } else {
                String errMsg = data.getErrorMsg();
                // The default message applies only when the server sent none and this is the
                // create loader.
                if (StringUtils3.isEmpty(errMsg)) {
                    if (loaderId == CREATE_LOADER_ID) {
                        errMsg = "抱歉，创建分组失败~~(>_<)~~，请稍后再试";
                    }
                }
                ToastUtil.showToast(BuildFriendsGroupActivity.this, errMsg);
            }
        }
    }

    private class RenameGroupCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        /**
         * The same object as originalGroup, so a successful rename changes the caller's parcel
         * copy in memory before it is returned.
         */
        private FriendGroup group;
        private String newName;
        private int loaderId;

        public RenameGroupCallbacks(FriendGroup group, String newName) {
            this.group = group;
            this.newName = newName;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            loaderId = id;
            if (loaderId == RENAME_LOADER_ID) {
                loadingText.setText("正在修改分组名，请稍等...");
            }
            return new DepDataLoader<String>(BuildFriendsGroupActivity.this,args, String.class, false);
        }

        @Override
        public void onLoadFinished(
                Loader<TData<String>> loader,
                TData<String> data) {
            handleRenameResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

        public void handleRenameResult(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(loaderId);

            waitView.setVisibility(View.GONE);

            if (data.getResult() == 1) {
                // The new name is applied only after the server reports success, and the updated
                // group goes back under "friendGroup".
                group.setName(newName);
                Intent i = new Intent();
                i.putExtra("friendGroup", group);
                setResult(Activity.RESULT_OK, i);
                finish();
            } else {
                String errMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errMsg)) {
                    // Falls back to a fixed rename-failure text when the server gave no message.
                    if (loaderId == RENAME_LOADER_ID) {
                        errMsg = "抱歉，修改分组名失败~~(>_<)~~，请稍后再试";
                    }
                }
                ToastUtil.showToast(BuildFriendsGroupActivity.this, errMsg);
            }
        }
    }

    static class IntHolder {

        int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}

/*
 * Creates a task group for a course: the user types a name and the right button posts it through a
 * DataLoader with a multipart body. createGroup builds the body and URL, then starts the loader
 * through DataLoaderCallbacks, which hands the entity to the DataLoader and registers the activity
 * as its completion listener. onCompleteInBackground fills the Result's status, message and
 * TaskGroup from the raw JSON, and onGroupLoaded acts on that status and data. On status 1 the new
 * group is added to the shared ClassTaskManager task map and the activity finishes with RESULT_OK;
 * otherwise the message is shown.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.ClassTaskManager;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class CreateTaskGroupActivity extends BaseActivity implements View.OnClickListener,
        DataLoader.OnCompleteListener {

    /**
     * Id of the single loader this screen uses; createGroup and handleLoadResult destroy it, so
     * each submit runs a fresh request.
     */
    private static final int LOADER_ID = 65513;

    private EditText nameEdit;

    private Button leftButton;
    private Button rightButton;
    private TextView titleView;

    private ImageView clearButton;
    private View loadingView;

    /**
     * Read from the "course" extra and left null without extras; createGroup reads its id.
     */
    private Course course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_misson_group);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            course = (Course) bundle.getParcelable("course");
        }
        initViews();
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_name);

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);

        clearButton = (ImageView) findViewById(R.id.iv_delete);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.message_new_group));

        loadingView = findViewById(R.id.viewLoading);

        // Starts grey; NameTextWatcher recolors it as the text changes. The button is never
        // disabled, so it responds even with an empty name.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.oprate_ok);
        rightButton.setTextColor(Color.parseColor("#999999"));

        nameEdit.addTextChangedListener(new NameTextWatcher());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                createGroup();
                hideKeyboard();
                break;
            case R.id.iv_delete:
                nameEdit.setText("");
                break;
            default:
                break;
        }
    }

    private void createGroup() {
        // Destroying first matters because initLoader reuses an existing loader with the same id
        // and ignores the new bundle and callbacks, so the request would not be sent again.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        Bundle bundle = new Bundle();

        String url = "";

        MultipartEntity entity = new MultipartEntity();
        // Parts are UTF-8 text: the trimmed name, the account puid as "uid" only when it is
        // non-empty, and the course id. If building a part throws, the error is printed and the
        // loader still starts with the parts added so far and an empty apiUrl.
        try {
            entity.addPart("name", new StringBody(nameEdit.getText().toString().trim(), Charset.forName("UTF-8"))); //$NON-NLS-1$
            if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
                entity.addPart("uid",
                        new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8"))); //$NON-NLS-1$
            }
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("UTF-8")));
            url = String.format(FanyaApiUrls.createTaskGroupUrl());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        bundle.putString("apiUrl", url); //$NON-NLS-1$
        getSupportLoaderManager().initLoader(LOADER_ID, bundle, new DataLoaderCallbacks(entity));
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Shows the clear button for non-empty text and refreshes the right button on every edit; the
     * other two callbacks do nothing.
     */
    class NameTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils3.isEmpty(s.toString())) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            updateRightButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Only the text color changes, by whether the raw text is empty; both branches leave the
     * button visible.
     */
    private void updateRightButton() {
        rightButton.setText(R.string.oprate_ok);
        if (nameEdit.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    private void onGroupLoaded(Loader<Result> loader, Result result) {
        // Status 1 is set by onCompleteInBackground after a successful parse; the map is updated
        // in place and the manager flagged with setNeedRefresh(false).
        if (result.getStatus() == 1) {
            Intent data = new Intent();

            TaskGroup group = (TaskGroup) result.getData();
            ClassTaskManager manager = ClassTaskManager.getInstance(this);
            Map<Integer, List<ClassTaskItem>> taskMap = manager.getTaskMap();
            List<ClassTaskItem> tasks = taskMap.get(ClassTaskManager.KEY_TASKS);
            List<ClassTaskItem> groups = taskMap.get(ClassTaskManager.KEY_GROUPS);
            manager.setNeedRefresh(false);
            // One ClassTaskItem, typed as a task group, goes into both the tasks list and the
            // groups list.
            ClassTaskItem item = new ClassTaskItem();
            item.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
            item.setTaskGroup(group);
            tasks.add(item);
            groups.add(item);
            // Both lists are removed and put back under their keys, then the whole map is stored
            // again with setTaskMap.
            taskMap.remove(ClassTaskManager.KEY_TASKS);
            taskMap.remove(ClassTaskManager.KEY_GROUPS);
            taskMap.put(ClassTaskManager.KEY_TASKS, tasks);
            taskMap.put(ClassTaskManager.KEY_GROUPS, groups);
            manager.setTaskMap(taskMap);
            // The result intent carries no extras; the caller only learns that a group was
            // created.
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            // Shows the message set in onCompleteInBackground: the "messages" field, or an
            // exception's text.
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int loaderId, Result result) {
        // Only LOADER_ID is handled. A body such as {"status":1,"name":"A","id":7,"messages":"ok"}
        // yields status 1, message "ok" and a TaskGroup named "A" with id 7. Missing fields fall
        // back to 0 or an empty string, so a body without status counts as a failure.
        switch (loaderId) {
            case LOADER_ID:
                try {
                    // Raw data that is not a JSON object makes this constructor throw, sending
                    // control to the catch below.
                    JSONObject obj = new JSONObject(result.getRawData());
                    int status = obj.optInt("status");
                    if (status == 1) {
                        TaskGroup group = new TaskGroup();
                        String msg = obj.optString("messages");
                        String name = obj.optString("name");
                        long id = obj.optLong("id");
                        group.setName(name);
                        group.setId(id);
                        result.setStatus(status);
                        result.setMessage(msg);
                        result.setData(group);
                    } else {
                        String msg = obj.optString("messages");
                        result.setStatus(status);
                        result.setMessage(msg);
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed request already carries status 0 and its own message.
                    if (result.getStatus() == 1) {
                        result.setStatus(0);
                        result.setMessage(e.toString());
                    }
                }
        }
    }

    /**
     * Binds the prepared multipart entity to the loader it creates and routes load results back
     * into the activity.
     */
    private class DataLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private MultipartEntity entity;

        public DataLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The DataLoader gets the bundle with "apiUrl" plus the entity, and the activity as
            // its completion listener so onCompleteInBackground can parse the response.
            DataLoader loader = new DataLoader(CreateTaskGroupActivity.this, args, entity);
            loader.setOnCompleteListener(CreateTaskGroupActivity.this);
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleLoadResult(loader, result);
        }

        /**
         * Hides the spinner and destroys the loader before acting on the result, so a finished
         * request is not kept for redelivery and the next submit starts clean.
         */
        public void handleLoadResult(Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            getSupportLoaderManager().destroyLoader(loader.getId());
            onGroupLoaded(loader, result);
        }
    }
}

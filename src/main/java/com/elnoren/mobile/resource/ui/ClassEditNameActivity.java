/*
 * Lets the user rename a class. It reads a Clazz and a Course from the intent extras, shows the
 * current class name in an edit field, and sends the new name to a server endpoint through a
 * DataLoader. While the trimmed text is empty or equal to the current name, the confirm button is
 * greyed and not clickable, and a text watcher repeats that check after every edit. When the load
 * finishes with status 1, the typed name goes back to the caller under "className" with RESULT_OK
 * and the screen closes. The result message is shown as a toast whether or not the rename
 * succeeded.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

/**
 * 编辑班级名称
 */

public class ClassEditNameActivity extends BaseActivity {

    /**
     * Shared by submitName and handleResult, so only one rename load is tracked at a time.
     */
    private static final int LOADER_ID = 0xff00;

    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private EditText nameEdit;
    private View deleteButton;

    private Clazz clazz;
    private Course course;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_edit_name);
        // Both the "class" and "course" parcelables are required, because initViews reads
        // clazz.name. Without them the activity closes before any view is touched.
        if (!readArguments()) {
            finish();
            return;
        }
        initViews();
        bindListeners();
        // setting the click listener made the button clickable again
        updateConfirmButton();
    }

    private void initViews() {
        titleView = findViewById(R.id.tvTitle);
        leftButton = findViewById(R.id.btnLeft);
        rightButton = findViewById(R.id.btnRight);
        titleView.setText(R.string.course_edit_class_name);
        nameEdit = findViewById(R.id.tvClassName);
        nameEdit.setText(clazz.name);
        // Puts the cursor after the existing name; for example, "Class 1" gives selection index 7.
        // This is skipped when the name is empty.
        if (!StringUtils3.isEmpty(clazz.name)) {
            nameEdit.setSelection(clazz.name.length());
        }
        deleteButton = findViewById(R.id.iv_delete);

        ActivityUtils.showKeyboard(this,nameEdit);
        // The field was just filled with clazz.name, so this check always starts the confirm
        // button in its disabled grey state.
        updateConfirmButton();
    }

    private void bindListeners() {
        leftButton.setOnClickListener(new ClickHandler());
        rightButton.setOnClickListener(new ClickHandler());
        deleteButton.setOnClickListener(new ClickHandler());
        nameEdit.addTextChangedListener(new NameTextWatcher());
    }

    /**
     * Returns false if there are no extras or if either parcelable is missing.
     */
    private boolean readArguments() {
        Bundle data = getIntent().getExtras();
        if (data == null) return false;
        clazz = data.getParcelable("class");
        course = data.getParcelable("course");
        return clazz != null && course != null;
    }

    /**
     * Compares the trimmed text with the stored name. With name "A", typing " A ", "" or "   "
     * disables the button, while typing "B" turns it blue and clickable.
     */
    private void updateConfirmButton() {
        rightButton.setText(R.string.oprate_ok);
        if (StringUtils3.isEqual(nameEdit.getText().toString().trim(), clazz.name)
                || TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setClickable(false);
        } else {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setClickable(true);
        }
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * The loader is destroyed first so a repeated submit starts a fresh load. The name goes into
     * the URL encoded as typed, without trimming, after the course id and class id.
     */
    private void submitName() {
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        Bundle args = new Bundle();
        args.putString("apiUrl", String.format(
                FanyaApiUrls.getEditClassNameUrl(),
                course.id,clazz.id, Uri.encode(nameEdit.getText().toString()),
                1
        ));
        getSupportLoaderManager().initLoader(LOADER_ID, args, new RenameLoaderCallbacks());
    }

    /**
     * Runs on the loader's background thread and hands the raw result to
     * DataParser.parseResultStatus before onLoadFinished reads its status and message.
     */
    private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            DataParser.parseResultStatus(context, result);
        }
    };

    /**
     * Only afterTextChanged does any work, so the confirm state is recomputed after typing and
     * after the delete button clears the field.
     */
    class NameTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateConfirmButton();
        }
    }

    /**
     * Dispatches on the clicked view's id; each of the three views gets its own instance.
     */
    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btnLeft) {
                onBackPressed();
            } else if (viewId == R.id.btnRight) {
                submitName();
            } else if (viewId == R.id.iv_delete) {
                // Clearing the field fires the text watcher, which disables the confirm button.
                nameEdit.setText("");
            }
        }
    }

    private class RenameLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(ClassEditNameActivity.this, args);
            loader.setOnCompleteListener(completeListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            handleResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {

        }

        public void handleResult(@NonNull Loader<Result> loader, Result result) {
            // Destroying the loader stops the same result from being delivered again, and lets a
            // later submit start a new request.
            getSupportLoaderManager().destroyLoader(loader.getId());
            // Status 1 means success; the name returned is the untrimmed text that was also sent
            // in the URL.
            if (result.getStatus() == 1) {
                Intent intent = new Intent();
                intent.putExtra("className", nameEdit.getText().toString());
                setResult(RESULT_OK, intent);
                ActivityUtils.hideKeyboard(ClassEditNameActivity.this, nameEdit);
                finish();
            }
            // This also runs after finish(), so the server message appears on both success and
            // failure.
            ToastUtil.showToast(ClassEditNameActivity.this, result.getMessage());
        }
    }

    /**
     * The bundle must carry "class" and "course" parcelables, or the opened activity finishes at
     * once.
     */
    public static void startEditName(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, ClassEditNameActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}

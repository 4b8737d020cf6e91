/*
 * Lets the user type a department name and then either creates a new department under a parent id
 * or renames an existing one through a Retrofit call. onCreate reads the intent extras "pid",
 * "newTeamDept" and "dept". A "dept" parcel switches the screen into rename mode and fills in the
 * current name. A text watcher enables the confirm button only for a non-empty trimmed name that
 * differs from the current one, and cuts the name to maxNameLength. Confirming runs submitName and
 * then createOrRenameDept; on success the callback sets the static deptChanged flag and, in mode
 * 2, opens a DepartmentFragment with the returned JSON before finishing.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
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
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.input.KeyboardUtils;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.api.ContactsApi;
import com.android.common.utils.CommonUtils;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.to.TData;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for the back, confirm and clear views itself, in onClick.
 */
public class BuildNewDeptActivity extends BaseActivity implements View.OnClickListener {

    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private ImageView clearButton;
    private View waitView;
    private EditText nameInput;

    /**
     * A null value means create mode; otherwise rename mode, and this name is what the watcher
     * compares the typed text against.
     */
    private ContactsDepartmentInfo deptInfo;
    /**
     * Upper bound on the trimmed name length, enforced in afterTextChanged by deleting the extra
     * characters.
     */
    private int maxNameLength = 16;
    /**
     * Sent as "pid" when creating, and set to "" when the extra is absent.
     */
    private String parentId;
    private InputMethodManager inputManager;
    /**
     * Read from "newTeamDept" with a default of 0; only the value 2 is tested, in the success
     * callback.
     */
    private int deptMode = 0;
    private final static int REQUEST_CODE_DEPT = 21;
    private final static int REQUEST_CODE_RENAME = 22;
    /**
     * Holds the name of the rename in flight and is copied into DepartmentFragment.renamedDeptName
     * after a successful rename.
     */
    private String pendingName = "";
    /**
     * Static, so it is shared by every instance; it is set to true on each successful request and
     * never reset here.
     */
    public static boolean deptChanged;


    private LoaderManager loaderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_dept_edit);

        initViews();
        loaderManager = getSupportLoaderManager();
        inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        parentId = getIntent().getStringExtra("pid");
        deptMode = getIntent().getIntExtra("newTeamDept", 0);
        if (parentId == null) {
            parentId = "";
        }
        deptInfo = getIntent().getParcelableExtra("dept");
        if (deptInfo != null) {
            titleView.setText(getString(R.string.common_rename));
            nameInput.setText(deptInfo.getName());
            nameInput.setSelection(nameInput.getText().length());
        }
        // Runs after the setText above has already fired the watcher, so confirm always starts
        // greyed and unclickable until the text changes.
        rightButton.setTextColor(0xFFB3B3B3);
        rightButton.setClickable(false);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.pcenter_contents_team);
        nameInput = (EditText) findViewById(R.id.editName);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setTextColor(0xFF0099FF);
        rightButton.setTextSize(15);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.ok_button));
        rightButton.setOnClickListener(this);
        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newName = s.toString().trim();
                // A name of only whitespace counts as empty, so the clear icon hides and confirm
                // is disabled.
                if (StringUtils3.isEmpty(newName)) {
                    clearButton.setVisibility(View.GONE);
                    rightButton.setTextColor(0xFFB3B3B3);
                    rightButton.setClickable(false);
                } else {
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    rightButton.setTextColor(0xFF0099FF);
                    rightButton.setClickable(true);
                    // In rename mode an unchanged name disables confirm again; for example,
                    // editing "Sales" and typing "Sales" back greys the button.
                    if (deptInfo != null) {
                        if (deptInfo.getName().equals(newName)) {
                            rightButton.setTextColor(0xFFB3B3B3);
                            rightButton.setClickable(false);
                        } else {
                            rightButton.setTextColor(0xFF0099FF);
                            rightButton.setClickable(true);
                        }
                    }
                }
                // Indices come from the trimmed text and are shifted by the leading whitespace
                // before being applied to the raw Editable. With 20 trimmed characters, trimmed
                // characters 16 to 19 are removed. Editing s here runs this watcher again on the
                // shortened text.
                if (newName.length() > maxNameLength) {
                    ToastUtil.showToast(BuildNewDeptActivity.this, getResources().getString(R.string.department_create));
                    int lead = s.toString().indexOf(newName);
                    s.delete(lead + maxNameLength, lead + newName.length());
                    String newName2 = s.toString().trim();
                }
            }
        });
        // The keyboard request is posted to run 100 ms later rather than at once.
        nameInput.postDelayed(new Runnable() {

            @Override
            public void run() {
                showSoftInput(nameInput);
            }
        }, 100L);
    }

    public void showSoftInput(View view) {
        // Skips the keyboard if the activity began finishing during the delay.
        if (isFinishing()) {
            return;
        }
        KeyboardUtils.showSoftInput(view);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(leftButton)) {
            hideKeyboard();
            finish();
        } else if (v.equals(rightButton)) {
            // Clicks that CommonUtils reports as fast within 500 ms are ignored, so one tap cannot
            // send two requests.
            if (CommonUtils.isFastClick(500L)) {
                return;
            }
            submitName();
        } else if (v.equals(clearButton)) {
            nameInput.setText("");
            if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                rightButton.setTextColor(0xFFB3B3B3);
                rightButton.setClickable(false);
            }
        }
    }

    private void submitName() {
        String newName = nameInput.getText().toString().trim();
        // Checks for an empty name again even though the watcher disables confirm, and shows a
        // toast instead of calling the server.
        if (StringUtils3.isEmpty(newName)) {
            ToastUtil.showToast(this, "部门名不能为空");
            return;
        }
        if (deptInfo == null) {
            // Create passes the parent id and an empty department id.
            createOrRenameDept(0, newName, parentId, "");
        } else {
            // An unchanged rename closes the screen without sending a request.
            if (newName.equals(deptInfo.getName())) {
                finish();
            } else {
                // Rename passes the department id and an empty parent id.
                createOrRenameDept(1, newName, "", deptInfo.getId());
            }
        }
    }

    private void createOrRenameDept(final int mode, String name, String pId, String dId) {
        // Any character rejected by isValidChar stops the request with a toast before the progress
        // view appears.
        boolean isValid = !hasInvalidChars(name);
        if (!isValid) {
            ToastUtil.showToast(this, "部门名称不能包含表情字符");
            return;
        }
        // The progress view is hidden again in both callbacks.
        waitView.setVisibility(View.VISIBLE);
        Map<String, String> param = new HashMap<>();
        String apiName = "";
        // Mode 0 calls createDept with pid and needCode=1, and any other mode calls updateDept
        // with deptid; in both cases the name is its own argument to editDept.
        if (mode == 0) {
            param.put("pid", pId);
            param.put("needCode", "1");
            apiName = "createDept";
        } else {
            // The pending name is stored only for a rename.
            pendingName = name;
            param.put("deptid", dId);
            apiName = "updateDept";

        }



        Call<TData<String>> call = NetworkClient.getInstance().baseUrl("http://learn.example/").create(ContactsApi.class).editDept(apiName, name, param);
        call.enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                TData<String> data = response.body();
                waitView.setVisibility(View.GONE);
                hideKeyboard();
                // Success needs a non-null body with result 1; a null body or any other result
                // goes to the error branch.
                if (data != null && data.getResult() == 1) {
                    // In mode 2 the response data is treated as department JSON and handed to
                    // openDeptPicker.
                    if (deptMode == 2) {
                        String dept = data.getData();
                        openDeptPicker(dept);
                        deptChanged = true;
                        finish();
                    } else {
                        deptChanged = true;
                        finish();
                        // renamedDeptName is set only in rename mode; it is written after
                        // finish(), which does not stop the rest of this callback from running.
                        if (deptInfo != null) {
                            DepartmentFragment.renamedDeptName = pendingName;
                        }
                    }
                } else {
                    // Uses the server's error message when there is one, and otherwise a fixed
                    // message for create or rename.
                    String msg = data != null ? data.getErrorMsg() : "";
                    if (StringUtils3.isEmpty(msg)) {
                        if (mode == 0) {
                            msg = "抱歉，创建部门失败~~(>_<)~~，请稍后再试";
                        } else {
                            msg = "抱歉，部门重命名失败~~(>_<)~~，请稍后再试";
                        }
                    }
                    ToastUtil.showToast(BuildNewDeptActivity.this, msg);
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {
                // Unlike onResponse, this path does not hide the keyboard.
                String msg = "";
                waitView.setVisibility(View.GONE);
                if (StringUtils3.isEmpty(msg)) {
                    if (mode == 0) {
                        msg = "抱歉，创建部门失败~~(>_<)~~，请稍后再试";
                    } else {
                        msg = "抱歉，部门重命名失败~~(>_<)~~，请稍后再试";
                    }
                }
                ToastUtil.showToast(BuildNewDeptActivity.this, msg);

            }
        });
    }

    private void openDeptPicker(String result) {
        // An empty result opens nothing, but the caller still sets deptChanged and finishes.
        if (!TextUtils.isEmpty(result)) {
            Bundle args = new Bundle();
            // The same JSON is passed both as a parsed parcel and as the raw string under
            // "deptJsonData".
            args.putParcelable("dept", parseDept(result));
            args.putString("deptJsonData", result);
            args.putInt("TeamCode", 2);
            args.putBoolean("showDeptList", true);
            args.putBoolean("showSearchHeader", true);
            args.putInt(ChatModes.KEY_MODE, ChatModes.MODE_DEPT);
            // Resets the static BuildPersonActivity.personChanged flag before the department
            // screen opens.
            BuildPersonActivity.personChanged = false;
            FragmentLauncher.startForResult(this, DepartmentFragment.class, args,
                    REQUEST_CODE_DEPT);
        }
    }

    private ContactsDepartmentInfo parseDept(String result) {
        return JsonHelper.getInstance().fromJson(result, ContactsDepartmentInfo.class);
    }

    private boolean hasInvalidChars(String name) {
        // Returns true at the first rejected character; an empty name has no characters to check
        // and returns false.
        int len = name.length();
        for (int i = 0; i < len; i++) {
            char cha = name.charAt(i);
            if (!isValidChar(cha)) {
                return true;
            }
        }
        return false;
    }

    public void hideKeyboard() {
        inputManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }

    // Characters outside these ranges (such as the surrogate halves of emoji) are rejected
    private boolean isValidChar(char c) {
        return (c == 0x0 || c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF));
    }
}

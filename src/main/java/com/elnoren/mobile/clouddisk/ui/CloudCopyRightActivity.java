package com.elnoren.mobile.clouddisk.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.parser.ResponseBodyParser;
import com.elnoren.mobile.R;
import com.elnoren.library.input.KeyboardUtils;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudCopyRightResponse;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;

import okhttp3.ResponseBody;

public class CloudCopyRightActivity extends BaseActivity {
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private EditText contentEdit;
    private TextView contentView;
    /**
     * Request code for the edit-mode copy started by openEditor; onActivityResult matches it.
     */
    private static final int REQUEST_EDIT = 37009;
    private CloudCopyRightResponse.CopyRight copyRight;
    private View userInfoLayout;
    private TextView schoolView;
    private TextView nameView;
    private RoundedImageView logoView;
    /**
     * Passed unchanged to the edit child and sent with the update request.
     */
    private String token;
    /**
     * Read once from the "edit" extra; it selects which content view showIntro fills, the title,
     * and whether updateSaveButton shows or hides the save button.
     */
    private boolean editMode = false;

    /**
     * Attached to contentEdit, so any change to it fires this watcher, including the setText calls
     * made by showIntro.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            changed = true;
            updateSaveButton(changed);
            // Trimming goes through showIntro's setText, which fires this watcher again; pasting
            // 230 characters sets the first 200, the nested call sees length 200, fails the check
            // and stops.
            limitIntroLength(s);
        }
    };

    // Cuts the intro back to 200 characters and tells the user about the limit
    private void limitIntroLength(Editable s) {
        if (s.length() > 200) {
            showIntro(s.subSequence(0, 200).toString());

            // The string resource is formatted with the limit, 200.
            ToastUtil.showToast(CloudCopyRightActivity.this, String.format(getString(R.string.group_interduce_message), 200));
        }

    }

    /**
     * Starts false and is set to true by any edit to contentEdit.
     */
    private boolean changed = false;

    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read and the soft-input mode is chosen before super.onCreate runs: the
        // keyboard is hidden when viewing and shown when editing.
        setContentView(R.layout.activity_cloud_copy_right);
        copyRight = getIntent().getParcelableExtra("copyRight");
        editMode = getIntent().getBooleanExtra("edit", false);
        token = getIntent().getStringExtra("token");
        if (!editMode) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(clickListener);


        userInfoLayout = findViewById(R.id.ll_user);
        schoolView = (TextView) findViewById(R.id.tv_school);
        nameView = (TextView) findViewById(R.id.tv_name);
        logoView = (RoundedImageView) findViewById(R.id.logo);

        contentEdit = (EditText) findViewById(R.id.et_content);
        // The watcher is registered before loadCopyRight, so placing the initial text in edit mode
        // already fires it and shows an enabled save button.
        contentEdit.addTextChangedListener(textWatcher);
        contentView = (TextView) findViewById(R.id.tv_content);
        // Taps on the read-only text go to openEditor, which opens the editor only for the owner.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditor();
            }
        });

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        loadCopyRight();
    }

    private void loadCopyRight() {
        if (copyRight != null) {

            CloudCopyRightResponse.CopyRight.UserInfo userInfo = copyRight.getUserInfo();
            if (userInfo != null) {
                nameView.setText(userInfo.getRealname());
                schoolView.setText(userInfo.getSchoolname());
                // The default head portrait is given for both the placeholder and the error image.
                ActivityUtils.loadImage(CloudCopyRightActivity.this, userInfo.getPhoto(), logoView, R.drawable.icon_user_head_portrait, R.drawable.icon_user_head_portrait);
                String intro = copyRight.getIntro();
                // A blank intro is replaced by placeholder text. Edit mode shows the editing tip as a hint.
                // View mode uses one text when the signed-in account's puid equals the owner's and
                // another otherwise.
                if (StringUtils3.isBlank(intro)) {
                    if (editMode) {
                        if (StringUtils3.isBlank(copyRight.getIntro())) {
                            contentEdit.setHint(R.string.cloud_copy_right_edit_tip);
                        }
                    } else {
                        if (StringUtils3.isBlank(copyRight.getIntro())) {
                            if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), userInfo.getPuid())) {
                                intro = getResources().getString(R.string.cloud_copy_right_tips1);
                            } else {
                                intro = getResources().getString(R.string.cloud_copy_right_tips);
                            }
                        }
                    }
                }

                // In edit mode a blank intro is passed on as it is, so the field stays empty and
                // only the hint shows.
                showIntro(intro);
            }
        }
    }

    /**
     * Shows exactly one of the editable field and the read-only text, and sets the matching title.
     */
    private void showIntro(String intro) {
        if (editMode) {
            contentEdit.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            contentEdit.setText(intro);
            // Moves the cursor to the end so typing continues after the existing text.
            contentEdit.setSelection(contentEdit.length());
            titleView.setText(R.string.edit_cloud_copy_right);
        } else {
            titleView.setText(R.string.cloud_copy_right);
            contentView.setVisibility(View.VISIBLE);
            contentEdit.setVisibility(View.GONE);
            contentView.setText(intro);
        }
    }

    private void openEditor() {
        if (copyRight != null) {
            // Ownership is the signed-in account's puid equal to the record's own puid; anyone
            // else's tap does nothing.
            if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), copyRight.getPuid())) {
                Intent intent = new Intent(CloudCopyRightActivity.this, CloudCopyRightActivity.class);
                intent.putExtra("copyRight", copyRight);
                intent.putExtra("edit", true);
                intent.putExtra("token", token);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the left button both return RESULT_CANCELED, so the caller's REQUEST_EDIT
        // branch does not reload from this result.
        Intent intent = new Intent();
        intent.putExtra("copyRight", copyRight);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                KeyboardUtils.hideSoftInput(getWindow().getDecorView());
                submitIntro();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with data replaces the record; loadCopyRight then redraws in this
        // activity's own mode.
        if (requestCode == REQUEST_EDIT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    copyRight = data.getParcelableExtra("copyRight");
                    loadCopyRight();
                }
            }
        }
    }

    /**
     * Sends the edited text to the server and waits for the outcome through the observer below.
     */
    private void submitIntro() {

        if (copyRight == null) {
            return;
        }
        KeyboardUtils.hideSoftInput(getWindow().getDecorView());

        // Final so the success branch stores exactly the text that was sent.
        final String intro = contentEdit.getText().toString();

        try {
            // The client gets this parser and base URL before the service is created.
            // The observer is tied to this activity's lifecycle.
            NetworkClient.getInstance().withParser(new ResponseBodyParser() {
                @Override
                public CloudBaseResponse parse(ResponseBody response) throws IOException {
                    // The body is read as a string and mapped to CloudBaseResponse with the JSON
                    // helper.
                    String jsonStr = response.string();
                    return JsonHelper.getInstance().fromJson(jsonStr, CloudBaseResponse.class);
                }
            }).baseUrl("https://cloud-disk.example/").create(CloudDiskApi.class).updateCopyRight(copyRight.getObjectid(), copyRight.getPuid(), intro, token).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudBaseResponse> cloudBaseResponseResource2) {
                    handleResource(cloudBaseResponseResource2);
                }

                private void handleResource(@Nullable Resource2<CloudBaseResponse> cloudBaseResponseResource2) {
                    // Loading shows the overlay. Success hides it and hands the data on. Error
                    // only hides it and leaves the editor open.
                    if (cloudBaseResponseResource2.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (cloudBaseResponseResource2.isSuccessful()) {
                        loadingView.setVisibility(View.GONE);
                        handleSaveResult(cloudBaseResponseResource2.data, intro);
                    } else if (cloudBaseResponseResource2.isError()) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a true result writes the new intro into the record, returns it with RESULT_OK and
     * closes; null data or a false result leaves the screen open with no message.
     */
    private void handleSaveResult(CloudBaseResponse data, String intro) {
        if (data != null) {
            if (data.getResult()) {
                Intent intent = new Intent();
                copyRight.setIntro(intro);
                intent.putExtra("copyRight", copyRight);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * In view mode it hides the save button and the keyboard. In edit mode the button stays
     * visible, and enable sets its colour and whether it is clickable.
     */
    private void updateSaveButton(boolean enable) {
        if (!editMode) {
            rightButton.setVisibility(View.GONE);
            KeyboardUtils.hideSoftInput(getWindow().getDecorView());
        } else {
            changed = true;
            rightButton.setText(R.string.commen_Save);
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
}

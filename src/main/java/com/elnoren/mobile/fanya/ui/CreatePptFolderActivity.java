/*
 * Lets the user either create a PPT folder, optionally inside a parent folder, or rename an
 * existing one, with a public or private share setting, chosen by the "mode" extra. onCreate reads
 * the intent extras and initViews sets the title, the prefilled name and the share radio state.
 * The toolbar's right action calls submit, which routes to createFolder or renameFolder. Both send
 * a request through NetworkClient and observe its Resource2 stream with the activity as lifecycle
 * owner, toggling loadingView and handing a successful response to a result handler. On result
 * code 1, creation posts a PptFolderEvent while rename returns the updated item through setResult,
 * and either way the activity finishes.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.parser.ResponseParser;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.PptFolderEvent;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.model.CreatePptFolderResponse;
import com.elnoren.mobile.study.api.TeachingPlanApi;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class CreatePptFolderActivity extends BaseActivity {
    /**
     * Values of shareType passed to both API calls; the screen only ever assigns these two.
     */
    public static final int SHARE_TYPE_PRIVATE = 2;
    public static final int SHARE_TYPE_PUBLIC = 0;
    /**
     * Values of the "mode" extra; initViews and submit treat any value other than MODE_CREATE as
     * rename.
     */
    public static final int MODE_CREATE = 0;
    public static final int MODE_RENAME = 1;

    /**
     * Parent folder, or null at top level; its aid is sent with the request, and a private parent
     * forces private sharing.
     */
    private ClassPPT folder;
    /**
     * Folder being renamed; rename mode reads its title and share type here, and
     * onRenameFolderResult updates it and returns it.
     */
    private ClassPPT editItem;
    private int mode;
    /**
     * Starts public, takes editItem's type in rename mode, is forced private under a private
     * parent, and is changed by the two share option views.
     */
    private int shareType = SHARE_TYPE_PUBLIC;
    private Course course;

    private CToolbar toolbar;

    private EditText nameInput;
    private ImageView clearButton;
    private RadioGroup publicStateGroup;
    private View privateStateView;
    private View shareStateView;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ppt_folder);
        // A missing "mode" extra means create.
        mode = getIntent().getIntExtra("mode", MODE_CREATE);
        folder = getIntent().getParcelableExtra("folder");
        editItem = getIntent().getParcelableExtra("editItem");
        course = (Course) getIntent().getParcelableExtra("course");
        initViews();
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarActionListener);

        nameInput = (EditText) findViewById(R.id.et_name);
        if (mode == MODE_CREATE) {
            toolbar.getTitleView().setText(getResources().getString(R.string.create_folder));
            nameInput.setHint(getResources().getString(R.string.rename_cloud_folder));
        } else {
            toolbar.getTitleView().setText(getResources().getString(R.string.topic_rename_folder));
            // Rename mode prefills the current title and puts the cursor at its end.
            nameInput.setText(editItem.getTitle());
            nameInput.setSelection(nameInput.getText().length());
            shareType = editItem.getShareType();
        }
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(optionClickListener);

        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        publicStateGroup = (RadioGroup) findViewById(R.id.rg_public_state);
        privateStateView = findViewById(R.id.private_state);
        shareStateView = findViewById(R.id.share_state);
        shareStateView.setOnClickListener(optionClickListener);
        privateStateView.setOnClickListener(optionClickListener);
        // A private parent hides the choice and forces private, e.g. renaming a public item (0)
        // inside a private folder (2) submits shareType 2.
        if (folder != null) {
            if (folder.getShareType() == SHARE_TYPE_PRIVATE) {
                publicStateGroup.setVisibility(View.GONE);
                shareType = SHARE_TYPE_PRIVATE;
            } else {
                publicStateGroup.setVisibility(View.VISIBLE);
            }
        } else {
            publicStateGroup.setVisibility(View.VISIBLE);
        }
        // The radio check follows shareType after all the overrides above, so any value other than
        // 0 shows as private.
        if (shareType == SHARE_TYPE_PUBLIC) {
            publicStateGroup.check(R.id.rb_share);
        } else {
            publicStateGroup.check(R.id.rb_private);
        }

        // The watcher is added after the rename prefill, so that setText does not trigger it;
        // updateFinishButton below sets the initial state instead.
        nameInput.addTextChangedListener(nameWatcher);


        updateFinishButton();
    }

    /**
     * The right action stays visible; a non-empty raw name enables it with the highlight color,
     * while an empty one greys and disables it and hides the clear button. The length is
     * untrimmed, so a name of only spaces still enables it and is rejected later by the blank
     * check.
     */
    private void updateFinishButton() {
        toolbar.getRightAction().setText(R.string.finish);
        if (nameInput.getText().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setEnabled(true);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
            toolbar.getRightAction().setEnabled(false);
        }
    }

    private void submit() {
        if (mode == MODE_CREATE) {
            createFolder();
        } else {
            renameFolder();
        }
    }

    private void createFolder() {
        final String name = nameInput.getText().toString().trim();
        // A name that is blank after trimming shows a toast and sends nothing.
        if (StringUtils3.isBlank(name)) {
            ToastUtil.showToast(this, "请输入文件夹名称");
            return;
        }

        // Parses the body as JSON into CreatePptFolderResponse, then calls createPptFolder with
        // the course id, the trimmed name, shareType and a parent id that is "0" without a parent
        // folder or else the parent's aid as text.
        NetworkClient.getInstance().withParser(new ResponseParser<CreatePptFolderResponse>() {
            @Override
            public CreatePptFolderResponse parseToResult(ResponseBody responseBody) throws IOException {
                String body = responseBody.string();
                return JsonHelper.getInstance().fromJson(body, CreatePptFolderResponse.class);
            }
        }).baseUrl("https://learning-api.example/")
                .create(TeachingPlanApi.class)
                .createPptFolder(course.id, name, shareType, folder == null ? "0" : "" + folder.getAid())
                .observe(this, new Observer<Resource2<CreatePptFolderResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CreatePptFolderResponse> resource) {
                        // Loading shows the spinner, success hands off before hiding it, and error
                        // only hides it.
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccessful()) {
                            onCreateFolderResult(resource);
                            loadingView.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void onCreateFolderResult(Resource2<CreatePptFolderResponse> resource) {
        // Result 1 means success: posts a PptFolderEvent carrying the parent folder (null at top
        // level), finishes and toasts the server message; any other result toasts the error
        // message and leaves the screen open.
        if (resource.data.getResult() == 1) {
            EventBus.getDefault().post(new PptFolderEvent(folder));
            finish();
            ToastUtil.showToast(this, resource.data.getMsg());
        } else {
            ToastUtil.showToast(this, resource.data.getErrorMsg());
        }
    }

    private void renameFolder() {
        final String name = nameInput.getText().toString().trim();
        if (StringUtils3.isBlank(name)) {
            ToastUtil.showToast(this, "请输入文件夹名称");
            return;
        }

        // Same parsing as createFolder; updatePptFolderStatus takes the edited item's aid,
        // shareType, the parent id ("0" without a parent) and the new name, so one call saves both
        // the name and the share setting.
        NetworkClient.getInstance().withParser(new ResponseParser<CreatePptFolderResponse>() {
            @Override
            public CreatePptFolderResponse parseToResult(ResponseBody responseBody) throws IOException {
                String body = responseBody.string();
                return JsonHelper.getInstance().fromJson(body, CreatePptFolderResponse.class);
            }
        }).baseUrl("https://learning-api.example/")
                .create(TeachingPlanApi.class)
                .updatePptFolderStatus("" + editItem.getAid(), shareType, folder == null ? "0" : "" + folder.getAid(), name)
                .observe(this, new Observer<Resource2<CreatePptFolderResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CreatePptFolderResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccessful()) {
                            // name was captured before the request, so the returned item gets
                            // exactly the text that was sent even if the field changes while
                            // waiting.
                            onRenameFolderResult(resource, name);
                            loadingView.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void onRenameFolderResult(Resource2<CreatePptFolderResponse> resource, String name) {
        if (resource.data.getResult() == 1) {
            // editItem is changed in place and returned under the "folder" extra with RESULT_OK.
            editItem.setShareType(shareType);
            editItem.setTitle(name);
            Intent data = new Intent();
            data.putExtra("folder", editItem);
            setResult(Activity.RESULT_OK, data);
            finish();
            ToastUtil.showToast(this, resource.data.getMsg());
        } else {
            ToastUtil.showToast(this, resource.data.getErrorMsg());
        }
    }

    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View v) {
            // Left action goes back without saving; right action submits.
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                submit();
            }
        }
    };

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text fires nameWatcher, which disables finish and hides the clear
            // button; each share row checks its radio button and sets shareType together, keeping
            // the two in step.
            if (v == clearButton) {
                nameInput.setText("");
            } else if (v.getId() == R.id.private_state) {
                publicStateGroup.check(R.id.rb_private);
                shareType = SHARE_TYPE_PRIVATE;
            } else if (v.getId() == R.id.share_state) {
                publicStateGroup.check(R.id.rb_share);
                shareType = SHARE_TYPE_PUBLIC;
            }
        }
    };

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts the trimmed length; above 50 the raw text is cut to its first 50 characters,
            // e.g. 53 typed characters keep the first 50. setText re-enters this watcher with the
            // shorter text, which then passes the check, and the cursor is moved to the end.
            int count = s.toString().trim().length();
            if (count > 50) {
                String newStr = s.toString().substring(0, 50);
                nameInput.setText(newStr);
                nameInput.setSelection(nameInput.length());
                ToastUtil.showToast(CreatePptFolderActivity.this, "最多输入50个字哦");
            }
            updateFinishButton();
            // Clear button visibility uses the trimmed length and overrides updateFinishButton's
            // choice, so whitespace-only text hides it while finish stays enabled.
            if (count > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };
}

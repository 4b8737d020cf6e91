/*
 * Creates a folder for a group, or renames an existing topic or resource folder. onCreate reads
 * the intent extras into isCreate, from, group, the folder to rename and rootFolderId, then sets
 * up the name field, the public/private selector and the buttons. submitFolder picks one request.
 * Public create and topic rename send a URL on LOADER_ID_DEFAULT. Private create and resource
 * rename post a multipart body on LOADER_ID_UPLOAD. The loader id then steers parsing in
 * onCompleteInBackground and the handler in handleLoadResult. On success with data, these return
 * the folder with a folderType and finish.
 */
package com.elnoren.mobile.group.ui;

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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.topic.CourseGroupClassHelper;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建话题文件夹;
 */
public class TopicCreateFolderActivity extends BaseActivity implements View.OnClickListener,
        DataLoader.OnCompleteListener {
    /**
     * Written under folderType in the result, so the caller knows whether topicFolder or
     * topicResFolder holds the folder.
     */
    public static final int FOLDER_TYPE_TOPIC = 1;
    public static final int FOLDER_TYPE_RESOURCE = 2;

    /**
     * Expected values of the from extra; only FROM_RESOURCE_FOLDER is compared here, to show the
     * visibility selector when creating.
     */
    public static final int FROM_GROUP_TOPIC = 61216;
    public static final int FROM_RESOURCE_FOLDER = 61217;

    /**
     * Loader ids also mark the request kind: DEFAULT sends a URL only and is parsed as
     * TopicFolder, UPLOAD sends a multipart body and is parsed as Resource.
     */
    private static final int LOADER_ID_DEFAULT = 0;
    private static final int LOADER_ID_UPLOAD = 32769;

    private EditText folderNameInput;
    private View waitProgress;
    private Button rightButton;
    private Button leftButton;
    private TextView titleView;
    private ImageView clearIcon;
    private InputMethodManager inputMethodManager;
    private RadioGroup folderTypeGroup;
    private RelativeLayout publicLayout;
    private RelativeLayout privateLayout;
    // 存储话题所属文件夹信息
    private TopicFolder folder;
    private Group group;
    private boolean isCreate;
    private String apiUrl;
    private boolean isResFolder;
    private Resource resFolder;
    private int from;
    private int folderVisibility = 1; // 文件夹可见性（1：公有；2：私有）
    /**
     * Read only in create mode and passed into the create URL; stays 0 if the extra is absent.
     */
    private int rootFolderId = 0; // 根文件夹id
    private CourseGroupClassItem courseGroupClass; // 培训班分类文件夹

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_folder_create);
        initViews();
        initData();
        initFolderTypeSelector();
        bindClickListeners();
    }

    private void initFolderTypeSelector() {
        // The selector appears only when creating from FROM_RESOURCE_FOLDER. Its listener is
        // attached only here, so elsewhere folderVisibility stays 1 and submitFolder takes the
        // public branch.
        if (isCreate && from == FROM_RESOURCE_FOLDER) {
            folderTypeGroup.setVisibility(View.VISIBLE);
            // The initial check runs before the listener is attached, so it does not change
            // folderVisibility.
            if (folderVisibility == 1) {
                folderTypeGroup.check(R.id.rbPublic);
            } else {
                folderTypeGroup.check(R.id.rbPrivate);
            }
            folderTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rbPublic) {
                        folderVisibility = 1;
                    } else {
                        folderVisibility = 2;
                    }
                }
            });
        } else {
            folderTypeGroup.setVisibility(View.GONE);
        }
    }

    class FolderNameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The limit counts trimmed text but cuts the raw text. For example, 101 characters are
            // cut to the first 100 with the cursor at 100. setText calls this watcher again, and
            // the second pass sees 100 and does not cut. Leading or trailing spaces are not
            // counted, so the raw text can be longer than 100.
            int length = s.toString().trim().length();
            if (length > 100) {
                String text = s.toString().substring(0, 100);
                folderNameInput.setText(text);
                folderNameInput.setSelection(100);
                ToastUtil.showToast(TopicCreateFolderActivity.this, "最多输入100个字哦");
            }
            // updateSaveButton uses the raw length, while the clear icon below uses the trimmed
            // length, so spaces alone give an active button but no clear icon.
            updateSaveButton();

            if (length > 0) {
                clearIcon.setVisibility(View.VISIBLE);
            } else {
                clearIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        folderNameInput = (EditText) findViewById(R.id.editGroupName);
        folderNameInput.addTextChangedListener(new FolderNameWatcher());

        waitProgress = findViewById(R.id.pbWait);
        waitProgress.setVisibility(View.GONE);
        rightButton = (Button) findViewById(R.id.btnRight);
        leftButton = (Button) findViewById(R.id.btnLeft);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightButton.setTextSize(16.0f);
        rightButton.setVisibility(View.VISIBLE);
        clearIcon = (ImageView) findViewById(R.id.iv_delete);
        folderTypeGroup = (RadioGroup) findViewById(R.id.rgFolderType);
        publicLayout = (RelativeLayout) findViewById(R.id.rl_public);
        privateLayout = (RelativeLayout) findViewById(R.id.rl_private);
        // This runs before initData fills the field, so the button starts grey. In rename mode,
        // setText in initData fires the watcher, which sets the colour again.
        updateSaveButton();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Without extras isCreate stays false, so the screen opens in rename mode with no folder.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            courseGroupClass = bundle.getParcelable("courseGroupClassInfo"); // 教学分类文件夹信息
            isCreate = bundle.getBoolean("isCreate");
            group = bundle.getParcelable("groupInfo");
            from = bundle.getInt("from");

            // Rename mode reads the folder to rename; create mode reads only rootFolderId.
            if (!isCreate) {
                isResFolder = bundle.getBoolean("isResFolder");
                folder = bundle.getParcelable("folder");// 话题文件夹
                resFolder = bundle.getParcelable("topicResFolder"); // 资源文件夹
            } else {

                //话题文件夹  创建  根文件夹id
                rootFolderId = bundle.getInt("rootFolderId");
            }

        }
        inputMethodManager =
                (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        if (isCreate) {
            clearIcon.setVisibility(View.INVISIBLE);
            titleView.setText(getResources().getString(R.string.topic_create_folder));
        } else {
            titleView.setText(getResources().getString(R.string.topic_rename_folder));
            if (isResFolder) {
                if (resFolder != null) {
                    // The cast needs a resource whose contents are FolderInfo; the cursor is then
                    // moved to the end of the name.
                    folderNameInput.setText(((FolderInfo) resFolder.getContents()).getFolderName());
                    folderNameInput.setSelection(folderNameInput.length());
                }
            } else {
                if (folder != null) {
                    folderNameInput.setText(folder.getName());
                    folderNameInput.setSelection(folderNameInput.length());
                }
            }
            clearIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定监听器
     */
    private void bindClickListeners() {
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnLeft) { // 返回
            hideKeyboard();
            finish();
        } else if (viewId == R.id.btnRight) { // 完成
            submitFolder();
        } else if (viewId == R.id.iv_delete) { // 清空输入框
            folderNameInput.setText("");
        } else if (viewId == R.id.rl_public) { // 选中公有文件夹
            folderTypeGroup.check(R.id.rbPublic);
        } else if (viewId == R.id.rl_private) { // 选中私有文件夹
            // Tapping a row checks its radio button, which goes through the listener set in
            // initFolderTypeSelector.
            folderTypeGroup.check(R.id.rbPrivate);
        }
    }

    /**
     * 创建文件夹
     */
    private void submitFolder() {
        // Any exception while building a request is caught and printed, and no result is set.
        try {
            MobclickAgent.onEvent(this, "createFolder");
            hideKeyboard();
            String folderName = folderNameInput.getText().toString().trim();
            // The name is trimmed first, so spaces alone count as blank and stop here before any
            // loader starts.
            if (StringUtils3.isBlank(folderName)) {
                ToastUtil.showToast(this, "文件夹名字不能为空!!");
                return;
            }

            waitProgress.setVisibility(View.VISIBLE);
            LoaderManager manager = getSupportLoaderManager();
            // LoaderManager.initLoader reuses an existing loader with the same id, so the default
            // loader is destroyed first to make it run with the new args.
            manager.destroyLoader(LOADER_ID_DEFAULT);
            Bundle args = new Bundle();
            if (isCreate) {
                // Public create: a URL-only request carrying group id, name, rootFolderId and the
                // course class parameter.
                if (folderVisibility == 1) {
                    apiUrl = ApiUrls.getCreateTopicFolderUrl(this, group.getId(), folderName, rootFolderId,
                            CourseGroupClassHelper.buildParam(courseGroupClass, 3));
                    args.putString("apiUrl", apiUrl);
                    manager.initLoader(LOADER_ID_DEFAULT, args, new FolderLoaderCallbacks(
                            folderName));
                } else {
                    // Private create needs a logged-in account, because the creator's puid goes
                    // into the body.
                    if (AccountManager.getInstance().needsLogin()) {
                        waitProgress.setVisibility(View.GONE);
                        ToastUtil.showToast(this, "请先登录");
                        return;
                    }
                    // Multipart body for a private folder: owner type 1, group as owner, current
                    // user as creator, the name and pid -1.
                    MultipartEntity entityBody = new MultipartEntity();
                    entityBody.addPart("ownertype", new StringBody("" + 1, Charset
                            .forName("UTF-8"))); // 参数1
                    entityBody.addPart("ownerId", new StringBody(group.getId(), Charset
                            .forName("UTF-8"))); // 参数2
                    entityBody.addPart("creatorId", new StringBody(AccountManager
                            .getInstance().getAccount().getPuid(), Charset.forName("UTF-8"))); // 参数3
                    entityBody.addPart("cfname", new StringBody(folderName, Charset
                            .forName("UTF-8"))); // 参数4
                    entityBody.addPart("pid", new StringBody("-1", Charset.forName("UTF-8"))); // 参数5
                    apiUrl = ApiUrls.getCreateResourceFolderUrl();
                    args.putString("apiUrl", apiUrl);
                    manager.initLoader(LOADER_ID_UPLOAD, args, new FolderLoaderCallbacks(
                            entityBody, folderName));
                }
            } else { // 修改文件夹名
                // In rename mode an unchanged name finishes without a request and without a
                // result.
                if (folder != null) {
                    if (folderName.equals(folder.getName())) {
                        finish();
                        return;
                    }
                }

                // 修改文件夹名字
                if (!isResFolder) {
                    // The folder uuid and pid are turned into strings by joining them with "".
                    apiUrl =
                            ApiUrls.getRenameTopicFolderUrl(this, folder.getFolder_uuid() + "", folderName, group
                                            .getBbsid(),
                                    folder.getPid() + "");
                    args.putString("apiUrl", apiUrl);
                    manager.initLoader(LOADER_ID_DEFAULT, args, new FolderLoaderCallbacks(
                            folderName));
                } else { // 修改资源文件夹名字
                    // Resource rename body: the same owner fields plus the folder's cfid taken
                    // from its FolderInfo contents.
                    MultipartEntity entityBody = new MultipartEntity();
                    entityBody.addPart("ownertype", new StringBody("" + 1, Charset
                            .forName("UTF-8"))); // 参数1
                    entityBody.addPart("ownerId", new StringBody(group.getId(), Charset
                            .forName("UTF-8"))); // 参数2
                    entityBody.addPart("cfname", new StringBody(folderName, Charset
                            .forName("UTF-8"))); // 参数3
                    entityBody.addPart("folderId", new StringBody("" + ((FolderInfo) resFolder
                            .getContents())
                            .getCfid(), Charset.forName("UTF-8"))); // 参数4
                    apiUrl = ApiUrls.getRenameResourceFolderUrl();
                    args.putString("apiUrl", apiUrl);
                    manager.initLoader(LOADER_ID_UPLOAD, args, new FolderLoaderCallbacks(
                            entityBody, folderName));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(folderNameInput.getWindowToken(), 0); // 隐藏键盘
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        // Empty responses leave the Result untouched. Otherwise the loader id picks the parser,
        // which writes status, data and message back into the Result that the handle methods read.
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }

        if (id == LOADER_ID_DEFAULT) {
            parseFolderResponse(result);
        } else if (id == LOADER_ID_UPLOAD) {
            parseResourceResponse(result);
        }
    }

    /**
     * 解析数据
     * 
     * @param result
     */
    private void parseResourceResponse(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject resJson = new JSONObject(rawData);
            // A result of 1 is success, and the data field becomes a Resource. Anything else is a
            // failure with errorMsg as the message. A parse error is printed and the Result stays
            // as it was.
            int status = resJson.optInt("result");
            String message = resJson.optString("msg");
            if (status == 1) {
                Resource resourceFolder =
                        JsonHelper.getInstance().fromJson(resJson.getString("data"), Resource.class);
                result.setStatus(1);
                result.setData(resourceFolder);
                result.setMessage(message);
            } else {
                String errMsg = resJson.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseFolderResponse(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject resObject = new JSONObject(rawData);
            int status = resObject.optInt("result");
            if (status == 1) {
                // Same shape as parseResourceResponse, but the data becomes a TopicFolder.
                TopicFolder folder =
                        JsonHelper.getInstance().fromJson(resObject.getString("data"), TopicFolder.class);
                String message = resObject.optString("msg");
                result.setStatus(1);
                result.setData(folder);
                result.setMessage(message);
            } else {
                String errMsg = resObject.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void handleResourceFolderResult(Result result) {
        // On status 1 the message is shown, but the activity returns the folder and finishes only
        // when parsed data is present. On failure it stays open with the error shown.
        if (result.getStatus() == 1) {
            ToastUtil.showToast(this, result.getMessage());
            if (result.getData() != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("topicResFolder", (Resource) result.getData());
                bundle.putInt("folderType", FOLDER_TYPE_RESOURCE);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    private void handleTopicFolderResult(Result result) {
        if (result.getStatus() == 1) {
            ToastUtil.showToast(this, result.getMessage());
            if (result.getData() != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("topicFolder", (TopicFolder) result.getData());
                bundle.putInt("folderType", FOLDER_TYPE_TOPIC);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * The button is visible in both cases; only the colour shows whether text exists, and
     * submitFolder does the real blank check.
     */
    private void updateSaveButton() {
        rightButton.setText(R.string.common_save_en_done);
        if (folderNameInput.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One instance per request. The multipart body is held for onCreateLoader, which needs it for
     * LOADER_ID_UPLOAD.
     */
    private class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private String folderName;
        private MultipartEntity entityBody;

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadResult(loader, (Result) data);
        }

        public FolderLoaderCallbacks(String folderName) {
            this.folderName = folderName;
        }

        public FolderLoaderCallbacks(MultipartEntity entityBody, String folderName) {
            this.entityBody = entityBody;
            this.folderName = folderName;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            // UPLOAD loaders get the multipart body, others only the args with apiUrl. Both
            // register the activity as the completion listener, so onCompleteInBackground parses
            // the response.
            if (id == LOADER_ID_UPLOAD) {
                loader = new DataLoader(TopicCreateFolderActivity.this, args, entityBody);
                loader.setOnCompleteListener(TopicCreateFolderActivity.this);
            } else {
                loader = new DataLoader(TopicCreateFolderActivity.this, args);
                loader.setOnCompleteListener(TopicCreateFolderActivity.this);
            }
            return loader;
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // The loader is destroyed on delivery, so the next initLoader with this id starts a
            // new request instead of returning this result again.
            getSupportLoaderManager().destroyLoader(loader.getId());
            waitProgress.setVisibility(View.GONE);
            int loaderId = loader.getId();

            if (loaderId == LOADER_ID_DEFAULT) {
                handleTopicFolderResult(result);
            } else if (loaderId == LOADER_ID_UPLOAD) {
                handleResourceFolderResult(result);
            }

        }
    }

}

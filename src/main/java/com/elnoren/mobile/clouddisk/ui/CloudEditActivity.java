/*
 * Creates a folder, or renames a file or folder, in a cloud disk. It picks the personal-cloud API
 * set or the legacy API set from the yunPanType extra. onCreate reads the mode, editItem, folder,
 * token and yunPanType extras. initViews then decides whether the private/share radio group is
 * shown and seeds initialState and selectedState. Submitting builds a multipart form and starts a
 * loader: CompleteCallback turns the raw JSON into Result status, message and data, and
 * onLoadFinished routes by loader id to a handler that posts a CloudDiskChangedEvent, sets the
 * activity result and finishes. When a rename also changes the share state, a second call through
 * NetworkClient creates or cancels the share before the screen closes.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.LoaderManager;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.elnoren.core.util.ConvertUtil;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.parser.ResponseBodyParser;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskHelper;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudCreateShareResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.CloudDiskChangedEvent;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import okhttp3.ResponseBody;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建或重命名云盘文件夹、文件的界面
 */

public class CloudEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each request kind has its own loader id, so CompleteCallback and dispatchLoadResult can
     * choose the parser and the handler from the id alone. Only submitToLegacy uses
     * LOADER_CREATE_PERSONAL_FOLDER and LOADER_RENAME_PERSONAL_FOLDER. LOADER_RENAME_FILE serves
     * both personal-cloud rename variants.
     */
    private static final int LOADER_CREATE_FOLDER = 38801;
    private static final int LOADER_RENAME_FILE = 38802;
    private static final int LOADER_CREATE_PERSONAL_FOLDER = 38803;
    private static final int LOADER_RENAME_PERSONAL_FOLDER = 38804;

    /**
     * Values of the "mode" extra. Code only ever tests for MODE_CREATE, so any other value behaves
     * as a rename.
     */
    public static final int MODE_CREATE = 0;
    public static final int MODE_RENAME = 1;

    /**
     * The two share states are only compared with each other and with selectedState/initialState;
     * nothing depends on their numeric values beyond being distinct.
     */
    private static final int STATE_PRIVATE = 38805;
    private static final int STATE_SHARE = 38806;

    private CToolbar toolbar;
    private EditText fileNameInput;

    private RadioGroup publicStateGroup;
    private View privateStateView;
    private View shareStateView;

    /**
     * Holds a CLOUD_TYPE ordinal. isPersonalCloud matches only TYPE_PERSONAL_CLOUD, and every
     * other value takes the legacy request path.
     */
    private int yunPanType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal(); // 默认个人云盘
    /**
     * selectedState follows the user's choice, and initialState is the state the screen opened
     * with. On rename, a difference between the two is what triggers the create-share or
     * cancel-share step. In create mode initialState never leaves STATE_PRIVATE.
     */
    private int selectedState = STATE_PRIVATE;
    private int initialState = STATE_PRIVATE;
    private View loadingView;
    private InputMethodManager imm;

    /**
     * Starts as create and is replaced by the intent extra in onCreate.
     */
    private int mode = 0;
    /**
     * The item being renamed. Rename mode dereferences it when filling the name field and building
     * requests. Create mode still passes it, possibly null, as the file of the change event.
     */
    private CloudDiskFile1 editItem;
    /**
     * Parent folder the screen works inside. Null means the root, for which create requests send
     * "0" as the parent id and the share radio group can appear.
     */
    private CloudDiskFile1 folder;
    /**
     * Sent as the _token field of every loader request and as an argument of both share calls. A
     * blank value makes onCreate close the screen.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_create_folder);
        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra("mode", MODE_CREATE);//默认创建文件夹
            editItem = intent.getParcelableExtra("editItem");
            folder = intent.getParcelableExtra("folder");
            token = intent.getStringExtra("token");
            yunPanType = intent.getIntExtra("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        }
        // finish() only schedules the close, so initViews below still runs after the toast.
        if (StringUtils3.isBlank(token)) {
            ToastUtil.showToast(this, "参数错误");
            finish();
        }
        initViews();
        // hideKeyboard needs imm, but it is only reached from clicks and submits, which come after
        // onCreate returns.
        imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initViews() {
        toolbar = findViewById(R.id.top);
        toolbar.setOnActionClickListener(toolbarActionListener);
        fileNameInput = (EditText) findViewById(R.id.editFileName);
        fileNameInput.addTextChangedListener(nameTextWatcher);

        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);

        findViewById(R.id.iv_delete).setOnClickListener(this);
        publicStateGroup = findViewById(R.id.rg_public_state);
        privateStateView = findViewById(R.id.private_state);
        shareStateView = findViewById(R.id.share_state);
        // Both rows go through onClick, which checks the radio button and sets selectedState
        // together. The radio group has no listener of its own, so selectedState only changes from
        // these rows or from initViews.
        shareStateView.setOnClickListener(this::onClick);
        privateStateView.setOnClickListener(this::onClick);
        // Create mode shows the share choice only for a personal-cloud folder at the root (folder
        // == null), defaulting to private. Inside a parent folder the new folder gets no share
        // choice and stays STATE_PRIVATE.
        if (mode == MODE_CREATE) {//新建文件夹
            toolbar.getTitleView().setText(getResources().getString(R.string.create_folder));
            if (folder == null) {
                if (isPersonalCloud()) {
                    publicStateGroup.setVisibility(View.VISIBLE);
                    publicStateGroup.check(R.id.rb_private);
                } else {
                    publicStateGroup.setVisibility(View.GONE);
                }
            } else {
                publicStateGroup.setVisibility(View.GONE);
            }
        } else {//重命名
            // Rename mode shows the share choice only for a personal-cloud folder (not a file) at
            // the root. A shared folder opens as share, and a folder whose puid matches the
            // current account opens as private. Anything else hides the group and keeps both
            // states private, so handleShareState is never reached for it.
            if (isPersonalCloud()) {
                // The shared test comes first, so a folder that is both owned by the current
                // account and shared opens with share selected.
                if (folder == null && CloudDiskHelper.isSharedFolder(editItem) && !editItem.isIsfile()) {
                    publicStateGroup.setVisibility(View.VISIBLE);
                    publicStateGroup.check(R.id.rb_share);
                    initialState = STATE_SHARE;
                    selectedState = STATE_SHARE;
                } else if (folder == null && editItem != null && StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), editItem.getPuid()) && !editItem.isIsfile()) {
                    publicStateGroup.setVisibility(View.VISIBLE);
                    publicStateGroup.check(R.id.rb_private);
                    initialState = STATE_PRIVATE;
                    selectedState = STATE_PRIVATE;
                } else {
                    publicStateGroup.setVisibility(View.GONE);
                }
            } else {
                publicStateGroup.setVisibility(View.GONE);
            }
            toolbar.getTitleView().setText(getResources().getString(R.string.topic_rename_folder));
        }
        // The text watcher is already attached, so the setText in initNameField refreshes the save
        // action on its own. The explicit updateSaveButton call covers create mode, where no text
        // is set.
        initNameField();
        updateSaveButton();
    }

    private void initNameField() {
        if (mode == MODE_CREATE) {
            fileNameInput.setHint(getResources().getString(R.string.rename_cloud_folder));
        } else {
            // Only the base name before the last dot is shown for editing, and submit re-appends
            // the original suffix. For example, "report.final.pdf" shows "report.final", and
            // typing "summary" sends "summary.pdf". A folder named "v1.2" shows "v1" and keeps
            // ".2" the same way.
            String name = editItem.getName();
            int index = name.lastIndexOf(".");
            String temp = name;
            if (index != -1) {
                temp = name.substring(0, index);
            }
            fileNameInput.setText(temp);
            if (editItem.isIsfile()) {
                fileNameInput.setHint(getResources().getString(R.string.rename_cloud_file));
            } else {
                fileNameInput.setHint(getResources().getString(R.string.rename_cloud_folder));
            }
            // Puts the cursor after the prefilled name so typing appends to it.
            fileNameInput.setSelection(fileNameInput.getText().length());
        }
    }

    @Override
    public void onClick(View view) {
        // The analytics event is logged right after submit, even when submit rejected an empty
        // name.
        if (view.getId() == R.id.btnRight) {//添加文件夹
            submit();
            MobclickAgent.onEvent(this, "createPersonalCloudFolder");
        } else if (view.getId() == R.id.iv_delete) {
            fileNameInput.setText("");
        } else if (view.getId() == R.id.btnLeft) {
            hideKeyboard();
            finish();
        } else if (view.getId() == R.id.private_state) {
            publicStateGroup.check(R.id.rb_private);
            selectedState = STATE_PRIVATE;
        } else if (view.getId() == R.id.share_state) {
            publicStateGroup.check(R.id.rb_share);
            selectedState = STATE_SHARE;
        }
    }

    /**
     * Toolbar back hides the keyboard before onBackPressed so the keyboard does not stay up over
     * the previous screen. The save action submits and logs an analytics event under a different
     * name from the onClick branch.
     */
    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View targetAction) {
            if (targetAction == toolbar.getLeftAction()) {
                hideKeyboard();
                onBackPressed();
            } else if (targetAction == toolbar.getRightAction()) {
                submit();
                MobclickAgent.onEvent(CloudEditActivity.this, "createFolder");
            }
        }
    };

    /**
     * Trimming comes before the empty check, so a name of only spaces is rejected and the name
     * sent has no surrounding blanks. The save action stays visible while the field is empty, so
     * this is the only guard against an empty name.
     */
    private void submit() {
        final String name = fileNameInput.getText().toString().trim();
        if (ConvertUtil.isEmpty(name)) {
            ToastUtil.showToast(this, "请输入内容");
            return;
        }
        if (isPersonalCloud()) {
            submitToCloud(name);
        } else {
            submitToLegacy(name);
        }
    }

    private boolean isPersonalCloud() {
        return yunPanType == CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    }

    /**
     * Create has three variants. A private folder inside a parent that has a read-write share goes
     * to the shared-subfolder API with fldid and shareid. Any other private folder goes to the
     * plain create API with pntid. A shared folder goes to the create-share-folder API with
     * shareType and vt. Rename re-appends the extension and then uses either the in-share rename
     * or the plain rename.
     */
    private void submitToCloud(String name) {
        hideKeyboard();
        loadingView.setVisibility(View.VISIBLE);
        // A failure while building the form parts is only printed, and no request is started.
        try {
            final Bundle bundle = new Bundle();
            MultipartEntity entity = new MultipartEntity();
            if (mode == MODE_CREATE) {
                if (selectedState == STATE_PRIVATE) {
                    if (CloudDiskHelper.hasRwShare(folder)) {
                        //子文件夹
                        getLoaderManager().destroyLoader(LOADER_CREATE_FOLDER);
                        entity.addPart("puid", new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
                        entity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
                        entity.addPart("fldid", new StringBody(folder.getResid(), Charset.forName("UTF-8")));
                        // String concatenation turns the share id into text before it becomes a
                        // form part.
                        entity.addPart("shareid", new StringBody("" + folder.getShareInfo().getRw().getShareid(), Charset.forName("UTF-8")));
                        entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
                        bundle.putString("apiUrl", ApiUrls.getCreateSharedSubFolderUrl());
                        getLoaderManager().initLoader(LOADER_CREATE_FOLDER, bundle, new EntityLoaderCallbacks(entity, name));
                    } else {
                        getLoaderManager().destroyLoader(LOADER_CREATE_FOLDER);
                        entity.addPart("puid", new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
                        entity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
                        if (folder != null) {
                            entity.addPart("pntid", new StringBody(folder.getResid(), Charset.forName("UTF-8")));
                        } else {
                            // "0" stands for the root as parent when no folder was passed in.
                            entity.addPart("pntid", new StringBody("0", Charset.forName("UTF-8")));
                        }
                        entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
                        bundle.putString("apiUrl", ApiUrls.getCreateFolderUrl());
                        getLoaderManager().initLoader(LOADER_CREATE_FOLDER, bundle, new EntityLoaderCallbacks(entity, name));
                    }
                } else {
                    getLoaderManager().destroyLoader(LOADER_CREATE_FOLDER);
                    entity.addPart("puid", new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
                    entity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
                    if (folder != null) {
                        entity.addPart("pntid", new StringBody(folder.getResid(), Charset.forName("UTF-8")));
                    } else {
                        entity.addPart("pntid", new StringBody("0", Charset.forName("UTF-8")));
                    }
                    // The share type and validity are fixed values, the same ones createShare
                    // sends when sharing an existing folder.
                    entity.addPart("shareType", new StringBody("SHARE_FOLDER_RW", Charset.forName("UTF-8")));
                    entity.addPart("vt", new StringBody("VT_FOREVER", Charset.forName("UTF-8")));
                    entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
                    bundle.putString("apiUrl", ApiUrls.getCreateShareFolderUrl());
                    getLoaderManager().initLoader(LOADER_CREATE_FOLDER, bundle, new EntityLoaderCallbacks(entity, name));
                }
            } else {
                // The original full name, extension included, which supplies the suffix to
                // re-append.
                final String rawName = editItem.getName();
                // Inside a folder, an unchanged name sends no rename request: a changed share state
                // goes straight to the share-state step, an unchanged one just closes the screen.
                if (folder != null && StringUtils3.isEqual(rawName, name)) {
                    if (initialState != selectedState) {
                        handleShareState();
                    } else {
                        finish();
                    }
                    return;
                }
                final String extension;
                // The suffix runs from the last dot of the original name to its end. For example,
                // rawName "notes.txt" with typed "memo" gives "memo.txt", while a name with no dot
                // is sent as typed.
                int index = rawName.lastIndexOf(".");
                if (index != -1) {
                    extension = rawName.substring(index, rawName.length());
                    name += extension;
                }
                // Either the parent or the item itself having a read-write share selects the
                // in-share rename API. Otherwise the plain rename runs under the same
                // LOADER_RENAME_FILE id, so both variants end in handleFileResult.
                if (CloudDiskHelper.hasRwShare(folder) || CloudDiskHelper.hasRwShare(editItem)) {
                    submitFileRename(name, bundle, entity);
                } else {
                    submitRequest(name, bundle, entity, LOADER_RENAME_FILE, ApiUrls.getRenameUrl());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ids sent depend on what is renamed. A file sends its own resid and the parent folder's
     * read-write share id. A folder at the root sends both the resid and the share id from its own
     * read-write share info. A folder inside a parent sends its own resid and the parent's share
     * id. All three post to the same in-share rename URL.
     */
    private void submitFileRename(String name, Bundle bundle, MultipartEntity entity) throws Exception {
        if (editItem.isIsfile()) {
            getLoaderManager().destroyLoader(LOADER_RENAME_FILE);
            entity.addPart("puid", new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
            entity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
            entity.addPart("resid", new StringBody(editItem.getResid(), Charset.forName("UTF-8")));
            entity.addPart("shareid", new StringBody(folder.getShareInfo().getRw().getShareid(), Charset.forName("UTF-8")));
            entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
            bundle.putString("apiUrl", ApiUrls.getRenameInShareUrl());
            getLoaderManager().initLoader(LOADER_RENAME_FILE, bundle, new EntityLoaderCallbacks(entity, name));
        } else {
            getLoaderManager().destroyLoader(LOADER_RENAME_FILE);
            entity.addPart("puid", new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
            entity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
            if (folder == null) {
                entity.addPart("resid", new StringBody(editItem.getShareInfo().getRw().getResid(), Charset.forName("UTF-8")));
                entity.addPart("shareid", new StringBody(editItem.getShareInfo().getRw().getShareid(), Charset.forName("UTF-8")));
            } else {
                entity.addPart("resid", new StringBody(editItem.getResid(), Charset.forName("UTF-8")));
                entity.addPart("shareid", new StringBody(folder.getShareInfo().getRw().getShareid(), Charset.forName("UTF-8")));
            }
            entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
            bundle.putString("apiUrl", ApiUrls.getRenameInShareUrl());
            getLoaderManager().initLoader(LOADER_RENAME_FILE, bundle, new EntityLoaderCallbacks(entity, name));
        }
    }

    /**
     * The loader id parameter is whatever the caller passes, despite its name; the only caller
     * passes LOADER_RENAME_FILE and the plain rename URL. The form carries puid, name, resid and
     * token only, with no share fields.
     */
    private void submitRequest(String name, Bundle bundle, MultipartEntity entity, int loaderRenamePersonalFolder, String apiUrl) throws Exception {
        getLoaderManager().destroyLoader(loaderRenamePersonalFolder);
        entity.addPart("puid", new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
        entity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
        entity.addPart("resid", new StringBody(editItem.getResid(), Charset.forName("UTF-8")));
        entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
        bundle.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(loaderRenamePersonalFolder, bundle, new EntityLoaderCallbacks(entity, name));
    }

    /**
     * The legacy path has no share handling. Create sends the parent as fldid ("0" at the root),
     * and rename re-appends the original extension exactly as the personal-cloud path does. Only
     * an UnsupportedEncodingException from building a part is caught here.
     */
    private void submitToLegacy(String name) {
        hideKeyboard();
        loadingView.setVisibility(View.VISIBLE);
        try {
            final Bundle bundle = new Bundle();//设置附加额信息
            MultipartEntity entity = new MultipartEntity();
            if (mode == MODE_CREATE) {
                getLoaderManager().destroyLoader(LOADER_CREATE_PERSONAL_FOLDER);
                entity.addPart("puid", new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
                entity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
                if (folder != null) {
                    entity.addPart("fldid", new StringBody(folder.getResid(), Charset.forName("UTF-8")));
                } else {
                    entity.addPart("fldid", new StringBody("0", Charset.forName("UTF-8")));
                }
                entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
                bundle.putString("apiUrl", ApiUrls.getLegacyCreateFolderUrl());
                getLoaderManager().initLoader(LOADER_CREATE_PERSONAL_FOLDER, bundle, new EntityLoaderCallbacks(entity, name));
            } else {
                final String rawName = editItem.getName();
                final String extension;
                int index = rawName.lastIndexOf(".");
                if (index != -1) {
                    extension = rawName.substring(index, rawName.length());
                    name += extension;
                }
                getLoaderManager().destroyLoader(LOADER_RENAME_PERSONAL_FOLDER);
                entity.addPart("puid", new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
                entity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
                entity.addPart("resid", new StringBody(editItem.getResid(), Charset.forName("UTF-8")));
                entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
                bundle.putString("apiUrl", ApiUrls.getLegacyRenameUrl());
                getLoaderManager().initLoader(LOADER_RENAME_PERSONAL_FOLDER, bundle, new EntityLoaderCallbacks(entity, name));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        // Uses the input field's window token, so it works whichever control triggered it.
        imm.hideSoftInputFromWindow(fileNameInput.getWindowToken(), 0);
    }

    /**
     * Carries the multipart entity into the DataLoader it creates and keeps the final sent name.
     * The sent name includes the re-appended extension, and the legacy rename handler writes it
     * back into editItem.
     */
    private class EntityLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private MultipartEntity entity;
        private String fileName;

        public EntityLoaderCallbacks(MultipartEntity entity, String fileName) {
            this.entity = entity;
            this.fileName = fileName;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, final Bundle bundle) {
            // The bundle supplies the apiUrl and the entity is the form body. CompleteCallback is
            // where the Result gets its status, message and data from the raw JSON before the
            // handlers below read them.
            DataLoader loader = new DataLoader(CloudEditActivity.this, bundle, entity);
            loader.setOnCompleteListener(new CompleteCallback());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            deliverResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        /**
         * The loader is destroyed before dispatching so a later initLoader with the same id starts
         * a new request instead of handing back this finished result. The loading view is hidden
         * whatever the outcome.
         */
        public void deliverResult(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            dispatchLoadResult(loader.getId(), result, fileName);
        }
    }

    /**
     * Both create ids share one handler. An id not listed falls through and nothing happens.
     */
    private void dispatchLoadResult(int id, Result result, String fileName) {
        switch (id) {
            case LOADER_CREATE_FOLDER:
            case LOADER_CREATE_PERSONAL_FOLDER://创建文件夹
                handleCreateFolderResult(result);
                break;
            case LOADER_RENAME_FILE://个人云盘重命名
                handleFileResult(result);
                break;
            case LOADER_RENAME_PERSONAL_FOLDER:
                handleRenameResult(result, fileName);
                break;
        }
    }

    /**
     * Legacy rename success updates editItem in place with the sent name, marks it empty,
     * announces it on the event bus and returns it as the result. Failure shows the server message
     * and leaves the screen open so the user can retry.
     */
    private void handleRenameResult(Result result, String fileName) {
        if (result.getStatus() == 1) {
            editItem.setIsempty(true);
            editItem.setName(fileName);
            CloudDiskChangedEvent changedEvent = new CloudDiskChangedEvent();
            changedEvent.setFile(editItem);
            EventBus.getDefault().post(changedEvent);
            Intent intent = new Intent();
            intent.putExtra("editItem", editItem);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * On success, a changed share state on a shared or self-owned folder hands off to
     * handleShareState, which then posts the event and closes the screen. Otherwise the change
     * event carries editItem while the result intent carries the server's copy parsed into data,
     * which may be null.
     */
    private void handleFileResult(Result result) {
        if (result.getStatus() == 1) {
            final CloudDiskFile1 data = (CloudDiskFile1) result.getData();
            if ((CloudDiskHelper.isSharedFolder(editItem) && initialState != selectedState)
                    ||
                    (editItem != null && StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), editItem.getPuid()) && initialState != selectedState)) {
                //修改了文件夹共享状态
                handleShareState();
            } else {
                if (data != null) data.setIsempty(true);
                CloudDiskChangedEvent changedEvent = new CloudDiskChangedEvent();
                changedEvent.setFile(editItem);
                EventBus.getDefault().post(changedEvent);
                Intent intent = new Intent();
                intent.putExtra("editItem", data);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Reached only when the two states differ. The selected state decides the direction: share
     * means create a share, private means cancel it.
     */
    private void handleShareState() {
        if (selectedState == STATE_SHARE) {
            createShare(editItem);
        } else {
            cancelShare(editItem);
        }
    }

    /**
     * The share to cancel is looked up from the item's own share info. Only a successful response
     * whose result is true closes the screen. A false result or an error just hides the loading
     * view, leaving the screen open.
     */
    private void cancelShare(CloudDiskFile1 file) {
        // The response parser is given to the client before create(), so each share call
        // installs the parser for its own response type.
        NetworkClient.getInstance()
                .withParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseBody(responseBody);
                    }

                    public CloudBaseResponse parseBody(ResponseBody responseBody) throws IOException {
                        String data = responseBody.string();
                        return JsonHelper.getInstance().fromJson(data, CloudBaseResponse.class);
                    }
                })
                .baseUrl("https://storage.example/")
                .create(CloudDiskApi.class)
                .cancelShare(AccountManager.getInstance().getAccount().getPuid(), file.getShareInfo().getShareid(), token)
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        // The observer is raw, so the object is cast to the response type that the
                        // parser installed above produces.
                        handleResource((Resource2<CloudBaseResponse>) o);
                    }

                    public void handleResource(@Nullable Resource2<CloudBaseResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccessful()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data != null && resource.data.getResult()) {
                                finishWithUnshared(file);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Clears the share info and marks the item empty before announcing it, so the returned item
     * shows as unshared. The changed file goes both into the event, through editItem, and into the
     * result intent.
     */
    private void finishWithUnshared(CloudDiskFile1 file) {
        file.setIsempty(true);
        file.setShareInfo(null);
        CloudDiskChangedEvent changedEvent = new CloudDiskChangedEvent();
        changedEvent.setFile(editItem);
        EventBus.getDefault().post(changedEvent);
        Intent intent = new Intent();
        intent.putExtra("editItem", file);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shares the item by its resid with the same fixed read-write type and permanent validity used
     * when creating a shared folder. The response is parsed as CloudCreateShareResponse so the new
     * share info can be stored on the item.
     */
    private void createShare(CloudDiskFile1 file) {
        NetworkClient.getInstance()
                .withParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseBody(responseBody);
                    }

                    public CloudCreateShareResponse parseBody(ResponseBody responseBody) throws IOException {
                        String data = responseBody.string();
                        return JsonHelper.getInstance().fromJson(data, CloudCreateShareResponse.class);
                    }
                })
                .baseUrl("https://storage.example/")
                .create(CloudDiskApi.class)
                .createShare(AccountManager.getInstance().getAccount().getPuid(), file.getResid(), "SHARE_FOLDER_RW", "VT_FOREVER", token)
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        handleResource((Resource2<CloudCreateShareResponse>) o);
                    }

                    public void handleResource(@Nullable Resource2<CloudCreateShareResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccessful()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data != null && resource.data.getResult()) {
                                // Reached only for a successful response whose result is true. A
                                // false result or an error leaves the screen open with the loading
                                // view hidden.
                                applyShareResponse(file, resource.data);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Stores the share info returned by the server on the item, marks it empty, posts the change
     * event and closes. No result intent is set on this path.
     */
    private void applyShareResponse(CloudDiskFile1 file, CloudCreateShareResponse response) {
        file.setShareInfo(response.getData());
        file.setIsempty(true);
        CloudDiskChangedEvent changedEvent = new CloudDiskChangedEvent();
        changedEvent.setFile(editItem);
        EventBus.getDefault().post(changedEvent);
        finish();
    }

    /**
     * On success the event carries editItem, which may be null in create mode, and the result
     * intent carries the created folder parsed from the response data, marked empty when present.
     * Failure shows the server message and keeps the screen open.
     */
    private void handleCreateFolderResult(Result result) {
        if (result.getStatus() == 1) {
            CloudDiskChangedEvent changedEvent = new CloudDiskChangedEvent();
            changedEvent.setFile(editItem);
            EventBus.getDefault().post(changedEvent);
            Intent intent = new Intent();
            CloudDiskFile1 data = (CloudDiskFile1) result.getData();
            if (data != null) data.setIsempty(true);
            intent.putExtra("editItem", data);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Runs before the handlers read the Result. Empty raw data returns early and leaves the Result
     * as the loader produced it. Otherwise the parser is picked by loader id, grouped the same way
     * as dispatchLoadResult.
     */
    private class CompleteCallback implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            String rawData = result.getRawData();
            if (StringUtils3.isEmpty(rawData))
                return;
            switch (id) {
                case LOADER_CREATE_PERSONAL_FOLDER:
                case LOADER_CREATE_FOLDER: {
                    parseFolderResult(result);
                }
                break;
                case LOADER_RENAME_FILE: {//个人云盘重命名
                    parseFileResult(result);
                }
                break;
                case LOADER_RENAME_PERSONAL_FOLDER: {
                    parseSimpleResult(result);
                }
                break;
            }
        }
    }

    /**
     * Maps the "result" boolean to status 1 or 0 and copies "msg" in both cases. A missing
     * "result" key reads as false through optBoolean, so it counts as failure. Malformed JSON is
     * only printed and leaves the Result unchanged.
     */
    private void parseSimpleResult(Result result) {
        String rawData = result.getRawData();
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            boolean res = jsonObject.optBoolean("result");
            String msg = jsonObject.optString("msg");
            if (res) {
                result.setStatus(1);
                result.setMessage(msg);
            } else {
                result.setStatus(0);
                result.setMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, the "data" object is converted to text and turned into a CloudDiskFile1 through
     * JsonHelper. When "data" is absent no data is set, and handleFileResult checks for null
     * before using it.
     */
    private void parseFileResult(Result result) {
        String rawData = result.getRawData();
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            boolean res = jsonObject.optBoolean("result");
            String msg = jsonObject.optString("msg");
            if (res) {
                result.setStatus(1);
                result.setMessage(msg);
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    CloudDiskFile1 file = JsonHelper.getInstance().fromJson(data.toString(), CloudDiskFile1.class);
                    result.setData(file);
                }
            } else {
                result.setStatus(0);
                result.setMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the same way as parseFileResult and serves both create loader ids. The created folder
     * from "data" becomes the Result's data for handleCreateFolderResult.
     */
    private void parseFolderResult(Result result) {
        String rawData = result.getRawData();
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            boolean res = jsonObject.optBoolean("result");
            String msg = jsonObject.optString("msg");
            if (res) {
                result.setStatus(1);
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    CloudDiskFile1 file = JsonHelper.getInstance().fromJson(data.toString(), CloudDiskFile1.class);
                    result.setData(file);
                }
                result.setMessage(msg);
            } else {
                result.setStatus(0);
                result.setMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only afterTextChanged does work, refreshing the save action after every edit, including
     * programmatic setText calls such as the clear button and the prefilled name.
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton();
        }
    };

    /**
     * The save action is visible in both branches, so only its color tells whether there is text.
     * Length is measured on the untrimmed text, so a name of only spaces looks savable while
     * submit still rejects it.
     */
    private void updateSaveButton() {
        toolbar.getRightAction().setText(R.string.save);
        if (fileNameInput.getText().length() > 0) {//can save now
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    }
}

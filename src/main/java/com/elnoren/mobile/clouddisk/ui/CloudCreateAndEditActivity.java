/*
 * Creates a new cloud-disk folder or renames an existing file or folder, chosen by the "mode"
 * extra. The trimmed name is joined to the "path" extra and posted as a multipart form through a
 * support loader. Creation sends the target path and token; renaming also sends the old path and a
 * client flag. CompleteListener fills the Result's status and message from the raw response.
 * onLoadFinished passes the Result to dispatchResult, which finishes with RESULT_OK on status 1
 * and otherwise shows the message. Each request code is also the loader id for its request.
 */
package com.elnoren.mobile.clouddisk.ui;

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

import com.elnoren.core.util.ConvertUtil;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskFile;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudCreateAndEditActivity extends BaseActivity
        implements View.OnClickListener {

    private InputMethodManager inputManager;
    private EditText nameEdit;
    private CToolbar toolbar;
    private View progressView;
    private String folderPath;
    private String token;
    /**
     * These codes serve as loader ids and are switched on in both CompleteListener and
     * dispatchResult.
     */
    private static final int REQUEST_CREATE = 38801;
    private static final int REQUEST_RENAME = 38802;
    /**
     * Defaults to MODE_CREATE when the extra is missing. Any other value is treated as rename by
     * initViews, updateHint and sendRequest.
     */
    private int mode;
    /**
     * In rename mode its name prefills the field, its file-or-folder type picks the hint, and it
     * forms the old path "s".
     */
    private CloudDiskFile editFile;

    public static final int MODE_CREATE = 0;
    public static final int MODE_RENAME = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_create_folder);
        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra("mode", MODE_CREATE);
            folderPath = intent.getStringExtra("path");
            token = intent.getStringExtra("token");
            editFile = intent.getParcelableExtra("editItem");
        }

        initViews();
        inputManager =
                (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.top);
        toolbar.setOnActionClickListener(toolbarListener);
        nameEdit = (EditText) findViewById(R.id.editFileName);
        nameEdit.addTextChangedListener(nameWatcher);
        progressView = findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);

        ((Button) findViewById(R.id.btnLeft)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_delete)).setOnClickListener(this);

        if (mode == MODE_CREATE) {
            toolbar.getTitleView().setText(getResources().getString(R.string.create_folder));
        } else {
            toolbar.getTitleView().setText(getResources().getString(R.string.topic_rename_folder));
        }


        // Runs after updateHint so a prefilled rename name already colours the save action.
        updateHint();
        updateSaveAction();
    }

    private void updateHint() {
        if (mode == MODE_CREATE) {
            nameEdit.setHint(getResources().getString(R.string.rename_cloud_folder));
        } else {
            nameEdit.setText(editFile.getName());
            if (editFile.isfile()) {
                nameEdit.setHint(getResources().getString(R.string.rename_cloud_file));
            } else {
                nameEdit.setHint(getResources().getString(R.string.rename_cloud_folder));
            }
            // Puts the cursor after the prefilled name.
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View viewPressed) {
            if (viewPressed == toolbar.getLeftAction()) {
                hideKeyboard();
                onBackPressed();
            } else if (viewPressed == toolbar.getRightAction()) {
                validateAndSubmit();
                // The event is recorded after validateAndSubmit, whatever the mode or validation
                // outcome.
                MobclickAgent.onEvent(CloudCreateAndEditActivity.this, "createFolder");
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_delete) {
            nameEdit.setText("");
        }
    }

    private void validateAndSubmit() {
        // Trimmed, so a name of only spaces becomes empty and is rejected below, even though
        // updateSaveAction counted the untrimmed length and coloured save blue.
        String folderName = nameEdit.getText().toString().trim();

        if (ConvertUtil.isEmpty(folderName)) {
            ToastUtil.showToast(this, "请输入内容");
            return;
        }


        sendRequest(folderName);
    }

    /**
     * The save action stays visible in both branches; only its colour tells an empty field from a
     * filled one.
     */
    private void updateSaveAction() {
        toolbar.getRightAction().setText(R.string.save);
        if (nameEdit.getText().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recolours the save action after every change to the name.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence chars, int start, int count, int after) {
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onTextChanged(CharSequence chars, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable chars) {
            updateSaveAction();
        }
    };

    @SuppressWarnings("deprecation")
    private void sendRequest(String fileName)  {
        hideKeyboard();
        progressView.setVisibility(View.VISIBLE);
        try {
            Bundle bundle = new Bundle();
            MultipartEntity entity = new MultipartEntity();
            if (mode == MODE_CREATE) {
                // Destroying any earlier loader with this id first makes initLoader build a new
                // loader with this entity instead of reusing the old one and its result.
                getSupportLoaderManager().destroyLoader(REQUEST_CREATE);
                // With folderPath "/docs" and name "a", the target "d" is "/docs/a".
                entity.addPart("d", new StringBody(folderPath + "/" + fileName, Charset.forName("UTF-8")));
                entity.addPart("token", new StringBody(token, Charset.forName("UTF-8")));
                bundle.putString("apiUrl", ApiUrls.getCreateFolderUrl());
                getSupportLoaderManager().initLoader(REQUEST_CREATE, bundle, new FolderLoaderCallbacks(entity, fileName));
            } else {

                getSupportLoaderManager().destroyLoader(REQUEST_RENAME);
                // Source and target share folderPath, so the item stays in the same folder:
                // renaming old.txt to new.txt in "/docs" sends s="/docs/old.txt" and
                // d="/docs/new.txt".
                String nameTo = folderPath + "/" + fileName;
                if (editFile != null) {
                    entity.addPart("s", new StringBody(folderPath + "/" + editFile.getName(), Charset.forName("UTF-8")));
                }

                entity.addPart("d", new StringBody(nameTo, Charset.forName("UTF-8")));
                entity.addPart("token", new StringBody(token, Charset.forName("UTF-8")));
                entity.addPart("client", new StringBody("true", Charset.forName("UTF-8")));
                bundle.putString("apiUrl", ApiUrls.getRenameUrl());
                getSupportLoaderManager().initLoader(REQUEST_RENAME, bundle, new FolderLoaderCallbacks(entity, fileName));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the prepared form into the loader it creates and sends the finished result on to
     * dispatchResult.
     */
    private class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private MultipartEntity entity;
        private String folderName;

        public FolderLoaderCallbacks(MultipartEntity entity, String folderName) {
            this.entity = entity;
            this.folderName = folderName;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // args holds the "apiUrl" set in sendRequest, and entity is the form body.
            DataLoader loader = new DataLoader(CloudCreateAndEditActivity.this, args, entity);
            loader.setOnCompleteListener(new CompleteListener());
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            deliverResult(loader, data);
        }

        public void deliverResult(Loader<Result> loader, Result data) {
            // Destroying the finished loader means the next submit builds a new one and this
            // result is not delivered again.
            getSupportLoaderManager().destroyLoader(loader.getId());
            progressView.setVisibility(View.GONE);
            dispatchResult(loader.getId(), data);
        }
    }

    /**
     * Fills status and message on the Result before it is dispatched; an empty raw response
     * returns early and leaves the Result unchanged.
     */
    private class CompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context,
                                           int id, Result result) {
            if (StringUtils3.isEmpty(result.getRawData())) {
                return;
            }
            switch (id) {
                // Creation is parsed by parseResultJson below; renaming is parsed by
                // DataParser.parseResultStatus.
                case REQUEST_CREATE:
                    parseResultJson(result);
                    break;
                case REQUEST_RENAME:
                    DataParser.parseResultStatus(context, result);
                    break;
                default:
                    break;
            }
        }
    }

    private void hideKeyboard() {
        inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    /**
     * Routes the result by loader id to the matching handler; unknown ids are ignored.
     */
    private void dispatchResult(int id, Result data) {
        switch (id) {
            case REQUEST_CREATE:
                handleCreateResult(data);
                break;
            case REQUEST_RENAME:
                handleRenameResult(data);
                break;
            default:
                break;
        }
    }

    private void handleRenameResult(Result data) {
        // Status 1 means success: the caller gets RESULT_OK and this screen closes; any other
        // status shows the server's message and keeps the screen open.
        if (data.getStatus() == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.showToast(CloudCreateAndEditActivity.this, data.getMessage());
        }
    }

    private void handleCreateResult(Result data) {
        if (data.getStatus() == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.showToast(CloudCreateAndEditActivity.this, data.getMessage());
        }
    }


    /**
     * Copies "result" and "msg" from the JSON into the Result. For example,
     * {"result":1,"msg":"ok"} gives status 1, while a missing "result" reads as 0 and counts as
     * failure.
     */
    private void parseResultJson(Result result) {
        String rawData = result.getRawData();
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            int status = jsonObject.optInt("result");
            String message = jsonObject.optString("msg");
            if (status == 1) {
                result.setStatus(1);
                result.setMessage(message);
            } else {
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            // If the JSON cannot be parsed, the Result's status and message are left unchanged.
            e.printStackTrace();
        }

    }
}

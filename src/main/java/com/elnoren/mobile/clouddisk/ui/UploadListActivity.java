/*
 * Uploads a batch of local files to the cloud disk one at a time and hands the stored file records
 * back to the calling screen. Files come from the launching Intent and are shown in a RecyclerView
 * through UploadAdapter. Each pending entry fetches a token if none is held, sends its CRC, and
 * then either streams a multipart upload or asks the server to save an already stored copy, with
 * the endpoint chosen by mode and cloud type. Every outcome goes through markDoneAndNext, which
 * records the status, stops the one-second ticker and either finishes with a result or starts the
 * next pending file. currentFile, uploadCall, the byte counters and completedCount are shared by
 * all these callbacks.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.parser.ResponseBodyParser;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskHelper;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.elnoren.mobile.clouddisk.StreamUtils;
import com.elnoren.mobile.clouddisk.UploadAdapter;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.upload.FormParamUtils;
import com.elnoren.mobile.clouddisk.upload.MultipartFileBody;
import com.elnoren.mobile.clouddisk.upload.UploadProgressCallback;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudUploadResponse;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UploadListActivity extends BaseActivity {

    /**
     * Upload modes read from the "mode" extra. MODE_IMAGES and MODE_SHARE both use the attachment
     * endpoint. MODE_FOLDER uses the share endpoint. MODE_FILES, and any other value, uses the
     * personal-folder endpoint. These apply only on the personal cloud; any other cloud type uses
     * the token-based group endpoint.
     */
    public static final int MODE_FILES = 0;
    public static final int MODE_IMAGES = 1;
    public static final int MODE_SHARE = 2;
    public static final int MODE_FOLDER = 3;

    private CToolbar toolbar;
    private RecyclerView recyclerView;

    private UploadAdapter adapter;
    /**
     * Picked images, given only in MODE_IMAGES; their size is what tryFinish compares against
     * completedCount in that mode.
     */
    private ArrayList<ImageItem> images;
    /**
     * The same list object is handed to UploadAdapter, so adding or removing entries here changes
     * what the list shows after the next notify.
     */
    private List<ImportFileInfo> fileList = new ArrayList<>();
    /**
     * Progress of currentFile only. The progress listener reads these for whichever row asks, and
     * each uploadNext method resets them for the file it picks.
     */
    private long uploadedBytes;
    private long totalBytes;
    private ImportFileInfo currentFile;
    /**
     * Files passed in the "selectFile" extra. If the Intent has no extras this stays an empty
     * list, so only loadImages can fill fileList.
     */
    private List<ImportFileInfo> selectedFiles = new ArrayList<>();
    private int mode;
    private String folderId;
    private String shareId;
    /**
     * Fetched once by fetchTokenThenUpload while empty, then reused for every later CRC check,
     * upload and save.
     */
    private String uploadToken;
    /**
     * The most recent multipart call. Besides cancelling it, several result handlers check whether
     * it was cancelled and drop late results if so.
     */
    private Call<String> uploadCall;
    private Handler handler = new Handler();
    private Runnable ticker = new ProgressTicker();
    /**
     * Records returned to the caller in the result Intent, added one per successful file in
     * completion order.
     */
    private ArrayList<CloudDiskFile1> cloudFiles = new ArrayList<>();
    /**
     * Per-image metadata, filled only in MODE_IMAGES and returned as a JSON string under "images".
     */
    private JSONArray imageJson = new JSONArray();
    private int cloudType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    /**
     * Number of files that have reached a final decision. tryFinish compares it with the list
     * size, so every path that ends a file must add exactly one, and deletions must keep it in
     * step.
     */
    private int completedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_list);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The cast assumes the extra was stored as an ArrayList of ImportFileInfo; if the key
            // is absent, selectedFiles becomes null and initViews skips it.
            selectedFiles = (ArrayList<ImportFileInfo>) bundle.getSerializable("selectFile");
            mode = bundle.getInt("mode", MODE_FILES);
            images = bundle.getParcelableArrayList("selectImage");
            // No folder (as from the file manager on the home screen) means the top of the disk.
            folderId = bundle.getString("folderId", "0");
            shareId = bundle.getString("shareId");
            // The cloud type arrives as the ordinal of CloudFragment.CLOUD_TYPE, so
            // isPersonalCloud compares ordinals rather than enum values.
            cloudType = bundle.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        }
        // initViews must run before any upload starts, because it copies the selected files into
        // fileList and creates the adapter that the uploadNext methods update.
        initViews();
        // Image mode first turns the picked image paths into list entries, since they are not part
        // of selectedFiles. Each branch then starts the first pending file.
        if (isPersonalCloud()) {
            if (mode == MODE_IMAGES) {
                loadImages();
                uploadNextSequential();
            } else if (mode == MODE_SHARE) {
                uploadNextSequential();
            } else if (mode == MODE_FOLDER) {
                uploadNextShared();
            } else {
                uploadNextFromFiles();
            }
        } else {
            uploadNextCloud();
        }
    }

    /**
     * Wraps each picked image path in an ImportFileInfo and appends it after any selected files.
     * The new entries keep whatever status the constructor gives them, and the uploadNext methods
     * only pick entries whose status is 0.
     */
    private void loadImages() {
        for (ImageItem imageItem : images) {
            ImportFileInfo info = new ImportFileInfo(imageItem.getImagePath());
            fileList.add(info);
        }
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText(getResources().getString(R.string.upload_title));
        recyclerView = (RecyclerView) findViewById(R.id.lv_file);
        // Every selected file is reset to status 0, meaning pending. Status 1 means uploaded and 2
        // means failed, so a file marked earlier is uploaded again here.
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            for (ImportFileInfo file : selectedFiles) {
                file.setUpload(0);
            }
            fileList.addAll(selectedFiles);
        }
        adapter = new UploadAdapter(UploadListActivity.this, fileList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The progress and action listeners are installed after the adapter is attached. They are
        // only called when rows bind or are clicked, which can happen later.
        adapter.notifyDataSetChanged();
        adapter.setItemActionListener(itemCallback);
        adapter.setProgressListener(progressCallback);
    }

    /**
     * Starts the first entry whose status is 0, if there is one. It resets the elapsed-second
     * counter and posts the ticker one second ahead, which gives a fresh speed measurement for
     * each file. The three methods below do the same steps; only the callers differ.
     */
    private void uploadNextSequential() {
        elapsedSeconds = 0;
        handler.postDelayed(ticker, 1000);
        for (ImportFileInfo f : fileList) {
            if (f.getUpload() == 0) {
                currentFile = f;
                uploadedBytes = 0;
                totalBytes = f.length();
                adapter.setUploadingFile(currentFile);
                uploadFile(currentFile);
                break;
            }
        }
    }

    private void uploadNextFromFiles() {
        elapsedSeconds = 0;
        handler.postDelayed(ticker, 1000);
        for (ImportFileInfo f : fileList) {
            if (f.getUpload() == 0) {
                currentFile = f;
                uploadedBytes = 0;
                totalBytes = f.length();
                adapter.setUploadingFile(currentFile);
                uploadFile(currentFile);
                break;
            }
        }
    }

    private void uploadNextShared() {
        elapsedSeconds = 0;
        handler.postDelayed(ticker, 1000);
        for (ImportFileInfo f : fileList) {
            if (f.getUpload() == 0) {
                currentFile = f;
                uploadedBytes = 0;
                totalBytes = f.length();
                adapter.setUploadingFile(currentFile);
                uploadFile(currentFile);
                break;
            }
        }
    }

    private void uploadNextCloud() {
        elapsedSeconds = 0;
        handler.postDelayed(ticker, 1000);
        for (ImportFileInfo f : fileList) {
            if (f.getUpload() == 0) {
                currentFile = f;
                uploadedBytes = 0;
                totalBytes = f.length();
                adapter.setUploadingFile(currentFile);
                uploadFile(currentFile);
                break;
            }
        }
    }

    /**
     * Reads only the image header: inJustDecodeBounds fills outWidth and outHeight without
     * building a bitmap. Returns {width, height}, left at {0, 0} when the file is null or missing.
     */
    private long[] getImageSize(File imagePath) {
        long[] size = new long[2];
        if (imagePath != null && imagePath.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath.getAbsolutePath(), opts);
            size[0] = opts.outWidth;
            size[1] = opts.outHeight;
        }
        return size;
    }

    /**
     * Ends the screen once completedCount matches the expected count, and returns true if it did.
     * Example: three files with two finished returns false, and the caller moves on to the next
     * file. In image mode the count compares against the picked images instead of fileList.
     */
    private boolean tryFinish() {
        if (mode == MODE_IMAGES) {
            if (images != null && images.size() == completedCount) {
                Intent intent = new Intent();
                intent.putExtra("images", imageJson.toString());
                // The images JSON and the cloud records are returned together so the caller can
                // use either form.
                intent.putParcelableArrayListExtra("data", cloudFiles);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;

            }
        } else if (fileList != null && fileList.size() == completedCount) {
            // 提前返回：全部处理完成
            if (mode == MODE_FILES) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("data", cloudFiles);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
            } else {
                Intent intent = new Intent();
                // Here the list goes through putExtra, which picks the Serializable overload for
                // an ArrayList, so the receiver must read it as a serializable extra instead of a
                // parcelable list.
                intent.putExtra("data", cloudFiles);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * The token is needed by the CRC check, so a missing token sends the file through
     * fetchTokenThenUpload first. Both routes end in checkFileCrc.
     */
    private void uploadFile(final ImportFileInfo file) {
        if (StringUtils3.isEmpty(uploadToken)) {
            fetchTokenThenUpload(file);
        } else {
            checkFileCrc(file);
        }
    }

    private void fetchTokenThenUpload(final ImportFileInfo file) {
        // The parser turns the raw response body into a UserToken before it reaches the LiveData
        // observer.
        ResponseBodyParser parser = new ResponseBodyParser() {
            @Override
            public UserToken parse(ResponseBody res) throws IOException {
                String json = res.string();
                return UploadListActivity.this.parseUserToken(json);
            }
        };
        CloudDiskApi api = NetworkClient.getInstance()
                .withParser(parser)
                .baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class);
        // Observing with this activity as lifecycle owner ties the callback to the screen's
        // lifetime. Loading updates are skipped, and only a settled success or failure acts.
        api.getToken().observe(this, new Observer<Resource2<UserToken>>() {
            @Override
            public void onChanged(@Nullable Resource2<UserToken> resource) {
                if (!resource.isLoading()) {
                    if (resource.isSuccessful()) {
                        if (resource.data != null) {
                            // The token is stored before the CRC check so that later files skip
                            // this request.
                            uploadToken = resource.data.get_token();
                            checkFileCrc(file);
                        }
                    } else {
                        resource.isError();
                        // A failed token request marks the file as failed and moves on. The next
                        // file will try again to fetch a token, because uploadToken is still
                        // empty.
                        onRequestFailed(file);
                    }
                }
            }
        });
    }

    /**
     * Sends the account's puid, the token and the file's CRC so the server can say whether it
     * already holds the content. The CRC is computed before the request, on the calling thread, by
     * reading the whole file.
     */
    private void checkFileCrc(final ImportFileInfo file) {
        ResponseBodyParser parser = new ResponseBodyParser() {
            @Override
            public FileCrcResponse parse(ResponseBody res) throws IOException {
                String json = res.string();
                return JsonHelper.getInstance().fromJson(json, FileCrcResponse.class);
            }
        };
        CloudDiskApi api = NetworkClient.getInstance()
                .withParser(parser)
                .baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class);
        // An unreadable file yields an empty string, which is still sent.
        String crc = computeFileCrc(file);
        api.checkCrc(AccountManager.getInstance().getAccount().getPuid(), uploadToken, crc).observe(this, new Observer<Resource2<FileCrcResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<FileCrcResponse> resource) {
                if (!resource.isLoading()) {
                    if (resource.isSuccessful()) {
                        if (resource.data != null) {
                            onCrcResult(file, resource.data);
                        }
                    } else {
                        resource.isError();
                        onRequestFailed(file);
                    }
                }
            }
        });
    }

    // Uploads the file, or registers the already stored copy when the server knows its CRC
    private void onCrcResult(ImportFileInfo file, FileCrcResponse resData) {
        // Drops a CRC answer for a file that is no longer the current one, for example after the
        // user deleted it while the check was running.
        if (file != currentFile) return;
        if (isPersonalCloud()) {
            if (mode == MODE_IMAGES || mode == MODE_SHARE) uploadWithPuid(file, resData);
            else if (mode == MODE_FOLDER) uploadWithShare(file, resData);
            else uploadWithFolder(file, resData);
        } else {
            uploadWithToken(file, resData);
        }
    }

    /**
     * Group-cloud path. A new file is streamed with its folder id, puid and token; content the
     * server already has is registered through saveCloudFileWithToken instead. completedCount goes
     * up here for both routes, so the result handlers do not add to it again.
     */
    private void uploadWithToken(final ImportFileInfo file, final FileCrcResponse resData) {
        completedCount++;
        // Any earlier call is cancelled first. The callbacks of that call then see isCanceled and
        // return, so they cannot mark this file or start another.
        if (uploadCall != null) {
            uploadCall.cancel();
            uploadCall = null;
        }
        if (!resData.isExist()) {
            // MultipartFileBody reports bytes written through the callback, which feeds onProgress
            // and, through it, the progress bar and speed text.
            MultipartFileBody filePart = new MultipartFileBody(file, new UploadProgressCallback() {
                @Override
                public void onProgress(long r, long total, boolean done) {
                    UploadListActivity.this.onProgress(r, total);
                }
            });
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), filePart)
                    .addFormDataPart("fldid", folderId)
                    .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid())
                    .addFormDataPart("_token", uploadToken);
            // Both timeouts are set to the largest int, which in practice removes the client's
            // time limit for long uploads.
            uploadCall = NetworkClient.getInstance()
                    .connectTimeout(Integer.MAX_VALUE)
                    .readTimeout(Integer.MAX_VALUE)
                    .baseUrl("https://clouddisk.example/")
                    .create(CloudDiskApi.class)
                    .uploadCloudFile(builder.build());
            uploadCall.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!StringUtils3.isEmpty(response.body()))
                        onUploadJson(response, file);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A cancelled call also arrives in onFailure. It is ignored here, because
                    // whoever cancelled it (a deletion or leaving the screen) has already dealt
                    // with the list.
                    if (call.isCanceled()) return;
                    // Status 2 marks the file as failed. markDoneAndNext then copies that status
                    // to matching entries and goes on to the next pending file.
                    file.setUpload(2);
                    markDoneAndNext(file);
                }
            });
        } else {
            saveCloudFileWithToken(resData, file);
        }
    }


    /**
     * Runs for each chunk written by the upload body. Speed is average bytes per second since the
     * ticker last reset: 3,000,000 bytes after 3 ticks gives format(1,000,000). Before the first
     * tick it shows "0", which also avoids dividing by zero.
     */
    private void onProgress(long r, long totalS) {
        if (uploadCall != null && uploadCall.isCanceled()) return;
        uploadedBytes = r;
        totalBytes = totalS;
        if (elapsedSeconds > 0) {
            speed = FileSizeFormatter.format(r / elapsedSeconds);
        } else speed = "0";
    }

    /**
     * Attachment path for image and share modes. The form carries only file, puid and token, with
     * no folder id. Content the server already has is finished locally from the CRC reply by
     * onInstantUploadResult, with no further request.
     */
    private void uploadWithPuid(final ImportFileInfo file, final FileCrcResponse resData) {
        completedCount++;
        if (!resData.isExist()) {
            HashMap<String, String> params = new HashMap<>();
            FormParamUtils.put(params, "puid", AccountManager.getInstance().getAccount().getPuid());
            FormParamUtils.put(params, "_token", uploadToken);

            MultipartFileBody filePart = new MultipartFileBody(file, new UploadProgressCallback() {
                @Override
                public void onProgress(long r, long total, boolean done) {
                    UploadListActivity.this.onProgress(r, total);
                }
            });
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), filePart)
                    .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid())
                    .addFormDataPart("_token", uploadToken);
            uploadCall = NetworkClient.getInstance()
                    .connectTimeout(Integer.MAX_VALUE)
                    .readTimeout(Integer.MAX_VALUE)
                    .baseUrl("https://clouddisk.example/")
                    .create(CloudDiskApi.class)
                    .uploadAttachment(builder.build());
            uploadCall.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!StringUtils3.isEmpty(response.body()))
                        onUploadResponse(response, file);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (call.isCanceled()) return;
                    file.setUpload(2);
                    markDoneAndNext(file);
                }
            });
        } else {
            onInstantUploadResult(resData, file);
        }
    }

    /**
     * Share-folder path. Like the folder upload, but the form also carries the share id, and it
     * posts to the share endpoint. Known content is saved through saveCloudFileWithShare.
     */
    private void uploadWithShare(final ImportFileInfo file, final FileCrcResponse resData) {
        completedCount++;
        if (!resData.isExist()) {
            MultipartFileBody filePart = new MultipartFileBody(file, new UploadProgressCallback() {
                @Override
                public void onProgress(long r, long total, boolean done) {
                    UploadListActivity.this.onProgress(r, total);
                }
            });
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), filePart)
                    .addFormDataPart("fldid", folderId)
                    .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid())
                    .addFormDataPart("shareid", shareId)
                    .addFormDataPart("_token", uploadToken);
            uploadCall = NetworkClient.getInstance()
                    .connectTimeout(Integer.MAX_VALUE)
                    .readTimeout(Integer.MAX_VALUE)
                    .baseUrl("https://clouddisk.example/")
                    .create(CloudDiskApi.class)
                    .uploadShareFile(builder.build());
            uploadCall.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!StringUtils3.isEmpty(response.body()))
                        onUploadJson(response, file);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (call.isCanceled()) return;
                    file.setUpload(2);
                    markDoneAndNext(file);
                }
            });
        } else {
            saveCloudFileWithShare(resData, file);
        }
    }

    /**
     * Personal-folder path, used for MODE_FILES. The form carries the target folder id. Known
     * content is saved by CRC through saveCloudFileBasic.
     */
    private void uploadWithFolder(final ImportFileInfo file, final FileCrcResponse resData) {
        completedCount++;
        if (!resData.isExist()) {
            MultipartFileBody filePart = new MultipartFileBody(file, new UploadProgressCallback() {
                @Override
                public void onProgress(long r, long total, boolean done) {
                    UploadListActivity.this.onProgress(r, total);
                }
            });
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), filePart)
                    .addFormDataPart("fldid", folderId)
                    .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid())
                    .addFormDataPart("_token", uploadToken);
            uploadCall = NetworkClient.getInstance()
                    .connectTimeout(Integer.MAX_VALUE)
                    .readTimeout(Integer.MAX_VALUE)
                    .baseUrl("https://clouddisk.example/")
                    .create(CloudDiskApi.class)
                    .uploadPersonalFile(builder.build());
            uploadCall.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!StringUtils3.isEmpty(response.body()))
                        onUploadJson(response, file);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (call.isCanceled()) return;
                    file.setUpload(2);
                    markDoneAndNext(file);
                }
            });
        } else {
            saveCloudFileBasic(resData, file);
        }
    }

    /**
     * Handles the attachment upload reply. A true "result" marks the file uploaded and builds a
     * CloudDiskFile1 from the raw body. In image mode it also adds a metadata object to imageJson.
     * Any other reply marks the file failed. A JSON parse error is only logged, so the file keeps
     * status 0.
     */
    private void onUploadResponse(Response<String> response, final ImportFileInfo file) {
        try {
            if (StringUtils3.isBlank(response.body())) {
                return;
            }
            JSONObject jsonObject = new JSONObject(response.body());
            if (jsonObject.optBoolean("result")) {
                file.setUpload(1);
                if (mode == MODE_IMAGES) {
                    // The ImportFileInfo is passed as a File here, so the header read uses the
                    // local copy that was just uploaded.
                    long[] size = getImageSize(file);
                    String objectId = jsonObject.optString("objectId");
                    String resId = jsonObject.optString("resid");
                    JSONObject json = new JSONObject();
                    String path = file.getName();
                    json.put("name", path);
                    json.put("objectid", objectId);
                    json.put("width", size[0]);
                    json.put("height", size[1]);
                    json.put("resid", resId);
                    // The type is the text after the last dot: "photo.jpg" gives "jpg". With no
                    // dot, lastIndexOf returns -1 and the substring starts at 0, so the whole name
                    // is used.
                    json.put("type", path.substring(path.lastIndexOf(".") + 1, path.length()));
                    json.put("size", file.length());
                    imageJson.put(json);
                    CloudDiskFile1 diskFile = CloudDiskHelper.toCloudDiskFile(file, response.body(), AccountManager.getInstance().getAccount());
                    cloudFiles.add(diskFile);
                } else {
                    CloudDiskFile1 diskFile = CloudDiskHelper.toCloudDiskFile(file, response.body(), AccountManager.getInstance().getAccount());
                    cloudFiles.add(diskFile);
                }
            } else {
                file.setUpload(2);
            }
            markDoneAndNext(file);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Completes an attachment whose content the server already had, using the CRC reply. The
     * object id, resid and record come from that reply, not from an upload body. It returns early
     * if the latest upload call was cancelled, for example after leaving the screen.
     */
    private void onInstantUploadResult(FileCrcResponse response, final ImportFileInfo file) {
        try {
            if (uploadCall != null && uploadCall.isCanceled()) {
                return;
            }
            if (response.getResult()) {
                file.setUpload(1);
                if (mode == MODE_IMAGES) {
                    long[] size = getImageSize(file);
                    JSONObject json = new JSONObject();
                    String path = file.getName();
                    json.put("name", path);
                    json.put("objectid", response.getObjectId());
                    json.put("width", size[0]);
                    json.put("height", size[1]);
                    json.put("resid", response.getResid());
                    json.put("type", path.substring(path.lastIndexOf(".") + 1, path.length()));
                    json.put("size", file.length());
                    imageJson.put(json);
                    CloudDiskFile1 data = response.getData();
                    cloudFiles.add(data);
                } else {
                    CloudDiskFile1 data = response.getData();
                    cloudFiles.add(data);
                }
            } else {
                file.setUpload(2);
            }
            markDoneAndNext(file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the group cloud to store a file entry pointing at content it already holds. It sends
     * the puid, a fixed string argument, the size, the name, the current time in milliseconds, the
     * CRC from the reply, the folder id and the token.
     */
    private void saveCloudFileWithToken(FileCrcResponse resData, final ImportFileInfo file) {
        ResponseBodyParser parser = new ResponseBodyParser() {
            @Override
            public CloudUploadResponse parse(ResponseBody res) throws IOException {
                String json = res.string();
                return JsonHelper.getInstance().fromJson(json, CloudUploadResponse.class);
            }
        };
        CloudDiskApi api = NetworkClient.getInstance()
                .withParser(parser)
                .baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class);
        api
                .saveGroupFileByCrc(AccountManager.getInstance().getAccount().getPuid(), "SAREP_PUBLIC", file.length(), file.getName(), System.currentTimeMillis(), resData.getCrc(), folderId, uploadToken).observe(this, new Observer<Resource2<CloudUploadResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudUploadResponse> resource) {
                if (!resource.isLoading()) {
                    if (resource.isSuccessful()) {
                        if (resource.data != null) {
                            onSaveResult(resource.data, file);
                        }
                    } else {
                        // On a failed save the file stays at status 0 and no next upload is
                        // started from here.
                        resource.isError();
                    }
                }
            }
        });
    }

    /**
     * Share-folder counterpart of the save-by-CRC request. It also sends the share id and no
     * timestamp.
     */
    private void saveCloudFileWithShare(FileCrcResponse resData, final ImportFileInfo file) {
        ResponseBodyParser parser = new ResponseBodyParser() {
            @Override
            public CloudUploadResponse parse(ResponseBody res) throws IOException {
                String json = res.string();
                return JsonHelper.getInstance().fromJson(json, CloudUploadResponse.class);
            }
        };
        CloudDiskApi api = NetworkClient.getInstance()
                .withParser(parser)
                .baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class);
        api
                .saveShareFileByCrc(AccountManager.getInstance().getAccount().getPuid(), shareId, resData.getCrc(), file.length(), file.getName(), folderId, uploadToken)
                .observe(this, new Observer<Resource2<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUploadResponse> resource) {
                        if (!resource.isLoading()) {
                            if (resource.isSuccessful()) {
                                if (resource.data != null) {
                                    onSaveResult(resource.data, file);
                                }
                            } else {
                                resource.isError();
                            }
                        }
                    }
                });
    }

    /**
     * Personal-folder save by CRC. The file name is sent in two argument positions, followed by
     * the current time, the CRC, the folder id and the token.
     */
    private void saveCloudFileBasic(FileCrcResponse resData, final ImportFileInfo file) {
        ResponseBodyParser parser = new ResponseBodyParser() {
            @Override
            public CloudUploadResponse parse(ResponseBody res) throws IOException {
                String json = res.string();
                return JsonHelper.getInstance().fromJson(json, CloudUploadResponse.class);
            }
        };
        CloudDiskApi api = NetworkClient.getInstance()
                .withParser(parser)
                .baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class);
        api.savePersonalFileByCrc(AccountManager.getInstance().getAccount().
                getPuid(), file.length(), file.getName(), file.getName(), System.currentTimeMillis(), resData.getCrc(), folderId, uploadToken).observe(this, new Observer<Resource2<CloudUploadResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudUploadResponse> resource) {
                if (!resource.isLoading()) {
                    if (resource.isSuccessful()) {
                        if (resource.data != null) {
                            onSaveResult(resource.data, file);
                        }
                    } else {
                        resource.isError();
                    }
                }
            }
        });
    }

    /**
     * Shared result handler for the three save-by-CRC requests. It ignores stale results for a
     * file that is no longer current or when the latest call was cancelled. On success it adds the
     * returned record with a small JSON object holding its object id stored in parentPath.
     */
    private void onSaveResult(CloudUploadResponse response, ImportFileInfo file) {
        try {
            if (file != currentFile || (uploadCall != null && uploadCall.isCanceled())) {
                return;
            }

            if (response.getResult()) {
                file.setUpload(1);
                CloudDiskFile1 data = response.getData();
                JSONObject json = new JSONObject();
                String objectId = data.getObjectId();
                json.put("objectId", objectId);
                data.setParentPath(json.toString());
                cloudFiles.add(data);
            } else {
                file.setUpload(2);
            }
            markDoneAndNext(file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Result handler for the group, share and folder uploads. It reads the "data" object into a
     * CloudDiskFile1 and, like onSaveResult, keeps a JSON object with the object id in parentPath.
     * If "result" is true but "data" is missing, datas is null and toString throws.
     */
    private void onUploadJson(Response<String> response, final ImportFileInfo file) {
        try {
            if (uploadCall != null && uploadCall.isCanceled()) {
                return;
            }
            JSONObject jo = new JSONObject(response.body());
            if (jo.optBoolean("result")) {
                file.setUpload(1);
                JSONObject datas = jo.optJSONObject("data");
                CloudDiskFile1 diskFile = JsonHelper.getInstance().fromJson(datas.toString(), CloudDiskFile1.class);
                JSONObject json = new JSONObject();
                String objectId = diskFile.getObjectId();
                json.put("objectId", objectId);
                diskFile.setParentPath(json.toString());
                cloudFiles.add(diskFile);
            } else {
                file.setUpload(2);
            }
            markDoneAndNext(file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the file, passes the stream to StreamUtils for the CRC, and closes the stream in
     * finally even when hashing throws. Any exception is logged and gives an empty string, as does
     * a blank result.
     */
    private String computeFileCrc(ImportFileInfo file) {
        String value = "";
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            value = StreamUtils.computeCrc(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return StringUtils3.isBlank(value) ? "" : value;
    }

    /**
     * speed holds the last formatted bytes-per-second text. It stays null until the first progress
     * callback, and getSpeedText shows an empty string until then.
     */
    private String speed;
    private int elapsedSeconds;

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View v) {
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * All three methods read the shared counters, not the item. Progress is a whole percent: 512
     * of 2048 bytes gives 25. A zero total gives 0 instead of dividing.
     */
    private UploadAdapter.ProgressListener progressCallback = new UploadAdapter.ProgressListener() {
        @Override
        public int getProgress(ImportFileInfo item) {
            long up = uploadedBytes;
            long total = totalBytes;
            if (total == 0) return 0;
            return (int) (up * 1.0 / total * 100);
        }

        @Override
        public String getProgressText(ImportFileInfo item) {
            long up = uploadedBytes;
            long total = totalBytes;
            String up_text;
            String total_text;
            // Before any bytes are reported the total is taken from the item's own length, so a
            // waiting row still shows its size, as in "0/1.2MB".
            if (totalBytes == 0) {
                total_text = FileSizeFormatter.format(item.length());
                up_text = "0";
            } else {
                up_text = FileSizeFormatter.format(up);
                total_text = FileSizeFormatter.format(total);
            }
            return up_text + "/" + total_text;
        }

        @Override
        public String getSpeedText(ImportFileInfo item) {
            if (speed == null) {
                return "";
            }
            return speed + "/s";
        }
    };

    // Refreshes the list every second and counts the seconds used for the speed display
    private class ProgressTicker implements Runnable {
        @Override
        public void run() {
            if (adapter != null) adapter.notifyDataSetChanged();
            elapsedSeconds++;
            handler.postDelayed(this, 1000);
        }
    }

    private UploadAdapter.ItemActionListener itemCallback = new UploadAdapter.ItemActionListener() {

        // Deleting the file being uploaded cancels its call, rebuilds completedCount from the
        // statuses left, and either finishes or starts the next pending file. Example: three
        // files, the first done, the second deleted mid-upload; the list drops to two,
        // countFinished gives 1, tryFinish is false, and the third starts. Deleting an already
        // finished file lowers completedCount by one to match the shorter list.
        @Override
        public void onDelete(ImportFileInfo f) {
            boolean inFlight = f == currentFile && f.getUpload() == 0;
            fileList.remove(f);
            if (inFlight) {
                cancelUploads();
                uploadCall = null;
                currentFile = null;
                completedCount = countFinished();
                if (!tryFinish()) {
                    // The next file is always started through uploadNextFromFiles here, whatever
                    // the mode.
                    uploadNextFromFiles();
                }
            } else if (f.getUpload() != 0) {
                completedCount--;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(ImportFileInfo item) {

        }

        @Override
        public void onRetry(ImportFileInfo f) {

        }
    };

    /**
     * Copies the final status to every entry with the same absolute path, so a file listed twice
     * shows the same state. The ticker is stopped before the next file so two tick chains never
     * run at once. MODE_FOLDER and non-personal uploads continue through uploadNextFromFiles.
     */
    private void markDoneAndNext(ImportFileInfo file) {
        for (ImportFileInfo f : fileList) {
            if (StringUtils3.isEqual(file.getAbsolutePath(), f.getAbsolutePath()))
                f.setUpload(file.getUpload());
        }
        handler.removeCallbacks(ticker);

        if (!tryFinish()) {
            if (mode == MODE_IMAGES || mode == MODE_SHARE) {
                uploadNextSequential();
            } else uploadNextFromFiles();
        }
    }

    /**
     * Same bookkeeping as markDoneAndNext, but it always continues with uploadNextCloud.
     */
    private void markDoneAndNextFallback(ImportFileInfo file) {
        for (ImportFileInfo f : fileList) {
            if (StringUtils3.isEqual(file.getAbsolutePath(), f.getAbsolutePath()))
                f.setUpload(file.getUpload());
        }
        handler.removeCallbacks(ticker);
        if (!tryFinish()) {
            uploadNextCloud();
        }
    }

    private UserToken parseUserToken(String res) {
        return JsonHelper.getInstance().fromJson(res, UserToken.class);
    }

    @Override
    public void onBackPressed() {
        // While any file is still at status 0, back asks for confirmation instead of leaving.
        // Leaving through the dialog calls finish without setResult.
        if (!allUploaded()) {
            showCancelDialog();
        } else {
            super.onBackPressed();
        }
    }

    private boolean allUploaded() {
        for (ImportFileInfo f : fileList) {
            if (f.getUpload() == 0) return false;
        }
        return true;
    }

    /**
     * Cancelling makes the callbacks and handlers of that call return early. Removing the ticker
     * stops the per-second list refresh.
     */
    private void cancelUploads() {
        if (uploadCall != null && !uploadCall.isCanceled()) {
            uploadCall.cancel();
        }
        if (ticker != null) {
            handler.removeCallbacks(ticker);
        }
    }

    private void showCancelDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(UploadListActivity.this);
        dialog.setMessage(getResources().getString(R.string.cancel_batch_upload));
        dialog.setPositiveButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Cancelling before finish keeps a running upload's callbacks from acting on the
                // list after the screen closes.
                cancelUploads();
                UploadListActivity.this.finish();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private boolean isPersonalCloud() {
        return cloudType == CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    }

    /**
     * Token and CRC failures never reach an uploadWith method, so the count is increased here
     * instead. A failure for a file that is no longer current is ignored, so it is not counted
     * twice.
     */
    private void onRequestFailed(ImportFileInfo file) {
        if (file != currentFile) return;
        completedCount++;
        file.setUpload(2);
        markDoneAndNext(file);
    }

    /**
     * Counts entries whose status is not 0, meaning uploaded or failed. onDelete uses it to resync
     * completedCount after removing the file being uploaded.
     */
    private int countFinished() {
        int count = 0;
        for (ImportFileInfo f : fileList) {
            if (f.getUpload() != 0) count++;
        }
        return count;
    }

    @Override
    protected void onDestroy() {
        // Without this the handler would keep posting the ticker and refreshing the adapter after
        // the activity is gone.
        handler.removeCallbacks(ticker);
        super.onDestroy();
    }

}

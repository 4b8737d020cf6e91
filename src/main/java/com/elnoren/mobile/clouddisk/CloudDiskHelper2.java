/*
 * Saves either an Attachment or a local File into a cloud-disk folder through a chain of
 * asynchronous requests, and reports each outcome as one string through
 * ResultCallback.showMessage. Every chain first fetches a user token. Attachments are then routed
 * by attachment type, either to a share-copy of a cloud file or folder, or to an object-id lookup
 * for video and voice records. Local files get a CRC computed on the device and checked with the
 * server, then are either saved by CRC, sending no file bytes, or uploaded as a multipart form. At
 * each branch a read-only check on the target or share folder picks a share-aware endpoint or a
 * personal one, and most steps observe LiveData with the Context cast to LifecycleOwner.
 */
package com.elnoren.mobile.clouddisk;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.parser.ResponseBodyParser;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.upload.MultipartFileBody;
import com.elnoren.mobile.clouddisk.upload.UploadProgressCallback;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudUploadResponse;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CloudDiskHelper2 {
    /**
     * Shared instance, created on the first getInstance call; the helper has no other fields, so
     * one instance can serve every caller.
     */
    private static CloudDiskHelper2 instance;
    /**
     * The context argument is not used to build the instance. The class lock is taken only while
     * the instance is still null, and the second null check stops two threads that both passed the
     * first check from each creating an instance.
     */
    public static CloudDiskHelper2 getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudDiskHelper2.class) {
                if (instance == null) {
                    instance = new CloudDiskHelper2();
                }
            }
        }
        return instance;
    }

    /**
     * Entry point for attachments. The context must also be a LifecycleOwner, because every
     * observe call casts it; any other Context fails with ClassCastException once the token
     * request is observed. All results, success or failure, come back only through callback.
     */
    public void saveAttachment(Context context, Attachment att, CloudDiskFile1 saveTo, CloudDiskFile1 shareInfo, ResultCallback callback) {
        fetchTokenForAttachment(context, att, saveTo, shareInfo, callback);
    }

    /**
     * Entry point for a local file. It follows the token, CRC check, then save-by-CRC or multipart
     * upload path, with the same LifecycleOwner requirement on context.
     */
    public void saveFile(Context context, File file, CloudDiskFile1 saveTo, CloudDiskFile1 shareInfo, ResultCallback callback) {
        fetchTokenForFile(context, file, saveTo, shareInfo, callback);
    }

    /**
     * 获取文件CRC
     */
    private String readFileText(File file) {
        // Starts empty, so a file that cannot be opened or read gives an empty CRC rather than an
        // exception.
        String crc = "";
        try {
            // The stream is handed to StreamUtils.computeCrc, and the inner finally closes it even
            // when the computation throws.
            FileInputStream is = new FileInputStream(file);
            try {
                crc = StreamUtils.computeCrc(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            // Failures are only logged. The caller then sends the empty CRC to checkCrc as if it
            // were a real value.
            e.printStackTrace();
        }
        // An empty result from computeCrc is normalised to the empty string before returning.
        return StringUtils3.isEmpty(crc) ? "" : crc;
    }

    private void fetchTokenForAttachment(Context context, Attachment attachment, CloudDiskFile1 saveTo, CloudDiskFile1 shareInfo, ResultCallback callback) {
        // One-off client whose parser reads the whole response body as text and maps it onto
        // UserToken with JsonHelper. The same parser pattern is repeated for each later request
        // with its own response type.
        LiveData<Resource2<UserToken>> data = NetworkClient.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public UserToken parse(ResponseBody body) throws IOException {
                String rsp = body.string();
                return JsonHelper.getInstance().fromJson(rsp, UserToken.class);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).getToken();
        // The observer is registered per call and is not removed here. Emissions therefore reach
        // it for as long as the LifecycleOwner keeps it active.
        data.observe((LifecycleOwner) context, new Observer<Resource2<UserToken>>() {
            @Override
            public void onChanged(@Nullable Resource2<UserToken> result) {
                // Loading emissions are skipped. Only a successful result or an error result
                // reaches the callback, and any other state produces no message.
                if (result.isLoading()) return;
                if (result.isSuccessful()) {
                    if (result.data != null) {
                        // A null attachment ends the chain silently, with no message to the
                        // caller.
                        if (attachment != null) {
                            // Type 18 carries its cloud-disk file record in getAtt_clouddisk. If
                            // that record is missing, the chain stops without a message.
                            if (18 == attachment.getAttachmentType()) {
                                AttCloudDiskFile attCloudDiskFile = attachment.getAtt_clouddisk();
                                if (attCloudDiskFile == null) return;
                                // Arguments land by position: this method's saveTo becomes
                                // dispatchAttShare's fromShare, and shareInfo becomes its saveTo.
                                dispatchAttShare(context, result.data.get_token(), AccountManager.getInstance().getAccount(), attCloudDiskFile, saveTo, shareInfo, callback);
                            } else if (38 == attachment.getAttachmentType()) {
                                CloudDiskFile1 folder = attachment.getAtt_cloudFolder();
                                if (folder == null) return;
                                // The same positional mapping applies here: saveTo is passed as
                                // fromShare and shareInfo as saveTo.
                                dispatchFileShare(context, result.data.get_token(), AccountManager.getInstance().getAccount(), folder, saveTo, shareInfo, callback);
                            } else {
                                // Every other type goes to uploadAttachment. Only types 29 and 26
                                // get object ids there; any other type leaves them empty and ends
                                // without a message.
                                uploadAttachment(context, result.data.get_token(), AccountManager.getInstance().getAccount(), attachment, saveTo, shareInfo, callback);
                            }
                        }
                    } else {
                        // The request succeeded but no token could be parsed, so a fixed
                        // verification-error message is shown instead of continuing.
                        callback.showMessage("验证用户信息出错！");
                    }
                } else if (result.isError()) {
                    // Transport or server errors surface the message from result.error directly to
                    // the user.
                    callback.showMessage(result.error.getMessage());
                }
            }
        });
    }

    private void fetchTokenForFile(Context context, File file, CloudDiskFile1 saveTo, CloudDiskFile1 shareInfo, ResultCallback callback) {
        // Same token request as for attachments. The only difference is where the chain goes next.
        LiveData<Resource2<UserToken>> data = NetworkClient.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public UserToken parse(ResponseBody body) throws IOException {
                String rsp = body.string();
                return JsonHelper.getInstance().fromJson(rsp, UserToken.class);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).getToken();
        data.observe((LifecycleOwner) context, new Observer<Resource2<UserToken>>() {
            @Override
            public void onChanged(@Nullable Resource2<UserToken> result) {
                if (result.isLoading()) return;
                if (result.isSuccessful()) {
                    if (result.data != null) {
                        // The token is passed down explicitly, because each later request needs it
                        // as a parameter and nothing stores it on the helper.
                        checkCrcAndUpload(context, result.data.get_token(), file, saveTo, shareInfo, callback);
                    } else {
                        callback.showMessage("验证用户信息出错！");
                    }
                } else if (result.isError()) {
                    callback.showMessage(result.error.getMessage());
                }
            }
        });
    }


    /**
     * Chooses the read-write or read-only folder copy. When saveTo is null, only fromShare's
     * permission decides; otherwise saveTo alone decides and fromShare is ignored. For example, a
     * null saveTo with a writable fromShare goes to shareFileWithRw, while a non-null read-only
     * saveTo goes to shareFileNoRw whatever fromShare allows.
     */
    private void dispatchFileShare(Context context, String token, Account meAccount,
                                   CloudDiskFile1 toShare, CloudDiskFile1 fromShare, CloudDiskFile1 saveTo, ResultCallback callback) {
        if (saveTo == null) {
            if (!CloudDiskHelper.isReadOnly(fromShare)) {//有权限
                shareFileWithRw(context, token, meAccount, toShare, fromShare, callback);
            } else {//非权限
                shareFileNoRw(context, meAccount, token, toShare, fromShare, callback);
            }
        } else {
            if (CloudDiskHelper.isReadOnly(saveTo)) {//文件夹是只读的
                shareFileNoRw(context, meAccount, token, toShare, fromShare, callback);
            } else {//文件夹不是只读的
                shareFileWithRw(context, token, meAccount, toShare, fromShare, callback);
            }
        }
    }

    /**
     * Copies a folder with saveFolder, sending the current account's puid, the share id of the
     * folder being copied, fromShare's resid as the target and the folder's own resid. Both
     * toShare.getShareInfo() and fromShare must be non-null or building the call throws.
     */
    private void shareFileNoRw(Context context, Account meAccount, String token, CloudDiskFile1 toShare, CloudDiskFile1 fromShare, ResultCallback callback) {
        LiveData<Resource2<CloudBaseResponse>> data = NetworkClient.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public CloudBaseResponse parse(ResponseBody body) throws IOException {
                String rsp = body.string();
                return JsonHelper.getInstance().fromJson(rsp, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).saveFolder(
                AccountManager.getInstance().getAccount().getPuid(),
                toShare.getShareInfo().getShareid(),
                fromShare.getResid(),
                toShare.getResid(),
                token);
        data.observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> result) {
                if (result.isLoading()) return;
                if (result.isSuccessful()) {
                    if (result.data != null) {
                        // The server's message is shown whether or not the operation succeeded. A
                        // successful result with no body produces no message at all.
                        callback.showMessage(result.data.getMsg());
                    }
                } else if (result.isError()) {
                    callback.showMessage(result.error.getMessage());
                }
            }
        });
    }

    /**
     * Copies a folder with saveFolderToShare. It uses the resid of fromShare's share read-write
     * record plus both share ids, so fromShare.getShareInfo().getRw() must be non-null.
     */
    private void shareFileWithRw(Context context, String token, Account meAccount, CloudDiskFile1 toShare, CloudDiskFile1 fromShare, ResultCallback callback) {
        LiveData<Resource2<CloudBaseResponse>> data = NetworkClient.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public CloudBaseResponse parse(ResponseBody body) throws IOException {
                String rsp = body.string();
                return JsonHelper.getInstance().fromJson(rsp, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).saveFolderToShare(
                AccountManager.getInstance().getAccount().getPuid(),
                fromShare.getShareInfo().getRw().getResid(),
                fromShare.getShareInfo().getShareid(),
                toShare.getShareInfo().getShareid(),
                toShare.getResid(),
                token);
        data.observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> result) {
                if (result.isLoading()) return;
                if (result.isSuccessful()) {
                    if (result.data != null) {
                        callback.showMessage(result.data.getMsg());
                    }
                } else if (result.isError()) {
                    callback.showMessage(result.error.getMessage());
                }
            }
        });
    }

    /**
     * Same decision rule as dispatchFileShare, applied to a single cloud-disk file taken from an
     * attachment: with a null saveTo, fromShare's permission decides, otherwise saveTo's read-only
     * flag decides.
     */
    private void dispatchAttShare(Context context, String token, Account meAccount,
                                  AttCloudDiskFile toShare, CloudDiskFile1 fromShare, CloudDiskFile1 saveTo, ResultCallback callback) {
        if (saveTo == null) {
            if (!CloudDiskHelper.isReadOnly(fromShare)) {//有权限
                shareAttFileWithRw(context, token, meAccount, toShare, fromShare, callback);
            } else {//非权限
                shareAttFileNoRw(context, meAccount, token, toShare, fromShare, callback);
            }
        } else {
            if (CloudDiskHelper.isReadOnly(saveTo)) {//文件夹是只读的
                shareAttFileNoRw(context, meAccount, token, toShare, fromShare, callback);
            } else {//文件夹不是只读的
                shareAttFileWithRw(context, token, meAccount, toShare, fromShare, callback);
            }
        }
    }

    /**
     * Saves a single file with saveFile. It sends fromShare's resid as the target folder, then the
     * file owner's puid, file id, resid and name as taken from the attachment record.
     */
    private void shareAttFileNoRw(Context context, Account meAccount,
                                  String token, AttCloudDiskFile toShare, CloudDiskFile1 fromShare, ResultCallback callback) {
        LiveData<Resource2<CloudBaseResponse>> data = NetworkClient.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public CloudBaseResponse parse(ResponseBody body) throws IOException {
                String rsp = body.string();
                return JsonHelper.getInstance().fromJson(rsp, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).saveFile(
                AccountManager.getInstance().getAccount().getPuid(),
                fromShare.getResid(),
                toShare.getPuid(),
                toShare.getFileId(),
                toShare.getResid(),
                toShare.getName(),
                token);
        data.observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> result) {
                if (result.isLoading()) return;
                if (result.isSuccessful()) {
                    if (result.data != null) {
                        callback.showMessage(result.data.getMsg());
                    }
                } else if (result.isError()) {
                    callback.showMessage(result.error.getMessage());
                }
            }
        });
    }

    /**
     * Saves a single file with saveSharedFile. This variant adds fromShare's share id and sends no
     * file name, so fromShare.getShareInfo() must be non-null.
     */
    private void shareAttFileWithRw(Context context, String token, Account meAccount,
                                    AttCloudDiskFile toShare, CloudDiskFile1 fromShare, ResultCallback callback) {
        LiveData<Resource2<CloudBaseResponse>> data = NetworkClient.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public CloudBaseResponse parse(ResponseBody body) throws IOException {
                String rsp = body.string();
                return JsonHelper.getInstance().fromJson(rsp, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).saveSharedFile(
                AccountManager.getInstance().getAccount().getPuid(),
                fromShare.getResid(),
                fromShare.getShareInfo().getShareid(),
                toShare.getResid(),
                toShare.getPuid(),
                toShare.getFileId(),
                token);

        data.observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> result) {
                if (result.isLoading()) return;
                if (result.isSuccessful()) {
                    if (result.data != null) {
                        callback.showMessage(result.data.getMsg());
                    }
                } else if (result.isError()) {
                    callback.showMessage(result.error.getMessage());
                }
            }
        });
    }

    /**
     * readFileText runs on the calling thread while the request arguments are evaluated, so the
     * CRC is computed before any network call starts. If reading failed, the empty string is what
     * gets sent.
     */
    private void checkCrcAndUpload(Context context, String token, File file, CloudDiskFile1 saveTo, CloudDiskFile1 shareInfo, ResultCallback callback) {
        LiveData<Resource2<FileCrcResponse>> data = NetworkClient.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public FileCrcResponse parse(ResponseBody body) throws IOException {
                String rsp = body.string();
                return JsonHelper.getInstance().fromJson(rsp, FileCrcResponse.class);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).checkCrc(
                AccountManager.getInstance().getAccount().getPuid(),
                token, readFileText(file));
        data.observe((LifecycleOwner) context, new Observer<Resource2<FileCrcResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<FileCrcResponse> result) {
                if (result.isLoading()) return;
                if (result.isSuccessful()) {
                    if (result.data != null) {
                        // The whole server response is passed on, because the CRC it holds decides
                        // between saving by CRC and uploading the file.
                        uploadWithCrc(context, token, result.data, AccountManager.getInstance().getAccount(), file, saveTo, shareInfo, callback);
                    } else {
                        // A successful call with no parsable body is treated as a save failure.
                        callback.showMessage("保存文件失败");
                    }
                } else if (result.isError()) {
                    callback.showMessage(result.error.getMessage());
                }
            }
        });
    }

    /**
     * Collects the object ids of a video (type 29) or voice (type 26) record. A missing record
     * stops the chain silently.
     */
    private void uploadAttachment(Context context, String token, Account meAccount,
                                  Attachment attachment, CloudDiskFile1 saveTo, CloudDiskFile1 shareInfo, ResultCallback callback) {
        String objectId = "";
        String objectId2 = "";
        if (29 == attachment.getAttachmentType()) {
            AttVideo attVideo = attachment.getAtt_video();
            if (attVideo == null) return;
            objectId = attVideo.getObjectId();
            objectId2 = attVideo.getObjectId2();
        } else if (26 == attachment.getAttachmentType()) {
            AttVoice attV = attachment.getAtt_voice();
            if (attV == null) return;
            objectId = attV.getObjectId();
            objectId2 = attV.getObjectId2();
        }
        // A blank objectId skips the lookup and uses objectId2 as it is; for example, a voice
        // record with a blank objectId goes straight on with its objectId2. Attachments of any
        // other type also take this branch with empty ids, and updateAttachmentObjectId then does
        // nothing for them, so no message is shown.
        if (StringUtils3.isBlank(objectId)) {
            updateAttachmentObjectId(context, token, objectId2, meAccount, attachment, saveTo, shareInfo, callback);
        } else {//获取文件CRC
            // Here objectId is sent in the CRC slot of checkCrc, and the server's reply supplies
            // the object id to use.
            LiveData<Resource2<FileCrcResponse>> data = NetworkClient.getInstance().withParser(new ResponseBodyParser() {
                @Override
                public FileCrcResponse parse(ResponseBody body) throws IOException {
                    String rsp = body.string();
                    return JsonHelper.getInstance().fromJson(rsp, FileCrcResponse.class);
                }
            }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).checkCrc(
                    AccountManager.getInstance().getAccount().getPuid(),
                    token, objectId);
            data.observe((LifecycleOwner) context, new Observer<Resource2<FileCrcResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<FileCrcResponse> result) {
                    if (result.isLoading()) return;
                    if (result.isSuccessful()) {
                        if (result.data != null) {
                            // The returned object id replaces the record's objectId2 inside
                            // updateAttachmentObjectId before the save request is built.
                            updateAttachmentObjectId(context, token, result.data.getObjectId(), AccountManager.getInstance().getAccount(),
                                    attachment, saveTo, shareInfo, callback);
                        } else {
                            callback.showMessage("保存文件失败");
                        }
                    } else if (result.isError()) {
                        callback.showMessage(result.error.getMessage());
                    }
                }
            });
        }
    }

    /**
     * A null file ends the chain without a message. An empty CRC in the server reply leads to a
     * full multipart upload; otherwise the file is saved by CRC and its bytes are not sent.
     */
    private void uploadWithCrc(Context context, String token, FileCrcResponse crcResponse, Account meAccount,
                               File file, CloudDiskFile1 saveTo, CloudDiskFile1 shareInfo, ResultCallback callback) {
        if (file != null) {
            if (StringUtils3.isEmpty(crcResponse.getCrc())) {//无CRC文件
                uploadFileDispatch(context, token, file, saveTo, shareInfo, callback);
            } else {//有CRC
                uploadWithCrcCheck(context, token, crcResponse, AccountManager.getInstance().getAccount(), file, saveTo, shareInfo, callback);
            }
        }
    }

    /**
     * Unlike dispatchFileShare, the check here starts from shareInfo. A null shareInfo makes
     * saveTo's permission decide, otherwise shareInfo's read-only flag decides. For example, a
     * null shareInfo with a writable saveTo goes to uploadNewFile, and a read-only shareInfo goes
     * to uploadNewFileWithTime.
     */
    private void uploadWithCrcCheck(Context context, String token, FileCrcResponse crcResponse, Account meAccount,
                                    File file, CloudDiskFile1 saveTo, CloudDiskFile1 shareInfo, ResultCallback callback) {
        if (shareInfo == null) {
            if (!CloudDiskHelper.isReadOnly(saveTo)) {//有权限
                uploadNewFile(context, token, crcResponse, file, saveTo, callback);
            } else {//非权限
                uploadNewFileWithTime(context, token, crcResponse, file, saveTo, callback);
            }
        } else {
            if (CloudDiskHelper.isReadOnly(shareInfo)) {//文件夹是只读的
                uploadNewFileWithTime(context, token, crcResponse, file, saveTo, callback);
            } else {//文件夹不是只读的
                uploadNewFile(context, token, crcResponse, file, saveTo, callback);
            }
        }
    }

    /**
     * Saves by CRC into a shared folder. It sends saveTo's share id, the CRC, the local file
     * length and name, and saveTo's resid, so saveTo.getShareInfo() must be non-null.
     */
    private void uploadNewFile(Context context, String token, FileCrcResponse crcResponse,
                               File file, CloudDiskFile1 saveTo, ResultCallback callback) {
        LiveData<Resource2<CloudUploadResponse>> data = NetworkClient.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public CloudUploadResponse parse(ResponseBody body) throws IOException {
                String rsp = body.string();
                return JsonHelper.getInstance().fromJson(rsp, CloudUploadResponse.class);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).saveShareFileByCrc(
                AccountManager.getInstance().getAccount().getPuid(),
                saveTo.getShareInfo().getShareid(),
                crcResponse.getCrc(),
                file.length(),
                file.getName(),
                saveTo.getResid(),
                token);
        data.observe((LifecycleOwner) context, new Observer<Resource2<CloudUploadResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudUploadResponse> result) {
                if (result.isLoading()) return;
                if (result.isSuccessful()) {
                    if (result.data != null) {
                        // The result flag in the body decides the message. Every failure path,
                        // including a transport error, shows the same fixed text rather than a
                        // server or error message.
                        if (result.data.getResult()) {
                            callback.showMessage("保存成功");
                        } else {
                            callback.showMessage("保存文件失败");
                        }
                    } else {
                        callback.showMessage("保存文件失败");
                    }
                } else if (result.isError()) {
                    callback.showMessage("保存文件失败");
                }
            }
        });
    }

    /**
     * Saves by CRC into a personal folder, so no share id is needed. The file name is sent in two
     * slots, and the current time in milliseconds is sent alongside the CRC and target resid.
     */
    private void uploadNewFileWithTime(Context context, String token,
                                       FileCrcResponse crcResponse, File file,
                                       CloudDiskFile1 saveTo, ResultCallback callback) {
        LiveData<Resource2<CloudUploadResponse>> data = NetworkClient.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public CloudUploadResponse parse(ResponseBody body) throws IOException {
                String rsp = body.string();
                return JsonHelper.getInstance().fromJson(rsp, CloudUploadResponse.class);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).savePersonalFileByCrc(
                AccountManager.getInstance().getAccount().getPuid(),
                file.length(),
                file.getName(),
                file.getName(),
                System.currentTimeMillis(),
                crcResponse.getCrc(),
                saveTo.getResid(),
                token);
        data.observe((LifecycleOwner) context, new Observer<Resource2<CloudUploadResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudUploadResponse> result) {
                if (result.isLoading()) return;
                if (result.isSuccessful()) {
                    if (result.data != null) {
                        if (result.data.getResult()) {
                            callback.showMessage("保存成功");
                        } else {
                            callback.showMessage("保存文件失败");
                        }
                    } else {
                        callback.showMessage("保存文件失败");
                    }
                } else if (result.isError()) {
                    // The error detail is dropped here as well, and only the fixed failure text
                    // reaches the caller.
                    callback.showMessage("保存文件失败");
                }
            }
        });
    }

    /**
     * Same decision rule as uploadWithCrcCheck, but for the multipart uploads used when the server
     * returned no CRC.
     */
    private void uploadFileDispatch(Context context, String token, File file, CloudDiskFile1 saveTo, CloudDiskFile1 shareInfo, ResultCallback callback) {
        if (shareInfo == null) {
            if (!CloudDiskHelper.isReadOnly(saveTo)) {//有权限
                uploadFileMultipartShare(context, token, file, saveTo, callback);
            } else {
                uploadFileMultipart(context, token, file, saveTo, callback);
            }
        } else {
            if (CloudDiskHelper.isReadOnly(shareInfo)) {
                uploadFileMultipart(context, token, file, saveTo, callback);
            } else {
                uploadFileMultipartShare(context, token, file, saveTo, callback);
            }
        }
    }

    private void uploadFileMultipart(Context context, String token, File file, CloudDiskFile1 saveTo, ResultCallback callback) {
        // The progress callback is empty, so upload progress is not reported anywhere.
        MultipartFileBody body = new MultipartFileBody(file, new UploadProgressCallback() {
            @Override
            public void onProgress(long current, long total, boolean isDone) {}
        });
        // The form fields are the file part under its local name, the target folder resid as
        // fldid, the current account's puid and the token.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), body)
                .addFormDataPart("fldid", saveTo.getResid())
                .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid())
                .addFormDataPart("_token", token);
        // Connect and read timeouts are set to Integer.MAX_VALUE for this upload. The result comes
        // back through Retrofit's enqueue callbacks instead of LiveData, so it is not tied to the
        // LifecycleOwner.
        NetworkClient.getInstance().connectTimeout(Integer.MAX_VALUE).readTimeout(Integer.MAX_VALUE)
                .baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).uploadPersonalFile(builder.build()).enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A blank body, or a call that fails, is reported as "保存失败".
                if (!StringUtils3.isBlank(response.body())) {
                    // A non-blank body is parsed by handleUploadResult, which decides between the
                    // success text and the failure text.
                    handleUploadResult(response, callback);
                } else {
                    callback.showMessage("保存失败");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.showMessage("保存失败");
            }
        });
    }

    /**
     * Parses the body into CloudBaseResponse and reports success only when its result flag is
     * true. A false flag, or any exception while parsing or reading the flag, reports failure
     * instead.
     */
    private void handleUploadResult(Response<String> response, ResultCallback callback) {
        try {
            CloudBaseResponse cloudBaseResponse = JsonHelper.getInstance().fromJson(response.body(), CloudBaseResponse.class);
            if (cloudBaseResponse.getResult()) {
                callback.showMessage("保存成功");
            } else {
                callback.showMessage("保存失败");
            }
        } catch (Exception e) {
            callback.showMessage("保存失败");
            e.printStackTrace();
        }
    }

    /**
     * Shared-folder version of the multipart upload. It adds saveTo's share id as shareid and
     * posts to uploadShareFile, so saveTo.getShareInfo() must be non-null.
     */
    private void uploadFileMultipartShare(Context context, String token, File file, CloudDiskFile1 saveTo, ResultCallback callback) {
        MultipartFileBody body = new MultipartFileBody(file, new UploadProgressCallback() {
            @Override
            public void onProgress(long current, long total, boolean isDone) {}
        });
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), body)
                .addFormDataPart("fldid", saveTo.getResid())
                .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid())
                .addFormDataPart("shareid", saveTo.getShareInfo().getShareid())
                .addFormDataPart("_token", token);
        NetworkClient.getInstance().connectTimeout(Integer.MAX_VALUE).readTimeout(Integer.MAX_VALUE)
                .baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).uploadShareFile(builder.build()).enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Here a blank body produces no message. Only a failed call, or a non-blank body
                // parsed by handleUploadResult, reaches the callback.
                if (!StringUtils3.isBlank(response.body())) {
                    handleUploadResult(response, callback);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.showMessage("保存失败");
            }
        });
    }

    /**
     * Writes the resolved object id into objectId2 of the caller's video or voice record, changing
     * the attachment passed in. It then picks the read-write or read-only save by the same
     * shareInfo-first rule as uploadWithCrcCheck. Types other than 29 and 26 do nothing and
     * produce no message.
     */
    private void updateAttachmentObjectId(Context context, String token, String objectId, Account meAccount,
                                          Attachment attachment, CloudDiskFile1 saveTo, CloudDiskFile1 shareInfo, ResultCallback callback) {
        if (29 == attachment.getAttachmentType()) {
            AttVideo attVideo = attachment.getAtt_video();
            if (attVideo == null) return;
            attVideo.setObjectId2(objectId);
            if (shareInfo == null) {
                if (!CloudDiskHelper.isReadOnly(saveTo)) {
                    // saveTo is passed in the fromShare position, so it is the folder the video is
                    // saved into.
                    shareVideoWithRw(context, token, meAccount, attVideo, saveTo, callback);
                } else {
                    shareVideoNoRw(context, meAccount, token, attVideo, saveTo, callback);
                }
            } else {
                if (CloudDiskHelper.isReadOnly(shareInfo)) {
                    shareVideoNoRw(context, meAccount, token, attVideo, saveTo, callback);
                } else {
                    shareVideoWithRw(context, token, meAccount, attVideo, saveTo, callback);
                }
            }
        } else if (26 == attachment.getAttachmentType()) {
            AttVoice attV = attachment.getAtt_voice();
            if (attV == null) return;
            attV.setObjectId2(objectId);
            if (shareInfo == null) {
                if (!CloudDiskHelper.isReadOnly(saveTo)) {
                    shareVoiceWithRw(context, token, meAccount, attV, saveTo, callback);
                } else {
                    shareVoiceNoRw(context, meAccount, token, attV, saveTo, callback);
                }
            } else {
                if (CloudDiskHelper.isReadOnly(shareInfo)) {
                    shareVoiceNoRw(context, meAccount, token, attV, saveTo, callback);
                } else {
                    shareVoiceWithRw(context, token, meAccount, attV, saveTo, callback);
                }
            }
        }
    }

    /**
     * Adds the record's type as an extension only when the title is non-empty and has no dot. For
     * example, a title "clip" with type "mp4" becomes "clip.mp4", while "clip.mov" is kept
     * unchanged.
     */
    private void shareVideoNoRw(Context context, Account meAccount, String token, AttVideo attVideo, CloudDiskFile1 fromShare, ResultCallback callback) {
        String fileName = attVideo.getFileTitle();
        if (!StringUtils3.isEmpty(fileName) && fileName.lastIndexOf(".") == -1) {
            fileName = fileName + "." + attVideo.getType();
        }
        // Calls saveFile with an empty owner puid, objectId2 in the file id slot, the video's
        // resid and the name built above.
        LiveData<Resource2<CloudBaseResponse>> data = NetworkClient.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public CloudBaseResponse parse(ResponseBody body) throws IOException {
                String rsp = body.string();
                return JsonHelper.getInstance().fromJson(rsp, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).saveFile(
                AccountManager.getInstance().getAccount().getPuid(),
                fromShare.getResid(),
                "",
                attVideo.getObjectId2(),
                attVideo.getResid(),
                fileName,
                token);
        data.observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> result) {
                if (result.isLoading()) return;
                if (result.isSuccessful()) {
                    if (result.data != null) {
                        callback.showMessage(result.data.getMsg());
                    } else {
                        // A successful call with no body is reported as a missing file.
                        callback.showMessage("文件不存在！");
                    }
                } else if (result.isError()) {
                    callback.showMessage(result.error.getMessage());
                }
            }
        });
    }

    /**
     * Calls saveSharedFile with the target folder's resid and share id, the video's resid, an
     * empty puid slot and objectId2 as the file id.
     */
    private void shareVideoWithRw(Context context, String token, Account meAccount, AttVideo attVideo, CloudDiskFile1 fromShare, ResultCallback callback) {
        LiveData<Resource2<CloudBaseResponse>> data = NetworkClient.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public CloudBaseResponse parse(ResponseBody body) throws IOException {
                String rsp = body.string();
                return JsonHelper.getInstance().fromJson(rsp, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).saveSharedFile(
                AccountManager.getInstance().getAccount().getPuid(),
                fromShare.getResid(),
                fromShare.getShareInfo().getShareid(),
                attVideo.getResid(),
                "",
                attVideo.getObjectId2(),
                token);

        data.observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> result) {
                if (result.isLoading()) return;
                if (result.isSuccessful()) {
                    if (result.data != null) {
                        callback.showMessage(result.data.getMsg());
                    }
                } else if (result.isError()) {
                    callback.showMessage(result.error.getMessage());
                }
            }
        });
    }

    /**
     * Same extension rule as shareVideoNoRw. The saveFile call differs in sending an empty resid
     * as well as an empty owner puid.
     */
    private void shareVoiceNoRw(Context context, Account meAccount, String token, AttVoice attV, CloudDiskFile1 fromShare, ResultCallback callback) {
        String fileName = attV.getFileTitle();
        if (!StringUtils3.isEmpty(fileName) && fileName.lastIndexOf(".") == -1) {
            fileName = fileName + "." + attV.getType();
        }
        LiveData<Resource2<CloudBaseResponse>> data = NetworkClient.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public CloudBaseResponse parse(ResponseBody body) throws IOException {
                String rsp = body.string();
                return JsonHelper.getInstance().fromJson(rsp, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).saveFile(
                AccountManager.getInstance().getAccount().getPuid(),
                fromShare.getResid(),
                "",
                attV.getObjectId2(),
                "",
                fileName,
                token);
        data.observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> result) {
                if (result.isLoading()) return;
                if (result.isSuccessful()) {
                    // With a body present, the server message is shown; a null body ends this path
                    // without any message.
                    if (result.data != null) {
                        if (result.data != null) {
                            callback.showMessage(result.data.getMsg());
                        } else {
                            callback.showMessage("文件不存在！");
                        }
                    }
                } else if (result.isError()) {
                    callback.showMessage(result.error.getMessage());
                }
            }
        });
    }

    /**
     * Voice version of the shared save. Both the resid and puid slots are empty, so the record is
     * identified only by objectId2.
     */
    private void shareVoiceWithRw(Context context, String token, Account meAccount, AttVoice attV, CloudDiskFile1 fromShare, ResultCallback callback) {
        LiveData<Resource2<CloudBaseResponse>> data = NetworkClient.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public CloudBaseResponse parse(ResponseBody body) throws IOException {
                String rsp = body.string();
                return JsonHelper.getInstance().fromJson(rsp, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/").create(CloudDiskApi.class).saveSharedFile(
                AccountManager.getInstance().getAccount().getPuid(),
                fromShare.getResid(),
                fromShare.getShareInfo().getShareid(),
                "",
                "",
                attV.getObjectId2(),
                token);

        data.observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> result) {
                if (result.isLoading()) return;
                if (result.isSuccessful()) {
                    if (result.data != null) {
                        callback.showMessage(result.data.getMsg());
                    }
                } else if (result.isError()) {
                    callback.showMessage(result.error.getMessage());
                }
            }
        });
    }

    /**
     * The single channel for user-visible outcomes. On several paths it is never called, such as
     * missing records, unhandled attachment types, null bodies and a null file.
     */
    public interface ResultCallback {
        void showMessage(String msg);
    }
}

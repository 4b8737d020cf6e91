/*
 * Uploads one locally stored note, identified by the cid passed to execute, to the note server in
 * the background and applies the server's answer to the local database. doInBackground checks
 * network, login and note state, gives the note a 36-character UUID cid when needed and converts
 * editor data. If the note has voice or video attachments still waiting to be sent, it hands them
 * to their upload managers through the Handler and stops. Otherwise uploadImages sends each image
 * without a URL first, and then one multipart POST carries the note. Progress is reported through
 * UploadStatusManager, NoteStatusEvent posts on EventBus and the optional listener.
 */
package com.elnoren.mobile.note.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.manager.UploadStatusManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NotebookDao;
import com.elnoren.mobile.note.event.NoteStatusEvent;
import com.elnoren.mobile.note.ui.NoteUiConstants;
import com.elnoren.upload.entity.MultipartEntity2;
import com.elnoren.study.account.AccountManager;
import com.elnoren.video.util.Logger;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.cache.CachePathUtil;
import com.fanzhou.task.AsyncTaskCallback;
import com.fanzhou.task.MyAsyncTask;
import com.fanzhou.to.TData;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.BitmapUtils;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能说明：上传日记
 */
public class NoteUploadTask extends MyAsyncTask<String, String, TData<String>> {
    /**
     * Cap in pixels for the shorter side of a re-encoded image, shared by decodeSampledBitmap
     * (coarse sampling) and scaleBitmap (exact scaling).
     */
    private static final int MAX_IMAGE_DIMENSION = 1920;
    /**
     * Created when the task is constructed, so it is bound to the constructing thread's looper;
     * attachment uploads posted to it run on that thread, not on the background thread.
     */
    private Handler handler = new Handler();
    private Context context;
    private NoteDao noteDao;
    private NoteImageDao noteImageDao;
    private NotebookDao notebookDao;
    /**
     * Optional callback set through setListener; onPostExecute clears it, so each listener
     * receives at most one result.
     */
    private AsyncTaskCallback listener;

    /**
     * Caches the DAO singletons; the context is kept for the network check, ContentItems and the
     * upload managers.
     */
    public NoteUploadTask(Context context) {
        this.context = context;
        noteDao = NoteDao.getInstance(context);
        noteImageDao = NoteImageDao.getInstance(context);
        notebookDao = NotebookDao.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        // Forwards the start of the task to the listener before doInBackground runs.
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    /**
     * Treats an empty uid and the literal uid "guest" as not logged in.
     */
    private boolean isLoggedIn() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        return !TextUtils.isEmpty(uid) && !"guest".equals(uid);
    }

    /**
     * Expects the note cid in params[0]. Returns null for every skipped or deferred case (no
     * network, unknown note, unsynced sentinel, login state, conversion failure, attachments
     * handed off, empty server reply) and a TData with result 1 or 0 after a completed request.
     */
    @Override
    protected TData<String> doInBackground(String... params) {
        // Returns before onUploadStart, so no status change or event is produced without network.
        if (!Http.isNetworkAvailable(context)) {
            return null;
        }
        final String cid = params[0];
        Note note = noteDao.getNote(cid);
        // A missing note or edit status 5 ends the task here, also without any status event.
        if (note == null || note.getEditStatus() == 5) {
            return null;
        }
        // Captured from the stored note before conversion can replace the note object; it decides
        // which fields are sent, while the delete flag below reads the current note.
        int editStatus = note.getEditStatus();
        String noteCid = note.getCid();

        // Notes carrying the sentinel cid are never uploaded.
        if (TextUtils.equals(noteCid, NoteUiConstants.UNSYNCED_NOTE_CID)) { //该笔记不同步
            return null;
        }

        if(AccountManager.getInstance().isLoggingIn()){
            //正在登录，直接结束上传
            return null;
        }
        if (!isLoggedIn()) {//用户未登录
            return null;
        }
        // A canonical UUID string has 36 characters. Any other cid is replaced with a fresh random
        // UUID, and the old row is deleted first so no copy stays under the old cid. A non-empty
        // relation id is cleared in the same save. Note that status calls and events keep using
        // the original cid from params, while the server receives noteCid.
        if (!TextUtils.isEmpty(note.getRelationId()) || noteCid.length() != 36) {
            note.setRelationId("");
            if (noteCid.length() != 36) {
                noteDao.deleteNote(note);
                note.setCid(UUID.randomUUID().toString());
                noteCid = note.getCid();
            }
            noteDao.saveNote(note);
        }
        // From here on, conversion failure and the empty-reply case post status 2 and the normal
        // end posts the final result; the attachment hand-off below returns without a further
        // event.
        UploadStatusManager.getInstance().onUploadStart(cid);
        EventBus.getDefault().post(new NoteStatusEvent(cid, 0));
        // 生成图文
        if (note.getEditorData() != null) {
            // convert may return a different Note instance or null; null is treated as failure
            // with status 2.
            note = EditorDataConverter.getInstance(context).convert(note);
            if (note == null) { //笔记转换图文失败
                EventBus.getDefault().post(new NoteStatusEvent(cid, 2));
                UploadStatusManager.getInstance().onUploadFail("");
                return null;
            }
        }
        //上传视频和语音
        boolean isAdded = false;
        // Each attachment is checked; one needing upload sets isAdded and is queued on the Handler
        // rather than uploaded here.
        ArrayList<Attachment> attList = note.getAttachment();
        if (attList != null && !attList.isEmpty()) {
            for (Attachment mAttachment : attList) {
                if (mAttachment.getAttachmentType() == 26) {
                    // Type 26 uses the voice accessors: with a non-empty getObjectId2 or no local
                    // path, the local path is cleared and the attachment is left out of the
                    // upload.
                    if (!TextUtils.isEmpty(mAttachment.getAtt_voice().getObjectId2()) || TextUtils.isEmpty(mAttachment.getAtt_voice().getLocal_Path())) {
                        mAttachment.getAtt_voice().setLocal_Path(null);
                        continue;
                    }
                    isAdded = true;
                    // Tagged with the note's current cid, FROM_NOTE and isUploaded 0 before being
                    // handed to VoiceUploadManager on the Handler thread.
                    final UploadAttachment uploadAttachment = new UploadAttachment();
                    uploadAttachment.setAttachment(mAttachment);
                    uploadAttachment.setIsUploaded(0);
                    uploadAttachment.setId(note.getCid());
                    uploadAttachment.setFrom(ChatModes.FROM_NOTE);
                    uploadAttachment.setAttachmentType(26);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            VoiceUploadManager.getInstance(context).upload(uploadAttachment);
                        }
                    });

                } else if (mAttachment.getAttachmentType() == 29) {
                    // Type 29 follows the same rule through the video accessors and file path, and
                    // goes to VideoUploadManager.
                    if (!TextUtils.isEmpty(mAttachment.getAtt_video().getObjectId2()) || TextUtils.isEmpty(mAttachment.getAtt_video().getFile_path())) {
                        mAttachment.getAtt_video().setFile_path(null);
                        continue;
                    }
                    isAdded = true;
                    final UploadAttachment uploadAttachment1 = new UploadAttachment();
                    uploadAttachment1.setAttachment(mAttachment);
                    uploadAttachment1.setIsUploaded(0);
                    uploadAttachment1.setId(note.getCid());
                    uploadAttachment1.setFrom(ChatModes.FROM_NOTE);
                    uploadAttachment1.setAttachmentType(29);
                    handler.post(new Runnable() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        public void run() {
                            VideoUploadManager.getInstance(context).upload(uploadAttachment1);
                        }
                    });

                }
            }
        }

        // When any attachment was handed off, this run ends without uploading images or the note
        // body.
        if (isAdded) {
            return null;
        }
        //上传图片
        boolean picUploaded = uploadImages(note);
        note.setPicture_uploaded(picUploaded ? 1 : 0);

        String puid = AccountManager.getInstance().getAccount().getPuid();
        String notebookCid = note.getNotebookCid();
        String title = note.getTitle();
        String content = note.getContent();
        int top = note.getTop();

        // Re-parses the content after uploadImages; this list is used only to build the files_url
        // map below.
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(note.getContent());
        List<NoteImage> imgList = contentItems.getNoteImages();

        // A fresh client per call: 18 s to connect, 30 s socket timeout, app user agent.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params2 = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params2, 18000);
        HttpConnectionParams.setSoTimeout(params2, 30000);
        HttpProtocolParams.setUserAgent(client.getParams(), Http.USER_AGENT);
        HttpContext localContext = new BasicHttpContext();

        // result stays 2 unless the server answers with result 1; errorOccured flips only in that
        // same branch, so the two move together on every path that reaches the end.
        int result = 2;
        boolean errorOccured = true;
        String errorMsg = null;
        String url = ApiUrls.getNoteUploadUrl();

        // The progress callback is a no-op; MultipartEntity2 just needs a listener instance.
        MultipartEntity2 entity = new MultipartEntity2(new MultipartEntity2.ProgressListener() {
            @Override
            public void onProgress(long num) {
            }
        });
        // Parallel key and value lists, appended in pairs, become the URL query string; free-text
        // fields such as title and content go as UTF-8 multipart parts instead.
        List<String> keys = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();

        if (!StringUtils3.isEmpty(puid)) {
            keys.add("puid");
            values.add(puid);
        }
        if (!StringUtils3.isEmpty(noteCid)) {
            keys.add("cid");
            values.add(noteCid);
        }
        // When edit status is 2, only puid, cid and delete=1 are sent, with no body parts; any
        // other status sends the full note.
        if (editStatus != 2) {
            keys.add("version");
            values.add(note.getVersion() + "");

            // A missing notebook cid is sent as "0".
            if (!StringUtils3.isEmpty(notebookCid)) {
                keys.add("notebookCid");
                values.add(notebookCid);
            } else {
                keys.add("notebookCid");
                values.add("0");
            }

            // Empty title, content, attachment and tag are still sent as empty parts, so these
            // fields are present on every non-delete upload.
            if (!StringUtils3.isEmpty(title)) {
                entity.addPart("title", createStringBody(title));
            } else {
                entity.addPart("title", createStringBody(""));
            }
            if (!StringUtils3.isEmpty(content)) {
                entity.addPart("content", createStringBody(content));
            } else {
                entity.addPart("content", createStringBody(""));
            }
            // describes and rtf_content are sent only when the note has editor data after
            // conversion.
            EditorData rtfData = note.getEditorData();
            if (rtfData != null) {
                if (!TextUtils.isEmpty(rtfData.getDescribe())) {
                    entity.addPart("describes", createStringBody(rtfData.getDescribe()));
                } else {
                    entity.addPart("describes", createStringBody(""));
                }
                if (!TextUtils.isEmpty(rtfData.getContent())) {
                    entity.addPart("rtf_content", createStringBody(rtfData.getContent()));
                } else {
                    entity.addPart("rtf_content", createStringBody(""));
                }
            }
            // getAttachments supplies the attachment string part; the attachment list handled
            // above comes from getAttachment.
            if (note.getAttachments() != null) {
                entity.addPart("attachment", createStringBody(note.getAttachments()));
            } else {
                entity.addPart("attachment", createStringBody(""));
            }

            keys.add("top");
            values.add(top + "");
            keys.add("sort");
            values.add(note.getSort() + "");
            keys.add("isRtf");
            values.add(note.getIsRtf() + "");
            keys.add("action");
            values.add(note.getAction() + "");
            if (!StringUtils3.isEmpty(note.getTag())) {
                entity.addPart("tag", createStringBody(note.getTag()));
            } else {
                entity.addPart("tag", createStringBody(""));
            }
        }
        keys.add("delete");
        // Reads the current note's status, which may come from the converted object.
        values.add(note.getEditStatus() == 2 ? "1" : "0");//delete
        // The collected pairs are appended to the upload URL as the query.
        url += ActivityUtils.buildQuery(keys.toArray(new String[keys.size()]), values.toArray(new Object[values.size()]));

        HttpPost post = new HttpPost(url);
        Http.setupRequest(post);
        try {
            // Reuses the WebView cookie store for this URL, so the request carries the same
            // session cookies.
            String cookie = CookieManager.getInstance().getCookie(url);
            post.addHeader("Cookie", cookie);
            if (editStatus != 2) {
                // Builds a JSON object mapping image code to URL for images that already have a
                // URL; images without one are left out. For images A with a URL and B without,
                // files_url holds only A's code mapped to its URL.
                List<NoteImage> tempList = new ArrayList<NoteImage>();
                if (imgList != null && imgList.size() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    for (NoteImage noteImage : imgList) {
                        if (TextUtils.isEmpty(noteImage.getImgUrl())) {
                            tempList.add(noteImage);
                        } else {
                            jsonObject.put(noteImage.getCode(), noteImage.getImgUrl());
                        }
                    }
                    entity.addPart("files_url", createStringBody(jsonObject.toString()));
                } else {
                    // With no images in the content, files_url is sent as an empty string.
                    entity.addPart("files_url", createStringBody(""));
                }
            }
            post.setEntity(entity);
            HttpResponse response = client.execute(post, localContext);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only HTTP 200 is parsed; any other status is logged and ends as failure with result
            // 2.
            if (statusCode == HttpStatus.SC_OK) {
                String responseString = EntityUtils.toString(response.getEntity());
                if (!TextUtils.isEmpty(responseString)) {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // On success the data action decides the local effect. No action: adopt the
                    // server version and updateTime, reset action and isNormalSave to 0, record
                    // the returned images and save. "update": replace the local note with the
                    // server copy, keeping picture_uploaded. "delete": remove the local note.
                    // "check": remove it only if its notebook no longer exists locally.
                    if (jsonObject.optInt("result", 0) == 1) {
                        result = 1;
                        JSONObject retData = jsonObject.optJSONObject("data");
                        String act = retData.optString("action");
                        if (TextUtils.isEmpty(act)) {
                            int version = retData.optInt("version");
                            long updateTime = retData.optLong("updateTime");
                            note.setVersion(version);
                            note.setUpdateTime(updateTime);
                            note.setAction(0);
                            note.setIsNormalSave(0);
                            JSONArray imgs = retData.optJSONArray("imgs");
                            downloadImagesFromJson(imgs);
                            noteDao.saveNote(note);
                        } else if ("update".equals(act)) {
                            String retNote = retData.optString("note");
                            Note n2 = JsonHelper.getInstance().fromJson(retNote, Note.class);
                            if (n2 != null && !TextUtils.isEmpty(n2.getCid())) {
                                n2.setPicture_uploaded(note.getPicture_uploaded());
                                saveNote(n2);
                            }
                        } else if ("delete".equals(act)) {
                            noteDao.deleteNote(note);
                        } else if ("check".equals(act)) {
                            String nbCid = note.getNotebookCid();
                            if (!notebookDao.isNotebookExists(nbCid)) {
                                noteDao.deleteNote(note);
                            }
                        }
                        // Any action, including one not listed, counts as success.
                        errorOccured = false;
                    } else {
                        // A server-side failure keeps its errorMsg for the TData; result stays 2.
                        errorMsg = jsonObject.optString("errorMsg");
                    }
                } else {
                    //response.getEntity()为空，状态有待确定
                    UploadStatusManager.getInstance().onUploadFinish(cid);
                    EventBus.getDefault().post(new NoteStatusEvent(cid, 2));
                    return null;
                }
            } else {
                Logger.log(getClass().toString(), "url:" + url + " status:" + response.getStatusLine());
            }
        } catch (ClientProtocolException e) {
            // Transport errors abort the request; a JSON error does not. Both fall through to the
            // failure reporting below with a null errorMsg.
            e.printStackTrace();
            post.abort();
        } catch (IOException e) {
            e.printStackTrace();
            post.abort();
        } catch (JSONException e) {
            e.printStackTrace();

        } finally {
            // Runs on every exit from the try, including the early return, releasing this call's
            // client.
            client.getConnectionManager().shutdown();
        }
        // The TData mirrors errorOccured: result 1, or 0 with the server's errorMsg when one was
        // read.
        TData<String> tData = new TData<String>();
        if (!errorOccured) {
            tData.setResult(1);
        } else {
            tData.setResult(0);
            tData.setErrorMsg(errorMsg);
        }

        // The status manager and the final event agree: finish with event 1, or fail with event 2.
        if (result == 1) {
            UploadStatusManager.getInstance().onUploadFinish(cid);
        } else {
            UploadStatusManager.getInstance().onUploadFail("");
        }
        EventBus.getDefault().post(new NoteStatusEvent(cid, result));
        return tData;
    }


    /**
     * Uploads, one request each, every content image that has no URL yet. Returns true when there
     * is nothing to send or every send succeeded, and false if any image failed. Images without a
     * local path are skipped without counting as a failure. Delete uploads (status 2) send no
     * images.
     */
    private boolean uploadImages(Note note) {
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(note.getContent());
        List<NoteImage> imgList = contentItems.getNoteImages();
        if (imgList.isEmpty()) {
            return true;
        }
        if (note.getEditStatus() == 2) {
            return true;
        }
        //先上传图片
        List<NoteImage> tempList = new ArrayList<NoteImage>();
        if (imgList != null && imgList.size() > 0) {
            for (NoteImage noteImage : imgList) {
                if (TextUtils.isEmpty(noteImage.getImgUrl())) {
                    tempList.add(noteImage);
                }
            }
        }
        if (tempList.isEmpty()) {
            return true;
        }
        boolean success = true;
        // Drains the queue from the front; a failed image does not stop the rest.
        while (tempList.size() > 0) {
            NoteImage noteImage = tempList.get(0);
            tempList.remove(0);
            if (TextUtils.isEmpty(noteImage.getLocalPath())) {
                continue;
            }
            // Each image gets its own client, and the finally block releases it.
            DefaultHttpClient client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 18000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            HttpProtocolParams.setUserAgent(client.getParams(), Http.USER_AGENT);
            HttpContext localContext = new BasicHttpContext();
            String puid = AccountManager.getInstance().getAccount().getPuid();
            MultipartEntity2 entity = new MultipartEntity2(new MultipartEntity2.ProgressListener() {
                @Override
                public void onProgress(long num) {
                }
            });
            List<String> keys = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            if (!StringUtils3.isEmpty(puid)) {
                keys.add("puid");
                values.add(puid);
            }
            String url = ApiUrls.getNoteImageUploadUrl();
            url += ActivityUtils.buildQuery(keys.toArray(new String[keys.size()]), values.toArray(new Object[values.size()]));
            HttpPost post = new HttpPost(url);
            Http.setupRequest(post);
            try {
                String cookie = CookieManager.getInstance().getCookie(url);
                post.addHeader("Cookie", cookie);
                ContentBody contentBody = null;
                File imageFile = new File(noteImage.getLocalPath());
                // The file is sent unchanged when the image is marked to upload the original or is
                // at most 204800 bytes (200 KiB), labelled image/jpeg. A 500 KB photo is
                // re-encoded through createImageBody instead.
                if (noteImage.isUploadOriginal() || imageFile.length() <= 204800L) {
                    contentBody = new FileBody(new File(noteImage.getLocalPath()), noteImage.getCode(), "image/jpeg", null);
                } else {
                    contentBody = createImageBody(noteImage.getCode(), noteImage.getLocalPath());
                }
                // A null body (decode failed or out of memory) skips the request and counts as a
                // failure.
                if (contentBody != null) {
                    entity.addPart("files", contentBody);
                    post.setEntity(entity);
                    HttpResponse response = client.execute(post, localContext);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        String responseString = EntityUtils.toString(response.getEntity());
                        if (!TextUtils.isEmpty(responseString)) {
                            JSONObject jsonObject = new JSONObject(responseString);
                            int result = jsonObject.optInt("result", 0);
                            // Server result 1 records the returned image list and continues,
                            // skipping the failure flag; every other path falls through to success
                            // = false.
                            if (result == 1) {
                                JSONArray imags = jsonObject.optJSONArray("data");
                                downloadImagesFromJson(imags);
                                continue;
                            }
                        }
                    } else {
                        if (statusCode == HttpStatus.SC_OK) {
                            continue;
                        }
                        Logger.log(getClass().toString(), "url:" + url + " status:" + response.getStatusLine());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
            // 本张图片上传失败，继续上传其余图片
            success = false;
        }
        return success;
    }

    /**
     * Persists a note received from the server and then records each of its images.
     */
    private void saveNote(Note note) {
        if (note == null) {
            return;
        }
        noteDao.saveNote(note);
        downloadNoteImages(note);
    }

    /**
     * 下载日记图片
     *
     * @param note
     */
    public void downloadNoteImages(Note note) {
        if (note == null) {
            return;
        }
        List<NoteImage> images = note.getImgs();
        if (images != null) {
            for (NoteImage image : images) {
                downloadImage(image);
            }
        }
    }

    /**
     * Deserializes each array element into a NoteImage through JsonHelper and hands it to
     * downloadImage.
     */
    private void downloadImagesFromJson(JSONArray imgsArray) {
        if (imgsArray == null || imgsArray.length() == 0) {
            return;
        }
        for (int i = 0; i < imgsArray.length(); i++) {
            JSONObject image = imgsArray.optJSONObject(i);
            NoteImage ni = JsonHelper.getInstance().fromJson(image.toString(), NoteImage.class);
            downloadImage(ni);
        }
    }

    /**
     * Reconciles an image with the stored record of the same code. With a different URL, the new
     * record takes the stored local path and is saved; with the same URL, the stored record is
     * used. If that path is an existing file, nothing more happens. Otherwise the image's local
     * path is set to the cache path for its URL and saved, whether or not that file exists yet.
     * Images without a code are ignored.
     */
    private void downloadImage(NoteImage image) {
        if (image == null || TextUtils.isEmpty(image.getCode())) {
            return;
        }
        NoteImage noteImage = noteImageDao.getNoteImage(image.getCode());
        if (noteImage != null) {
            if (!TextUtils.equals(image.getImgUrl(), noteImage.getImgUrl())) {
                image.setLocalPath(noteImage.getLocalPath());
                noteImageDao.saveNoteImage(image);
            } else {
                image = noteImage;
            }
            String localPath = image.getLocalPath();
            if (!TextUtils.isEmpty(localPath) && new File(localPath).isFile()) {
                return;
            }
        }
        String filePath = CachePathUtil.getImageCachePath(image.getImgUrl());
        image.setLocalPath(filePath);
        File file = new File(filePath);
        noteImageDao.saveNoteImage(image);
        if (file.isFile()) {
            return;
        }
    }

    /**
     * Wraps text as a UTF-8 multipart part; it returns null only if StringBody throws.
     */
    private ContentBody createStringBody(String str) {
        StringBody body = null;
        try {
            body = new StringBody(str, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Re-encodes a large image: sampled decode, scaling of the shorter side to at most 1920,
     * rotation to the EXIF orientation, then compression. The bytes are wrapped as a part named by
     * the image code. Returns null when decoding runs out of memory or yields no bitmap.
     */
    private ContentBody createImageBody(String code, String imagePath) {
        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(imagePath);
        } catch (OutOfMemoryError e) {
            Logger.log("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        bitmap = scaleBitmap(bitmap);
        if (bitmap == null) {
            return null;
        }
        int exifRotation = NoteUploadTask.getExifRotation(imagePath);
        Bitmap exifBmp;
        if (exifRotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(exifRotation);
            // Rotation creates a new bitmap, so the unrotated one is recycled at once to limit
            // peak memory.
            exifBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
        } else {
            exifBmp = bitmap;
        }
        ByteArrayOutputStream bos = compressBitmap(exifBmp, imagePath);
        // The bytes are copied out before the bitmap is recycled; the stream is closed afterwards.
        ByteArrayBody bab = new ByteArrayBody(bos.toByteArray(), code);
        exifBmp.recycle();
        try {
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.gc();
        return bab;
    }

    /**
     * Reads only the header (inJustDecodeBounds) and drops the six-character "image/" prefix, so
     * "image/png" becomes "png". It returns "" when the type cannot be read.
     */
    private String getImageMimeType(String imagePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        String mimeType = opts.outMimeType;
        if (TextUtils.isEmpty(mimeType)) {
            return "";
        }
        return mimeType.substring(6, mimeType.length());
    }

    /**
     * Maps the EXIF orientation to 0, 90, 180 or 270 degrees. Mirrored orientations, a missing
     * tag, a missing file and read errors all give 0.
     */
    public static int getExifRotation(String jpegFile) {
        int degree = 0;
        try {
            File f = new File(jpegFile);
            if (f.isFile() && f.exists()) {
                ExifInterface exif = new ExifInterface(jpegFile);
                int exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (exifRotation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Quality 80 applies to JPEG; PNG is lossless and ignores it. PNG sources stay PNG; every
     * other type, including unreadable ones, is written as JPEG.
     */
    private ByteArrayOutputStream compressBitmap(Bitmap bitmap, String imagePath) {
        String mimeType = getImageMimeType(imagePath);
        int quality = 80;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (TextUtils.equals(mimeType, "png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
        } else if (TextUtils.equals(mimeType, "jpeg")) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos;
    }

    /**
     * Caps the shorter side at 1920: a landscape image is scaled by height, a portrait or square
     * one by width. For example, a 4000x2500 bitmap goes to scaleToHeight(1920), while 1600x1200
     * is returned unchanged.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        if (srcHeight < srcWidth) {
            if (srcHeight > MAX_IMAGE_DIMENSION) {
                bitmap = BitmapUtils.scaleToHeight(bitmap, MAX_IMAGE_DIMENSION);
            }
        } else {
            if (srcWidth > MAX_IMAGE_DIMENSION) {
                bitmap = BitmapUtils.scaleToWidth(bitmap, MAX_IMAGE_DIMENSION);
            }
        }
        return bitmap;
    }


    /**
     * Decodes with a sample size equal to the shorter side divided by 1920 (integer division).
     * BitmapFactory rounds the sample size down to a power of two. An 8000x6000 file gives
     * 6000/1920 = 3, used as 2, so it decodes at 4000x3000 and scaleBitmap then shrinks it. A
     * 4032x3024 file gives 1 and decodes at full size. Returns null if the file cannot be decoded.
     */
    public Bitmap decodeSampledBitmap(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = 1;
        if (options.outHeight < options.outWidth) {
            if (options.outHeight > MAX_IMAGE_DIMENSION) {
                sampleSize = options.outHeight / MAX_IMAGE_DIMENSION;
            }
        } else {
            if (options.outWidth > MAX_IMAGE_DIMENSION) {
                sampleSize = options.outWidth / MAX_IMAGE_DIMENSION;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap b = BitmapFactory.decodeFile(imagePath, options);
        return b;
    }

    /**
     * Passes only the first progress value to the listener, and nothing once the task is
     * cancelled.
     */
    protected void onProgressUpdate(String... values) {
        if (isCancelled()) {
            return;
        }
        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
    }


    /**
     * result is null for every early exit of doInBackground; the listener is dropped afterwards so
     * it is not called again.
     */
    @Override
    protected void onPostExecute(TData<String> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        listener = null;
    }

    /**
     * Must be called before execute for onPreExecute to reach the listener.
     */
    @Override
    public void setListener(AsyncTaskCallback listener) {
        this.listener = listener;
    }
}

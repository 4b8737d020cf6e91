/*
 * Runs one background pass that reconciles the signed-in account's notes with the server and
 * reports the outcome through EventBus sticky events. onPreExecute posts a start event, then
 * doInBackground checks network and login. syncRemoteNotes then pages through the server's note
 * versions changed since the stored update time, pushes each note from the local list through
 * pushNote (which first uploads the images its content refers to), and downloads the missing notes
 * in batches of ten cids. Every step ANDs its outcome into the shared syncSuccess field. Only a
 * run that keeps it true saves the new update time and hands notebooks to NotebookUploader, and
 * onPostExecute turns the "true"/"false" string into a SyncResultEvent.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.manager.UploadStatusManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NotebookDao;
import com.elnoren.mobile.note.event.NoteSavedEvent;
import com.elnoren.mobile.note.event.NoteStatusEvent;
import com.elnoren.mobile.note.event.SyncResultEvent;
import com.elnoren.mobile.note.event.SyncStartEvent;
import com.elnoren.mobile.note.task.EditorDataConverter;
import com.elnoren.mobile.note.task.NotebookUploader;
import com.elnoren.mobile.note.ui.NoteUiConstants;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.upload.entity.MultipartEntity2;
import com.elnoren.study.account.AccountManager;
import com.elnoren.video.util.Logger;
import com.fanzhou.cache.CachePathUtil;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.BitmapUtils;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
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
 * 处理同步的问题
 */
public class NoteSyncTask extends AsyncTask<String, Void, String> {
    /**
     * Upper bound for the shorter side of a recompressed upload image: decodeSampledBitmap derives
     * its sample size from it and scaleBitmap shrinks that side down to it.
     */
    private static final int MAX_PICTURE_SIZE = 1920;
    /**
     * Preference key prefix; the account puid is appended so each account keeps its own last-sync
     * timestamp.
     */
    private static final String LAST_UPDATE_TIME_KEY = "note_last_update_time";
    /**
     * Number of cids joined into one fetch request by fetchNotesByCids; also passed as a page-size
     * argument to ApiUrls.getNotesUrl.
     */
    private static final int PAGE_SIZE = 10;

    public static final String TYPE_COMMIT_NOTE = "type_commit_note";
    public static final String TYPE_COMMIT_NOTEBOOK = "type_commit_notebook";
    public static boolean syncing = false;

    private Context context;
    private NoteDao noteDao;
    private NotebookDao notebookDao;
    private NoteImageDao imageDao;
    /**
     * Server timestamp the version query starts from. It is read from preferences at the start of
     * syncRemoteNotes, replaced with the server's value after the last page, and written back only
     * when the whole run succeeds.
     */
    private long lastUpdateTime;

    /**
     * Overall outcome shared by the sync steps. It starts true, and each step only ANDs in its
     * result or sets it false, so one failure anywhere makes the run report "false".
     */
    private boolean syncSuccess = true;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the task; pushNote uses it to start voice and video uploads on that thread rather
     * than on the background thread.
     */
    private Handler handler = new Handler();

    /**
     * Stores the context and obtains the note, notebook and image DAO singletons used by every
     * later step.
     */
    public NoteSyncTask(Context context) {
        this.context = context;
        noteDao = NoteDao.getInstance(context);
        imageDao = NoteImageDao.getInstance(context);
        notebookDao = NotebookDao.getInstance(context);
    }

    /**
     * Runs on the UI thread before the background work; the sticky start event lets late
     * subscribers see that a sync is in progress until showResult removes it.
     */
    @Override
    protected void onPreExecute() {
        EventBus.getDefault().postSticky(new SyncStartEvent(System.currentTimeMillis()));
    }

    @Override
    protected String doInBackground(String... params) {
        // Locks on the Context object, so tasks created with the same Context run their syncs one
        // after another; the execute parameters are ignored.
        synchronized (context) {
            return syncNotes();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    /**
     * Logs the raw result, then posts a sticky SyncResultEvent whose success flag is true only for
     * the exact string "true", so null counts as failure. The sticky start event is removed only
     * after the result is posted.
     */
    protected void showResult(String result) {
        if (StringUtils3.isEmpty(result)) {
            Logger.log("NoteSyncTask", "结果异常");
        } else {
            Logger.log("NoteSyncTask", result);
        }
        EventBus.getDefault().postSticky(new SyncResultEvent(null, System.currentTimeMillis(), TextUtils.equals("true", result)));
        EventBus.getDefault().removeStickyEvent(SyncStartEvent.class);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Fails fast with "false" when there is no network or when the account uid is empty or
     * "guest"; otherwise the string mirrors the boolean from syncRemoteNotes.
     */
    private String syncNotes() {
        if (!Http.isNetworkAvailable(context)) {
            return "false";
        }
        String puid = AccountManager.getInstance().getAccount().getUid();
        if (TextUtils.isEmpty(puid) || "guest".equals(puid)) {
            return "false";
        }
        if (!syncRemoteNotes()) {
            return "false";
        }
        return "true";
    }

    /**
     * Checked again on every loop iteration during the sync, so signing out mid-run stops further
     * requests; it applies the same empty/"guest" uid test as syncNotes.
     */
    private boolean isLoggedIn() {
        String puid = AccountManager.getInstance().getAccount().getUid();
        return !(TextUtils.isEmpty(puid) || "guest".equals(puid));
    }

    /**
     * 搜集需要需要更新的笔记cid
     *
     * @param localNotes   本地笔记
     * @return 返回需要更新到本地的笔记cid列表
     */
    private List<String> collectCidsToFetch(List<NoteVersion> noteVersions, List<Note> localNotes) {
        // Mutates noteVersions while scanning it. An entry whose cid is in localNotes is dropped
        // and not fetched. A remote entry marked deleted == 1 is dropped and its local row, if
        // any, is deleted. Every other cid is queued. Each removal steps the index back so the
        // element that shifted into the same slot is not skipped. Example: with [A, B] and A
        // local, A is removed, j goes 0 to -1 to 0, and B is checked at index 0.
        List<String> cidsToFetch = new ArrayList<>();
        for (int j = 0; j < noteVersions.size(); j++) {
            boolean dirty = false;
            NoteVersion version = noteVersions.get(j);
            for (Note note : localNotes) {
                if (TextUtils.equals(version.getNoteCid(), note.getCid())) {
                    noteVersions.remove(version);
                    j--;
                    dirty = true;
                    break;
                }
            }
            if (!dirty) {
                if (version.getDeleted() == 1) {
                    noteVersions.remove(version);
                    j--;
                    Note n = noteDao.getNote(version.getNoteCid());
                    if (n != null) {
                        noteDao.deleteNote(n);
                    }
                } else {
                    cidsToFetch.add(version.getNoteCid());
                }
            }
        }
        // Queued cids already stored in the database are dropped when the stored version is not
        // older. Example: remote 3 against stored 3 is dropped, while remote 4 against stored 3
        // stays queued. By now noteVersions holds only queued entries, so both lists shrink
        // together.
        List<Note> notesPulledFromDb = noteDao.getNotesByCids(cidsToFetch);
        if (!notesPulledFromDb.isEmpty()) {
            // 删除已经在本地数据库存在的并且已经是最新版本的笔记的cid
            for (int i = 0; i < noteVersions.size(); i++) {
                NoteVersion t = noteVersions.get(i);
                for (Note note : notesPulledFromDb) {
                    if (TextUtils.equals(t.getNoteCid(), note.getCid())) {
                        if (t.getVersion() <= note.getVersion()) {
                            noteVersions.remove(t);
                            cidsToFetch.remove(t.getNoteCid());
                            i--;
                        }
                        break;
                    }
                }
            }
        }
        return cidsToFetch;
    }

    /**
     * Stores a note received from the server and records its images in the image cache table; a
     * null note is ignored.
     */
    private void saveRemoteNote(Note note) {
        if (note == null) {
            return;
        }
        noteDao.saveNote(note);
        cacheNoteImages(note);
    }

    /**
     * 保存新笔记到本地数据库
     */
    private boolean uploadNotes(List<Note> notes) {
        // Writes notes received from the server into the local database through insertNotes and
        // sends nothing over the network; a null or empty list counts as success.
        if (notes == null || notes.isEmpty()) {
            return true;
        }
        return noteDao.insertNotes(notes);
    }

    /**
     * 同步笔记
     *
     * @return <code>true</code>表示笔记同步成功、<code>false</code>表示笔记同步失败
     */
    private boolean syncRemoteNotes() {
        // Three phases run in fixed order: read remote version pages, push each note from the
        // local list, then fetch the collected cids. Only the persisted timestamp and the notebook
        // step depend on syncSuccess; the push and fetch phases run even after a failed version
        // read.
        String url;
        String response;
        String result;
        JSONObject jsonObject;
        // page starts at 0 and totalPages at 1, so at least one version request is made. page is
        // incremented before each request, and a failed page keeps the previous totalPages, so a
        // failure on page 1 ends the loop after that single request.
        int page = 0;
        // Each version request asks for up to 500 entries.
        int size = 500;
        int totalPages = 1;
        List<NoteVersion> dataList;
        TNoteListData noteVersionListData;
        // Loaded once; collectCidsToFetch and the push loop both use this same list.
        List<Note> localNotes = noteDao.getNotes();
        List<String> cids = new ArrayList<>();
        // The timestamp is keyed by the account puid, while the login checks test the uid.
        lastUpdateTime = (Long) PreferenceUtil.get(context, LAST_UPDATE_TIME_KEY + AccountManager.getInstance().getAccount().getPuid(), 0L);
        boolean getSuccess = true;
        while (totalPages > page) {
            if (!isLoggedIn()) {
                getSuccess = false;
                break;
            }
            page++;
            url = ApiUrls.getNoteVersionsUrl(context, lastUpdateTime + "", page + "", size + "");
            try {
                response = Http.get(url);
                if (TextUtils.isEmpty(response)) {
                    getSuccess = false;
                    continue;
                }
                jsonObject = new JSONObject(response);
                // A missing or zero "result" marks the read as failed, but the loop moves on to
                // the next page rather than stopping.
                int result_ = jsonObject.optInt("result", 0);
                if (result_ == 0) {
                    getSuccess = false;
                    continue;
                }
                result = jsonObject.optString("data");
                // Builds the generic type TNoteListData<NoteVersion> so JsonHelper can produce a
                // typed version list from the "data" string.
                ParameterizedType dtype = newParameterizedType(TNoteListData.class, NoteVersion.class);
                noteVersionListData = (TNoteListData) JsonHelper.getInstance().fromJson(result, dtype);
                if (noteVersionListData == null) {
                    getSuccess = false;
                    continue;
                }
                dataList = noteVersionListData.getList();
                if (dataList != null) {
                    List<String> notesToFetch = collectCidsToFetch(dataList, localNotes);
                    if (!notesToFetch.isEmpty()) {
                        cids.addAll(notesToFetch);
                    }
                }
                // The page count is taken from every successful response. Example: pageCount 3
                // leads to pages 1, 2 and 3, and only page 3 supplies the new lastUpdateTime. A
                // pageCount of 0 ends the loop after page 1 and leaves lastUpdateTime unchanged.
                totalPages = noteVersionListData.getPageCount();
                if (page == totalPages) {
                    lastUpdateTime = noteVersionListData.getLastUpdateTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
                getSuccess = false;
            }
        }
        syncSuccess = syncSuccess && getSuccess;
        // 更新在本地编辑过，还没有更新到远程的笔记
        for (Note note : localNotes) {
            if (!isLoggedIn()) {
                syncSuccess = false;
                break;
            }
            // pushNote does its own filtering of notes that need no upload, so every listed note
            // is passed in; each push that reaches the server ANDs its own result into
            // syncSuccess.
            pushNote(note);
        }
        // Runs even if the version read or some pushes failed; an empty list does nothing.
        fetchNotesByCids(cids);
        if (syncSuccess) {
            // 同步成功，更新最上次同步时间
            PreferenceUtil.put(context, LAST_UPDATE_TIME_KEY + AccountManager.getInstance().getAccount().getPuid(), lastUpdateTime);
            // Each notebook returned for argument 1 gets canSync set to 0 and is saved before
            // NotebookUploader.upload starts; when none are returned the uploader is not called.
            List<NoteBook> notebooks = notebookDao.getNotebooks(1);
            if (notebooks != null && !notebooks.isEmpty()) {
                for (NoteBook nb : notebooks) {
                    nb.setCanSync(0);
                    notebookDao.updateNotebook(nb);
                }
                NotebookUploader.getInstance(context).upload();
            }
        }
        return syncSuccess;
    }

    private void fetchNotesByCids(List<String> cids) {
        // Splits the cids into comma-joined batches of PAGE_SIZE, and each batch string keeps a
        // trailing comma. Example: 23 cids give totalPages 3, covering indexes 0–9, 10–19 and
        // 20–22, with the last offset clamped from 30 to 23.
        if (cids == null || cids.isEmpty()) {
            return;
        }
        List<String> cidsPerPage = new ArrayList<>();
        int len = cids.size();
        int totalPages = (len % PAGE_SIZE == 0) ? len / PAGE_SIZE : (len / PAGE_SIZE + 1);
        for (int i = 0; i < totalPages; i++) {
            StringBuilder sb = new StringBuilder();
            int offset = (i + 1) * PAGE_SIZE;
            if (offset > len) {
                offset = len;
            }

            for (int j = i * PAGE_SIZE; j < offset; j++) {
                sb.append(cids.get(j));
                sb.append(",");
            }
            if (sb.length() > 0) {
                cidsPerPage.add(sb.toString());
            }
        }

        // 分页获取笔记信息
        for (String c : cidsPerPage) {
            // A sign-out stops the remaining batches and marks the run failed; batches already
            // stored stay in the database.
            if (!isLoggedIn()) {
                syncSuccess = false;
                break;
            }
            fetchNoteBatch(c);
        }
    }

    private void fetchNoteBatch(String noteCids) {
        // 获取笔记分页信息
        String url;
        String response;
        String result;
        JSONObject jsonObject;
        boolean getSuccess = true;
        // The page arguments here are fixed; the cids themselves travel in the noteCids form field
        // of the POST body.
        url = ApiUrls.getNotesUrl(context, "", "", 1, PAGE_SIZE, 1000);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("noteCids", noteCids));
        response = Http.post(url, nameValuePairs);
        // An empty response, a zero "result" or an unparsable list each fail the run and return
        // immediately.
        if (TextUtils.isEmpty(response)) {
            getSuccess = false;
            syncSuccess = false;
            return;
        }
        try {
            jsonObject = new JSONObject(response);
            int result_ = jsonObject.optInt("result", 0);
            if (result_ == 0) {
                getSuccess = false;
                syncSuccess = false;
                return;
            }
            result = jsonObject.optString("data");
            ParameterizedType dtype = newParameterizedType(TListData.class, Note.class);
            // Unchecked cast; the runtime type comes from the TListData<Note> ParameterizedType
            // built just above.
            TListData<Note> listData = (TListData<Note>) JsonHelper.getInstance().fromJson(result, dtype);
            if (listData == null) {
                getSuccess = false;
                syncSuccess = false;
                return;
            }
            // This batch succeeds only if the database insert succeeds, and a JSONException also
            // counts as failure; either outcome is ANDed into syncSuccess below.
            getSuccess = uploadNotes(listData.getList());
        } catch (JSONException e) {
            e.printStackTrace();
            getSuccess = false;
        }
        syncSuccess = getSuccess && syncSuccess;
    }

    private void pushNote(Note note) {
        if (note == null) {
            return;
        }
        // Notes with edit status 0 or 5, the UNSYNCED_NOTE_CID placeholder and guest accounts
        // return without any request and without touching syncSuccess. A status of 2 sends only
        // puid, cid and delete=1; any other status sends the full note.
        int editStatus = note.getEditStatus();
        if (editStatus == 5) {
            return;
        }
        if (editStatus == 0) {
            return;
        }
        String oldCid = note.getCid();
        if (TextUtils.equals(oldCid, NoteUiConstants.UNSYNCED_NOTE_CID)) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            // 游客笔记不上传
            return;
        }
        // A cid whose length is not 36, the length of a UUID string, is replaced: the old row is
        // deleted, a random UUID is assigned and the note is saved again. A non-empty relationId
        // is cleared and saved in the same step. Example: cid "abc" is re-keyed to a new UUID, but
        // onUploadStart still receives "abc".
        if (!TextUtils.isEmpty(note.getRelationId()) || oldCid.length() != 36) {
            note.setRelationId("");
            if (oldCid.length() != 36) {
                noteDao.deleteNote(note);
                note.setCid(UUID.randomUUID().toString());
            }
            noteDao.saveNote(note);
        }
        String newCid = note.getCid();
        // Upload tracking starts under the old cid, while status events use the new one: status 0
        // here, 2 on a failure, 1 after a successful response.
        UploadStatusManager.getInstance().onUploadStart(oldCid);
        EventBus.getDefault().post(new NoteStatusEvent(newCid, 0));
        boolean isUploadAtt = false;

        // When the note has editor data it is replaced by the converter's result. A null result
        // posts status 2, reports an upload failure and returns before any request.
        if (note.getEditorData() != null) {
            // 笔记节点转换
            note = EditorDataConverter.getInstance(context).convert(note);
            if (note == null) {
                EventBus.getDefault().post(new NoteStatusEvent(newCid, 2));
                UploadStatusManager.getInstance().onUploadFail("");
                return;
            }
        }
        if (note.getAttachment() != null) {
            // 上传附件
            ArrayList<Attachment> attachments = note.getAttachment();
            // Voice (type 26) and video (type 29) attachments with a local file but no objectId2
            // are queued for upload on the handler's thread. Those already uploaded have their
            // local path cleared on the attachment object, and other types are skipped.
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 26) {
                    if (TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2()) && !TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                        final UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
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
                        isUploadAtt = true;
                    } else {
                        attachment.getAtt_voice().setLocal_Path(null);
                    }
                } else if (attachment.getAttachmentType() == 29) {
                    if (TextUtils.isEmpty(attachment.getAtt_video().getObjectId2()) && !TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                        final UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(note.getCid());
                        uploadAttachment.setFrom(ChatModes.FROM_NOTE);
                        uploadAttachment.setAttachmentType(29);

                        handler.post(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                VideoUploadManager.getInstance(context).upload(uploadAttachment);
                            }
                        });
                        isUploadAtt = true;
                    } else {
                        attachment.getAtt_video().setFile_path(null);
                    }
                } else {
                    continue;
                }
            }
        }
        // If any attachment upload was queued, the note itself is not sent in this run and the run
        // is marked failed, which also keeps the stored update time from advancing.
        if (isUploadAtt) {
            syncSuccess = false;
            return;
        }
        // Images are uploaded before the note is sent. The note is still sent if that upload
        // fails, with picture_uploaded recorded as 0.
        boolean uploadPicSuccess = uploadImages(note);
        note.setPicture_uploaded(uploadPicSuccess ? 1 : 0);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String noteBookId = note.getNotebookCid();
        String title = note.getTitle();
        String content = note.getContent();
        int top = note.getTop();

        // Parses the image references in the content text; they are used below to build files_url.
        ContentItems items = new ContentItems(context);
        items.setContentText(note.getContent());
        List<NoteImage> images = items.getNoteImages();
        // Each push uses its own client with an 18 s connect timeout and a 30 s read timeout; the
        // finally block shuts its connection manager down.
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 18000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        HttpProtocolParams.setUserAgent(params, Http.USER_AGENT);
        HttpContext localContext = new BasicHttpContext();
        String url = ApiUrls.getNoteUploadUrl();
        MultipartEntity2 entity = new MultipartEntity2(new MultipartEntity2.ProgressListener() {

            @Override
            public void onProgress(long num) {

            }
        });
        // Short scalar fields go into the URL query string through buildQuery. Free text (title,
        // content, editor describe and content, attachments, tag, files_url) goes into UTF-8
        // multipart parts.
        List<String> paramsKey = new ArrayList<>();
        List<Object> paramsValue = new ArrayList<>();
        if (!StringUtils3.isEmpty(puid)) {
            paramsKey.add("puid");
            paramsValue.add(puid);
        }
        // The server receives newCid, the same cid the local row and the status events use.
        if (!StringUtils3.isEmpty(newCid)) {
            paramsKey.add("cid");
            paramsValue.add(newCid);
        }
        if (editStatus != 2) {
            paramsKey.add("version");
            paramsValue.add(note.getVersion() + "");
            // An empty notebook cid is sent as "0".
            if (!StringUtils3.isEmpty(noteBookId)) {
                paramsKey.add("notebookCid");
                paramsValue.add(noteBookId);
            } else {
                paramsKey.add("notebookCid");
                paramsValue.add("0");
            }
            // For a non-deletion push every text part is added, with an empty string sent when the
            // value is missing.
            if (!StringUtils3.isEmpty(title)) {
                entity.addPart("title", toStringBody(title));
            } else {
                entity.addPart("title", toStringBody(""));
            }
            if (!StringUtils3.isEmpty(content)) {
                entity.addPart("content", toStringBody(content));
            } else {
                entity.addPart("content", toStringBody(""));
            }
            // RichText格式
            EditorData editorData = note.getEditorData();
            // describes and rtf_content are added only when the note, possibly replaced by the
            // converter, has editor data.
            if (editorData != null) {
                String describes = editorData.getDescribe();
                if (!TextUtils.isEmpty(describes)) {
                    entity.addPart("describes", toStringBody(describes));
                } else {
                    entity.addPart("describes", toStringBody(""));
                }
                String rtf_content = editorData.getContent();
                if (!TextUtils.isEmpty(rtf_content)) {
                    entity.addPart("rtf_content", toStringBody(rtf_content));
                } else {
                    entity.addPart("rtf_content", toStringBody(""));
                }
            }

            if (note.getAttachments() != null) {
                entity.addPart("attachment", toStringBody(note.getAttachments()));
            } else {
                entity.addPart("attachment", toStringBody(""));
            }
            paramsKey.add("top");
            paramsValue.add(top + "");
            paramsKey.add("sort");
            paramsValue.add(note.getSort() + "");
            paramsKey.add("isRtf");
            paramsValue.add(note.getIsRtf() + "");
            paramsKey.add("action");
            paramsValue.add(note.getAction() + "");
            if (!StringUtils3.isEmpty(note.getTag())) {
                entity.addPart("tag", toStringBody(note.getTag()));
            } else {
                entity.addPart("tag", toStringBody(""));
            }
        }
        // delete is always sent: "1" when the note's edit status is 2, otherwise "0".
        paramsKey.add("delete");
        paramsValue.add(note.getEditStatus() == 2 ? "1" : "0");
        url = url + ActivityUtils.buildQuery(paramsKey.toArray(new String[paramsKey.size()]),
                paramsValue.toArray(new Object[paramsValue.size()]));
        HttpPost post = new HttpPost(url);
        Http.setupRequest(post);

        HttpResponse httpResponse;
        CookieManager cookieManager;
        boolean uploadSuccess = false;
        try {
            // 修改头信息
            cookieManager = CookieManager.getInstance();
            String cookies = cookieManager.getCookie(url);
            post.addHeader("Cookie", cookies);
            cookies = cookieManager.getCookie(ApiUrls.getDomainUrl());
            if (editStatus != 2) {
                List<NoteImage> localImages = new ArrayList<NoteImage>();
                // files_url maps each image code to its server URL for images that already have
                // one. Example: c1 with URL u1 and c2 without a URL give {"c1":"u1"}. With no
                // images the part is an empty string.
                if (images != null && images.size() > 0) {
                    JSONObject jImages = new JSONObject();
                    for (NoteImage image : images) {
                        if (TextUtils.isEmpty(image.getImgUrl())) {
                            // 需要上传的图片
                            localImages.add(image);
                        } else {
                            // 已经上传的图片
                            jImages.put(image.getCode(), image.getImgUrl());
                        }
                    }
                    entity.addPart("files_url", toStringBody(jImages.toString()));
                } else {
                    entity.addPart("files_url", toStringBody(""));
                }
            }

            post.setEntity(entity);
            httpResponse = httpClient.execute(post, localContext);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only an HTTP 200 with a non-empty body is parsed. An empty body posts status 2,
            // reports a failure and returns before the final status event.
            if (statusCode == HttpStatus.SC_OK) {
                String json = EntityUtils.toString(httpResponse.getEntity());
                if (TextUtils.isEmpty(json)) {
                    syncSuccess = false;
                    EventBus.getDefault().post(new NoteStatusEvent(note.getCid(), 2));
                    UploadStatusManager.getInstance().onUploadFail("");
                    return;
                }
                JSONObject res = new JSONObject(json);
                boolean success = res.optInt("result", 0) == 1 ? true : false;
                // With "result" 1, an empty action means the server accepted this copy: the
                // returned version and update time are stored, action and isNormalSave reset to 0,
                // returned images recorded and the note saved. "update" saves the server's note
                // locally with this picture_uploaded flag, "delete" removes the local note, and
                // "check" removes it only when its notebook is missing locally. Any other action
                // saves nothing but still counts as success.
                if (success) {
                    JSONObject data = res.optJSONObject("data");
                    String action = data.optString("action");
                    if (TextUtils.isEmpty(action)) {
                        int nVersion = data.optInt("version");
                        long nTime = data.optLong("updateTime");
                        note.setVersion(nVersion);
                        note.setUpdateTime(nTime);
                        note.setAction(0);
                        note.setIsNormalSave(0);
                        // 保存笔记图片
                        JSONArray jImgs = data.optJSONArray("imgs");
                        saveImages(jImgs);
                        noteDao.saveNote(note);
                    } else if ("update".equals(action)) {
                        // save remote note
                        String remoteNoteJson = data.optString("note");
                        Note remoteNote = JsonHelper.getInstance().fromJson(remoteNoteJson, Note.class);
                        if (remoteNote != null && !TextUtils.isEmpty(remoteNote.getCid())) {
                            remoteNote.setPicture_uploaded(note.getPicture_uploaded());
                            saveRemoteNote(remoteNote);
                        }
                    } else if ("delete".equals(action)) {
                        noteDao.deleteNote(note);
                    } else if ("check".equals(action)) {
                        String nbcid = note.getNotebookCid();
                        boolean exist = notebookDao.isNotebookExists(nbcid);
                        if (!exist) {
                            noteDao.deleteNote(note);
                        }
                    }
                    uploadSuccess = true;
                    editStatus = 1;
                } else {
                    String errorMsg = res.optString("errorMsg");
                    editStatus = 2;
                }
                // 发送笔记保存的消息
                NoteSavedEvent savedEvent = new NoteSavedEvent();
                savedEvent.setCid(note.getCid());
                EventBus.getDefault().postSticky(savedEvent);
            } else {
                editStatus = 2;
            }
            if (statusCode != HttpStatus.SC_OK) {
                Logger.log(this.getClass().toString(), "url:" + url + " status:" + httpResponse.getStatusLine());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            editStatus = 2;
            post.abort();
        } catch (IOException e) {
            e.printStackTrace();
            editStatus = 2;
            post.abort();
        } catch (JSONException e) {
            e.printStackTrace();
            editStatus = 2;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        // Here editStatus is always 1 or 2 from the handling above, so subscribers get a final
        // success or failure status for the note's current cid.
        EventBus.getDefault().post(new NoteStatusEvent(note.getCid(), editStatus));
        if (editStatus == 1) {
            UploadStatusManager.getInstance().onUploadFinish(note.getCid());
        } else {
            UploadStatusManager.getInstance().onUploadFail("");
        }
        syncSuccess = (syncSuccess && uploadSuccess);
    }

    /**
     * Parses each server image entry and passes it to cacheImage, which records it in the image
     * table with its cache path; a null or empty array does nothing.
     */
    private void saveImages(JSONArray jImgs) {
        if (jImgs == null || jImgs.length() == 0) {
            return;
        }
        List<NoteImage> imgs = new ArrayList<>();
        for (int i = 0; i < jImgs.length(); i++) {
            JSONObject json = jImgs.optJSONObject(i);
            NoteImage image = JsonHelper.getInstance().fromJson(json.toString(), NoteImage.class);
            image = cacheImage(image);
            if (image != null) {
                imgs.add(image);
            }
        }
    }

    /**
     * 上传笔记中的图片
     *
     * @return 笔记中所有的图片都已经成功上传到服务器，则返回<code>true</code>，否则返回<code>false</code>
     */
    private boolean uploadImages(Note note) {
        // Deletion pushes (edit status 2) and notes without images return true at once. Only
        // images without a server URL are uploaded, one request each, and those without a local
        // path are skipped without affecting the result. A failed image sets success to false, but
        // the loop continues with the rest.
        ContentItems items = new ContentItems(context);
        items.setContentText(note.getContent());
        List<NoteImage> images = items.getNoteImages();
        if (images.isEmpty()) {
            return true;
        }
        boolean success;
        String url;
        HttpResponse response;
        CookieManager cookieManager;
        if (note.getEditStatus() != 2) {
            success = true;
            List<NoteImage> localImages = new ArrayList<NoteImage>();
            if (images != null && images.size() > 0) {
                for (NoteImage image : images) {
                    if (TextUtils.isEmpty(image.getImgUrl())) {
                        // 需要上传的图片
                        localImages.add(image);
                    }
                }
            }
            if (localImages.isEmpty()) {
                return true;
            }
            while (localImages.size() > 0) {
                NoteImage ni = localImages.get(0);
                localImages.remove(0);
                String path = ni.getLocalPath();
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                HttpClient httpClient = new DefaultHttpClient();
                HttpParams params = httpClient.getParams();
                HttpConnectionParams.setConnectionTimeout(params, 18000);
                HttpConnectionParams.setSoTimeout(params, 30000);
                HttpProtocolParams.setUserAgent(params, Http.USER_AGENT);
                HttpContext localContext = new BasicHttpContext();
                String puid = AccountManager.getInstance().getAccount().getPuid();
                url = ApiUrls.getNoteImageUploadUrl();

                MultipartEntity2 entity = new MultipartEntity2(new MultipartEntity2.ProgressListener() {

                    @Override
                    public void onProgress(long num) {

                    }
                });
                List<String> paramsKey = new ArrayList<>();
                List<Object> paramsValue = new ArrayList<>();
                if (!StringUtils3.isEmpty(puid)) {
                    paramsKey.add("puid");
                    paramsValue.add(puid);
                }
                url = url + ActivityUtils.buildQuery(paramsKey.toArray(new String[paramsKey.size()]),
                        paramsValue.toArray(new Object[paramsValue.size()]));
                HttpPost post = new HttpPost(url);
                Http.setupRequest(post);
                try {
                    cookieManager = CookieManager.getInstance();
                    String cookies = cookieManager.getCookie(url);
                    post.addHeader("Cookie", cookies);
                    File file = new File(ni.getLocalPath());
                    ContentBody body = null;
                    // Files over 200 KB (204,800 bytes) not flagged for original upload are
                    // recompressed. Example: a 500 KB photo goes through compressImage, while a
                    // 150 KB one is sent unchanged as image/jpeg named by its code. A null body
                    // from compression counts as a failure.
                    if (!ni.isUploadOriginal() && file.length() > 200 * 1024) {
                        body = compressImage(ni.getCode(), ni.getLocalPath());
                    } else {
                        body = new FileBody(new File(ni.getLocalPath()), ni.getCode(), "image/jpeg", null);
                    }
                    if (body != null) {
                        entity.addPart("files", body);
                        post.setEntity(entity);
                        response = httpClient.execute(post, localContext);
                        int statusCode = response.getStatusLine().getStatusCode();
                        if (statusCode == HttpStatus.SC_OK) {
                            String json = EntityUtils.toString(response.getEntity());
                            // continue still runs the finally block, so the client is shut down
                            // before the next image.
                            if (TextUtils.isEmpty(json)) {
                                success = false;
                                continue;
                            }
                            JSONObject res = new JSONObject(json);
                            boolean ret = res.optInt("result", 0) == 1 ? true : false;
                            if (ret) {
                                // The returned image entries are recorded through saveImages,
                                // which stores them in the image table with their cache path.
                                JSONArray jData = res.optJSONArray("data");
                                saveImages(jData);
                            } else {
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                        if (statusCode != HttpStatus.SC_OK) {
                            Logger.log(this.getClass().toString(), "url:" + url + " status:" + response.getStatusLine());
                        }
                    } else {
                        success = false;
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    success = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    success = false;
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        } else {
            success = true;
        }
        return success;
    }

    /**
     * Returns a minimal ParameterizedType that reports the given raw class and type arguments with
     * no owner type, so JsonHelper can deserialize generic wrappers such as TListData<Note>.
     */
    static ParameterizedType newParameterizedType(final Class rawClass,
                                                  final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawClass;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    public void cacheNoteImages(Note note) {
        // Records every image listed on a note through cacheImage; a null note or image list is
        // ignored.
        if (note == null) return;
        List<NoteImage> images = note.getImgs();
        if (images == null) return;
        for (NoteImage i : images) {
            cacheImage(i);
        }
    }

    /**
     * 缓存笔记图片到本地，
     *
     * @return 需要下载原图，返回下载实体<code>NoteImage</code>，不需要则返回<code>null</code>
     */
    private NoteImage cacheImage(NoteImage ni) {
        // Images without a code are ignored. For a known code, a changed URL is saved with the
        // previously stored local path, while an unchanged one reuses the stored record; either
        // way, null is returned when that path names an existing file. Otherwise the local path is
        // set to the cache path derived from the URL and saved, and the image is returned only
        // when that file does not exist yet.
        if (ni == null || TextUtils.isEmpty(ni.getCode())) return null;
        NoteImage image = imageDao.getNoteImage(ni.getCode());
        if (image != null) {
            if (!TextUtils.equals(ni.getImgUrl(), image.getImgUrl())) {
                // 需要下载一次刷新,并更新本地数据库
                ni.setLocalPath(image.getLocalPath());
                imageDao.saveNoteImage(ni);
            } else {
                ni = image;
            }
            String local = ni.getLocalPath();
            if (TextUtils.isEmpty(local)) {
            } else {
                File file = new File(local);
                if (file.isFile()) {
                    return null;
                }
            }
        }
        String path = CachePathUtil.getImageCachePath(ni.getImgUrl());
        ni.setLocalPath(path);
        File file = new File(path);
        imageDao.saveNoteImage(ni);
        if (file.isFile()) {
            return null;
        } else {
            return ni;
        }
    }

    /**
     * Wraps text as a UTF-8 multipart part; if the constructor throws
     * UnsupportedEncodingException, null is returned.
     */
    private ContentBody toStringBody(String str) {
        StringBody body = null;
        try {
            body = new StringBody(str, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    private ContentBody compressImage(String fileName, String path) {
        // Decodes a downsampled bitmap, shrinks it to MAX_PICTURE_SIZE, rotates it upright from
        // the EXIF orientation and re-encodes it as JPEG in memory. An OutOfMemoryError while
        // decoding, or a null bitmap, makes it return null, which uploadImages treats as a failed
        // image.
        Bitmap bmp = null;
        try {
            bmp = decodeSampledBitmap(path);
        } catch (OutOfMemoryError e) {
            Logger.log("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        bmp = scaleBitmap(bmp);
        if (bmp == null) return null;
        int degree = readImageRotation(path);
        if (degree > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap tempBitmap = bmp;
            // Rotation creates a new bitmap, so the unrotated one is recycled right after.
            bmp = Bitmap.createBitmap(bmp, 0, 0,
                    bmp.getWidth(), bmp.getHeight(), matrix, true);
            tempBitmap.recycle();
        }
        ByteArrayOutputStream os = compressToStream(bmp);
        ContentBody body = new ByteArrayBody(os.toByteArray(), fileName);
        // The JPEG bytes are already in the body, so the bitmap is no longer needed.
        bmp.recycle();
        try {
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * 读取照片旋转角度
     *
     * @param path 照片路径
     * @return 角度
     */
    public static int readImageRotation(String path) {
        // Maps the EXIF orientation tag to 90, 180 or 270 degrees. A missing file, an unreadable
        // header or any other orientation value, mirrored ones included, yields 0.
        int degree = 0;
        try {
            File file = new File(path);
            if (!file.isFile() || !file.exists()) {
                return 0;
            }
            ExifInterface exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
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
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 根据路径，对图片进行抽样
     *
     * @return 返回采样后的图片
     */
    public Bitmap decodeSampledBitmap(String path) {
        // Decodes in two passes: the first reads only the dimensions, and the second uses a sample
        // size equal to the shorter side divided by MAX_PICTURE_SIZE, rounded down. Example:
        // 4000x3000 gives 3000/1920 = 1, so full size, while 6000x4000 gives 2. A square image is
        // measured by its width.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        if (height < width) {
            if (height > MAX_PICTURE_SIZE) {
                sampleSize = height / MAX_PICTURE_SIZE;
            }
        } else {
            if (width > MAX_PICTURE_SIZE) {
                sampleSize = width / MAX_PICTURE_SIZE;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        bmp = BitmapFactory.decodeFile(path, options);
        return bmp;
    }

    /**
     * 根据业务需求，缩小图片，根据长宽，如果长大于宽，而且长大于最大像素值，则按长进行缩小。反之，按宽进行缩小
     */
    private Bitmap scaleBitmap(Bitmap srcBmp) {
        // After sampling, the shorter side may still exceed the limit; that side is then passed to
        // BitmapUtils.scaleToHeight or scaleToWidth with MAX_PICTURE_SIZE. A bitmap already within
        // the limit is returned unchanged. Example: 3000x2000 is scaled on its height toward 1920.
        if (srcBmp == null) return null;
        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();
        Bitmap newBmp = srcBmp;
        if (height < width) {
            if (height > MAX_PICTURE_SIZE) {
                newBmp = BitmapUtils.scaleToHeight(srcBmp, MAX_PICTURE_SIZE);
            }
        } else {
            if (width > MAX_PICTURE_SIZE) {
                newBmp = BitmapUtils.scaleToWidth(srcBmp, MAX_PICTURE_SIZE);
            }
        }
        return newBmp;
    }

    private ByteArrayOutputStream compressToStream(Bitmap bmp) {
        // Encodes the bitmap as JPEG at quality 80 into an in-memory stream that the caller turns
        // into the upload body and then closes.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
        return os;
    }
}

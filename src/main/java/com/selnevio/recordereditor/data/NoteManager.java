/*
 * Acts as the data gateway for the note app. It keeps notes, upload tasks, audio tasks and audio
 * file items in the local database through DbManager, and wraps many HTTP endpoints whose JSON
 * replies are handed back through ResponseCallback or ProgressCallback. Many replies carry a
 * boolean statu flag that chooses between onSuccess and onError. Methods that take the user from
 * preferences read login_user_id from the same private SharedPreferences file on each call,
 * defaulting to empty text. Loading the note list merges server and local notes, writes the result
 * back through syncNotes and then starts crash log uploads, which chain uploadFile into
 * submitExceptionLog.
 */
package com.selnevio.recordereditor.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.DbManager;
import com.selnevio.core.xutils.HttpManager;
import com.selnevio.core.xutils.x;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.common.util.KeyValue;
import com.selnevio.core.xutils.db.sqlite.SqlInfo;
import com.selnevio.core.xutils.db.sqlite.WhereBuilder;
import com.selnevio.core.xutils.ex.DbException;
import com.selnevio.core.xutils.http.HttpMethod;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.files.AppStorage;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.callback.ProgressCallback;
import com.selnevio.recordereditor.callback.ResponseCallback;
import com.selnevio.recordereditor.entity.AudioTask;
import com.selnevio.recordereditor.entity.AudioTaskItem;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.UploadTask;
import com.selnevio.utils.DatabaseProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

public class NoteManager {
    private static String TAG = "DATAMANAGER";
    /**
     * Used for SharedPreferences, the connectivity service and string resources, so it must stay
     * valid for as long as the manager is used.
     */
    private Context context;
    /**
     * Built once in the constructor from the shared DAO config; several methods below build their
     * own local handle from the same config instead of using this field.
     */
    private DbManager dbManager;

    /**
     * Opens the database handle up front, so every later database method can run without a
     * separate setup call.
     */
    public NoteManager(Context context) {
        this.context = context;
        dbManager = x.getDb(DatabaseProvider.getInstance().getDaoConfig(context));
    }

    /**
     * Loads one page of notes for the logged-in user. With a network and isRefresh true, it posts
     * a compound search and merges the reply with local notes; otherwise it pages the local table.
     * currentPage and pageSize must be present as Integers, because the casts run before any work;
     * keys and searchkeyword are optional strings; isRefresh and isSearch default to false when
     * absent and must be Booleans when present.
     */
    public void loadNoteList(Map<String, Object> map, final ResponseCallback callback) {
        try {
            // With no logged-in user the id is empty text, and both branches then query for userId
            // equal to that empty text.
            SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
            final String userId = settings.getString("login_user_id", "");
            String personalName = settings.getString("login_user_personal_name", "");

            final int currentPage = (int) map.get("currentPage");
            final int pageSize = (int) map.get("pageSize");
            boolean isRefresh = map.containsKey("isRefresh") ? (boolean) map.get("isRefresh") : false;
            String keys = (String) map.get("keys");
            String searchKeyword = (String) map.get("searchkeyword");
            final boolean isSearch = map.containsKey("isSearch") ? (boolean) map.get("isSearch") : false;
            // A refresh without a network falls through to the local branch, so the caller still
            // gets a list instead of an error.
            if (isNetworkAvailable() && isRefresh == true) {
                RequestParams params = new RequestParams("http://notes.example/newnote/compoundsearch");
                params.addBodyParameter("type", "0");
                params.addBodyParameter("userid", userId);
                // index is the row offset of the requested page: page 2 with pageSize 20 sends
                // index 40, and limit carries the page size.
                params.addBodyParameter("index", (currentPage * pageSize) + "");
                // A null or empty filter is left out of the body rather than sent as an empty
                // value.
                if (!TextUtils.isEmpty(keys)) {
                    params.addBodyParameter("keys", keys);
                }
                if (!TextUtils.isEmpty(searchKeyword)) {
                    params.addBodyParameter("searchkeyword", searchKeyword);
                }
                params.addBodyParameter("limit", pageSize + "");
                HttpManager httpClient = x.http();
                httpClient.post(params, new Callback.CommonCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        String json = (String) o;
                        // A reply whose statu is false goes to onError with the server's msg; the
                        // boolean is unboxed from getBoolean, so the reply must contain statu.
                        JSONObject resultObject = JSONObject.parseObject(json);
                        boolean statu = resultObject.getBoolean("statu");
                        if (statu) {
                            JSONArray array = resultObject.getJSONArray("data");
                            // The data array is re-serialised and parsed into NoteInfo objects,
                            // and this list is then edited in place by set and add during the
                            // merge.
                            List<NoteInfo> list = JSONArray.parseArray(array.toJSONString(), NoteInfo.class);
                            Map<String, NoteInfo> noteMap = new HashMap<>();
                            // Local notes are merged only on the first page of a non-search
                            // refresh, so later pages and search results come straight from the
                            // server. The query keeps the user's notes whose statu is neither 2
                            // nor 5 and indexes them by noteId in noteMap.
                            if (currentPage == 0 && !isSearch) {
                                try {
                                    List<NoteInfo> localNotes = dbManager.selector(NoteInfo.class).
                                            where("userId", "=", userId).and("statu", "!=", "2").
                                            and("statu", "!=", "5").
                                            orderBy("updateTime", true).orderBy("createTime", true).findAll();
                                    if (localNotes != null && localNotes.size() > 0) {
                                        for (int i = 0; i < localNotes.size(); i++) {
                                            NoteInfo noteInfo = localNotes.get(i);
                                            noteMap.put(noteInfo.getNoteId(), noteInfo);
                                            //把本地笔记通过http上传
                                            String note = AppStorage.getFilePath(noteInfo.getNoteId(), "html");
                                            // Each collected local note's html file path goes to
                                            // uploadFile with no callback; after a successful
                                            // upload uploadFile goes on to submitExceptionLog with
                                            // the resulting download address.
                                            uploadFile(note, null);
                                        }
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Every remote note is first stamped with statu 2. When a local note
                            // with the same noteId was collected, the local object replaces the
                            // remote one in the list and its map entry is set to null to mark it
                            // as used.
                            for (int i = 0; i < list.size(); i++) {
                                NoteInfo noteInfo = list.get(i);
                                noteInfo.setStatu(2);
                                if (noteMap.containsKey(noteInfo.getNoteId())) {
                                    NoteInfo note = noteMap.get(noteInfo.getNoteId());
                                    list.set(i, note);
                                    noteMap.put(noteInfo.getNoteId(), null);
                                } else {
                                    // Because statu was set to 2 just above, the != 0 test holds
                                    // here, so any remote note that has an audio task row ends up
                                    // with statu 5.
                                    if (hasAudioTask(noteInfo.getNoteId())) {
                                        if (noteInfo.getStatu() != 0) {
                                            noteInfo.setStatu(5);
                                        }
                                    }
                                    list.set(i, noteInfo);
                                }
                            }
                            // Local notes that matched no remote note on this page still have
                            // non-null entries and are inserted at the front of the list, in
                            // HashMap iteration order. Example: local A and B, remote page B and C
                            // gives A, local B, C.
                            for (String key : noteMap.keySet()) {
                                NoteInfo noteInfo = noteMap.get(key);
                                if (noteInfo != null) {
                                    list.add(0, noteInfo);
                                }
                            }
                            // The caller receives the merged list before syncNotes writes it to
                            // the database, and search results are never written back.
                            callback.onSuccess(list);
                            if (!isSearch) {
                                syncNotes(list);
                            }
                        } else {
                            callback.onError(resultObject.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        // Transport failures reach the caller as the throwable's text.
                        callback.onError(throwable.toString());
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }
                });
            } else {
                // Offline or non-refresh loads page the local table with offset currentPage times
                // pageSize and limit pageSize; there is no statu filter here, so notes in every
                // state are returned.
                List<NoteInfo> localList = dbManager.selector(NoteInfo.class).where("userId", "=", userId).
                        orderBy("createTime", true).orderBy("updateTime", true).offset(currentPage * pageSize).limit(pageSize).orderBy("createTime", true).findAll();
                // The null test in the loop condition lets a null result skip the loop and reach
                // the callback as null.
                for (int i = 0; localList != null && i < localList.size(); i++) {
                    NoteInfo noteInfo = localList.get(i);
                    // Here statu comes from the database, so a note with statu 0 keeps it even
                    // when it has an audio task; any other statu becomes 5.
                    if (hasAudioTask(noteInfo.getNoteId())) {
                        if (noteInfo.getStatu() != 0) {
                            noteInfo.setStatu(5);
                        }
                        localList.set(i, noteInfo);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(localList);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e.toString());
            }
        }
        //开始上传崩溃日志
        uploadCrashLogs();
    }

    /**
     * Reports whether at least one AudioTask row exists for noteId; a null id and a database error
     * both give false.
     */
    private boolean hasAudioTask(String noteId) {
        if (noteId != null) {
            // A local handle built from the same DAO config is used here in place of the field.
            DbManager dbManager = x.getDb(DatabaseProvider.getInstance().getDaoConfig(context));
            try {
                AudioTask audioTask = dbManager.selector(AudioTask.class).where("noteId", "=", noteId).findFirst();
                return audioTask != null;
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Sets the synced flag on the object and inserts or replaces its row; a DbException is printed
     * and the caller is not told.
     */
    private void markSynced(NoteInfo noteInfo, String noteType) {
        try {
            noteInfo.setSynced(true);
            dbManager.saveOrUpdate(noteInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses save, not saveOrUpdate, so it only inserts; any DbException is printed and the caller
     * is not told.
     */
    public void saveNote(NoteInfo noteInfo) {
        try {
            dbManager.save(noteInfo);
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks the note up by the noteId of the given object only, so noteInfo must be non-null; null
     * comes back when no row matches or the query fails.
     */
    public NoteInfo queryNote(NoteInfo noteInfo) {
        NoteInfo info = null;
        try {
            info = dbManager.selector(NoteInfo.class).
                    where("noteId", "=", noteInfo.getNoteId()).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Writes the whole entity through update rather than saveOrUpdate; a DbException is printed
     * and dropped.
     */
    public void updateNote(NoteInfo noteInfo) {
        try {
            dbManager.update(noteInfo);
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stamps statu 2 and the synced flag together before upserting, the same pair of values that
     * fetchNoteFromServer gives notes read from the server.
     */
    private void markNoteSaved(NoteInfo noteInfo) {
        try {
            noteInfo.setStatu(2);
            noteInfo.setSynced(true);
            dbManager.saveOrUpdate(noteInfo);
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the merged list back note by note. A note with no stored row is always inserted with
     * synced set. A note with a stored row is written only when its statu is 2 or 5 and, when both
     * sides have an updateTime, only when the incoming time is strictly later.
     */
    private void syncNotes(List<NoteInfo> list) {
        SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = settings.getString("login_user_id", "");
        try {
            for (NoteInfo noteInfo : list) {
                NoteInfo note = dbManager.selector(NoteInfo.class).where("noteId", "=", noteInfo.getNoteId()).findFirst();
                if (note != null) {
                    if (note.getUpdateTime() != null && noteInfo.getUpdateTime() != null) {
                        // Both times are parsed with the same pattern and diff is in milliseconds:
                        // an incoming time one second later gives 1000 and is written, equal times
                        // give 0 and are skipped. Local notes that took the place of remote ones
                        // in loadNoteList carry their stored updateTime, so they compare equal and
                        // are left alone.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date localTime = format.parse(note.getUpdateTime());
                            Date remoteTime = format.parse(noteInfo.getUpdateTime());
                            long diff = remoteTime.getTime() - localTime.getTime();
                            if (diff > 0) {
                                // The synced flag is set before the statu test, so a newer note
                                // with another statu is flagged in memory but not written.
                                noteInfo.setSynced(true);
                                if (noteInfo.getStatu() == 2 || noteInfo.getStatu() == 5)
                                    dbManager.saveOrUpdate(noteInfo);
                            }
                        } catch (ParseException e) {
                            // A time that fails to parse skips only this note; the loop moves on.
                            e.printStackTrace();
                        }
                    } else if (noteInfo.getUpdateTime() != null) {
                        if (noteInfo.getStatu() == 2 || noteInfo.getStatu() == 5)
                            dbManager.saveOrUpdate(noteInfo);
                    }
                } else {
                    // A note seen for the first time is inserted whatever its statu.
                    noteInfo.setSynced(true);
                    dbManager.save(noteInfo);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies optional changes from the map to the stored note: recordFileUrl is merged into the
     * note's JSON content, and statu and noteType replace the stored values when their keys are
     * present. Nothing happens when no note has this noteId, and the callback is not called on any
     * path.
     */
    public void updateNoteRecord(Map<String,Object> map, ResponseCallback callback) {
        try {
            String fileUrl = (String) map.get("recordFileUrl");
            String noteId = (String) map.get("noteId");
            // -1 stands for "no statu given", so statu -1 cannot be written through this method.
            int statu = -1;
            if (map.containsKey("statu")) {
                statu = (int) map.get("statu");
            }
            String noteType = null;
            if (map.containsKey("noteType")) {
                noteType = (String) map.get("noteType");
            }
            NoteInfo noteInfo = dbManager.selector(NoteInfo.class).where("noteId", "=", noteId).findFirst();
            if (noteInfo != null) {
                String content = noteInfo.getContent();
                // The URL is merged only when both the stored content and fileUrl are non-empty;
                // the content must then be a JSON object, since it is parsed and re-serialised
                // with the new key.
                if (content != null && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(fileUrl)) {
                    JSONObject contentObject = JSONObject.parseObject(content);
                    contentObject.put("recordFileUrl", fileUrl);
                    noteInfo.setContent(contentObject.toJSONString());
                }
                if (statu != -1) {
                    noteInfo.setStatu(statu);
                }
                if (noteType != null) {
                    noteInfo.setNoteType(noteType);
                }
                dbManager.update(noteInfo);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes objectvalue and statu from info to its row, and content as well only when the content
     * JSON already holds a non-empty recordFileUrl. Example: content whose recordFileUrl is empty
     * writes two columns; content with a URL writes three. A null info does nothing.
     */
    public void updateNoteObject(NoteInfo info) {
        if (info != null) {
            try {
                String content = info.getContent();
                if (content != null && !TextUtils.isEmpty(content)) {
                    JSONObject contentObject = JSONObject.parseObject(content);
                    String recordFileUrl = contentObject.getString("recordFileUrl");
                    if (!TextUtils.isEmpty(recordFileUrl)) {
                        dbManager.update(info, "content", "objectvalue", "statu");
                    } else {
                        dbManager.update(info, "objectvalue", "statu");
                    }
                } else {
                    dbManager.update(info, "objectvalue", "statu");
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes only the content column, and skips a null or empty content so a stored content is
     * never cleared through this method.
     */
    public void updateNoteContent(NoteInfo info) {
        if (info != null) {
            try {
                String content = info.getContent();
                if (content != null && !TextUtils.isEmpty(content)) {
                    dbManager.update(info, "content");
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets statu on every row with this noteId, whatever its user; no matching row is not an
     * error.
     */
    public void setNoteStatu(String noteId, int statu) {
        try {
            dbManager.update(NoteInfo.class, WhereBuilder.b("noteId", "=", noteId), new KeyValue("statu", statu));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges recordFileUrl into the stored note's JSON content and writes back only the content
     * column. An empty URL, a missing note or empty content leave the row as it was.
     */
    public void updateRecordFileUrl(String noteId, String recordFileUrl) {
        if (!TextUtils.isEmpty(recordFileUrl)) {
            try {
                NoteInfo note = dbManager.selector(NoteInfo.class).where("noteId", "=", noteId).findFirst();
                if (note == null) {
                    return;
                }
                String content = note.getContent();
                if (content != null && !TextUtils.isEmpty(content)) {
                    JSONObject contentObject = JSONObject.parseObject(content);
                    contentObject.put("recordFileUrl", recordFileUrl);
                    note.setContent(contentObject.toJSONString());
                    dbManager.update(note, "content");
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when an active network exists and reports itself available; the server is not probed,
     * so requests can still fail and arrive at onError.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable() ? true : false;
    }

    /**
     * Returns the first note row with this id for any user, or null when none is found or the
     * query fails.
     */
    public NoteInfo getNoteById(String id) {
        try {
            return dbManager.selector(NoteInfo.class).where("noteId", "=", id).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves a note for display. The database is used for ids starting with voice_, when local
     * is true, or when there is no network. A stored non-voice note with empty content is fetched
     * from the server instead, a missing stored note reports data_empty, and an empty id reports
     * id_empty.
     */
    public void getNoteDetail(Map<String,Object> info, final ResponseCallback callback) {

        try {
            String noteId = (String) info.get("noteId");
            String noteType = (String) info.get("noteType");
            boolean local = info.containsKey("local") ? (boolean) info.get("local") : false;
            // Having no network forces the local branch, as if local had been passed as true.
            if (!isNetworkAvailable()) {
                local = true;
            }
            if (!TextUtils.isEmpty(noteId)) {
                // voice_ ids are answered from the database even with a network and local false,
                // and a voice note is returned even when its content is empty.
                if (noteId.startsWith("voice_") || local) {
                    NoteInfo note = dbManager.selector(NoteInfo.class).where("noteId", "=", noteId).findFirst();
                    if (note != null) {
                        if (!TextUtils.isEmpty(note.getContent()) || noteId.startsWith("voice_")) {
                            if (callback != null) {
                                callback.onSuccess(note);
                            }
                        } else {
                            fetchNoteFromServer(noteId, noteType, callback);
                        }
                    } else {
                        callback.onError(context.getString(R.string.data_empty));
                    }
                } else {
                    fetchNoteFromServer(noteId, noteType, callback);

                }
            } else {
                callback.onError(context.getString(R.string.id_empty));
            }
        } catch (DbException e) {
            // On a database error the exception is printed and the callback is not called.
            e.printStackTrace();
        }
    }

    /**
     * Finds the note of a class for a given user. Unlike getNoteDetail, a missing stored note is
     * fetched from the server instead of being reported as empty, and a stored note with empty
     * content is returned only for voice_ ids.
     */
    public void getClassNote(Map<String,Object> info, final ResponseCallback callback) {
        try {
            String classId = (String) info.get("classId");
            String userId = (String) info.get("userId");
            boolean local = info.containsKey("local") ? (boolean) info.get("local") : false;
            if (!isNetworkAvailable()) {
                local = true;
            }
            if (!TextUtils.isEmpty(classId)) {
                if (local == true) {
                    // The stored lookup matches both courseId and userId, and the userId here
                    // comes from the map rather than from preferences.
                    NoteInfo note = dbManager.selector(NoteInfo.class).where("courseId", "=", classId).
                            and("userId", "=", userId).findFirst();
                    if (note != null) {
                        if (!TextUtils.isEmpty(note.getContent()) || note.getNoteId().startsWith("voice_")) {
                            if (callback != null) {
                                callback.onSuccess(note);
                            }
                        } else {
                            fetchClassNote(classId, userId, callback);
                        }
                    } else {
                        fetchClassNote(classId, userId, callback);
                    }
                } else {
                    fetchClassNote(classId, userId, callback);
                }
            } else {
                callback.onError(context.getString(R.string.id_empty));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one note by id from the server. A successful reply is parsed into NoteInfo, forced
     * to statu 2 and synced, given the requested id, passed to the callback and then upserted
     * through markSynced; a statu of false sends the server's msg to onError.
     */
    private void fetchNoteFromServer(String id,
                                     final String noteType, final ResponseCallback callback) {

        RequestParams params = new RequestParams("http://notes.example/newnote/getnote?noteid=" + id);
        HttpManager httpClient = x.http();
        final String noteId = id;
        httpClient.get(params, new Callback.CommonCallback() {

            @Override
            public void onSuccess(Object object) {
                String json = (String) object;
                JSONObject resultObject = JSONObject.parseObject(json);
                boolean statu = resultObject.getBoolean("statu");
                if (statu) {
                    JSONObject jsonObject = resultObject.getJSONObject("data");
                    NoteInfo noteInfo = JSONObject.parseObject(jsonObject.toJSONString(), NoteInfo.class);
                    noteInfo.setStatu(2);
                    noteInfo.setSynced(true);
                    // The requested id overrides any noteId in the reply, so the stored row is
                    // keyed by the id the caller asked for.
                    noteInfo.setNoteId(noteId);
                    callback.onSuccess(noteInfo);
                    // Saving runs after the callback, so the caller and the database write share
                    // the same object.
                    markSynced(noteInfo, noteType);
                } else {
                    callback.onError(resultObject.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Fetches the class note for classid and userid. A successful reply gets statu 2 and synced
     * but is not stored; a reply with statu false is reported as onSuccess with null, so callers
     * must handle a null note.
     */
    public void fetchClassNote(String classId, String userId,
                               final ResponseCallback callback) {

        RequestParams params = new RequestParams("http://notes.example/newnote/getcdnote");
        params.addQueryStringParameter("classid", classId);
        params.addQueryStringParameter("userid", userId);
        HttpManager httpClient = x.http();
        httpClient.get(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                JSONObject resultObject = JSONObject.parseObject(json);
                boolean statu = resultObject.getBoolean("statu");
                if (statu) {
                    JSONObject jsonObject = resultObject.getJSONObject("data");
                    NoteInfo noteInfo = JSONObject.parseObject(jsonObject.toJSONString(), NoteInfo.class);
                    noteInfo.setStatu(2);
                    noteInfo.setSynced(true);
                    callback.onSuccess(noteInfo);
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Deletes the current user's row for noteId and returns true whenever the delete did not
     * throw, including when no row matched; only a DbException gives false.
     */
    public boolean deleteNote(String noteId) {
        SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = settings.getString("login_user_id", "");
        try {
            dbManager.delete(NoteInfo.class,
                    WhereBuilder.b("noteId", "=", noteId).and("userId", "=", userId));
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Moves a note from a temporary id to apiId: the row is loaded first, then deleted, then the
     * loaded object is stored again under apiId with statu 2. Loading before deleting is what
     * keeps the data across the delete. False means no such note for this user, or a failed delete
     * or save.
     */
    public boolean changeNoteId(String tempId, String apiId) {
        SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = settings.getString("login_user_id", "");
        try {
            NoteInfo note = dbManager.selector(NoteInfo.class).where("noteId", "=", tempId).and("userId", "=", userId).findFirst();
            if (note == null) {
                return false;
            }
            if (deleteNote(tempId)) {
                note.setNoteId(apiId);
                note.setStatu(2);
                dbManager.saveOrUpdate(note);
                return true;
            } else {
                return false;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes a note for the current user. voice_ notes are deleted only from the database and the
     * callback gets the deleted row count, or play_delete_failed when nothing matched. Other notes
     * are deleted locally first and then on the server, and the callback reflects only the
     * server's reply.
     */
    public void removeNote(final String noteId, final ResponseCallback callback) {

        if (!TextUtils.isEmpty(noteId)) {
            try {
                SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
                String userId = settings.getString("login_user_id", "");
                if (noteId.startsWith("voice_") == true) {
                    int temp = dbManager.delete(NoteInfo.class,
                            WhereBuilder.b("noteId", "=", noteId).and("userId", "=", userId));
                    if (temp > 0) {
                        callback.onSuccess(temp);
                    } else {
                        callback.onError(context.getString(R.string.play_delete_failed));
                    }
                } else {

                    // The local delete count is not checked here, so the server request is sent
                    // even when no local row existed.
                    int temp = dbManager.delete(NoteInfo.class,
                            WhereBuilder.b("noteId", "=", noteId).and("userId", "=", userId));
                    // userid and noteids travel in the query string of a DELETE request; a statu
                    // true reply is reported as 1.
                    RequestParams params = new RequestParams("http://notes.example/newnote/delrecordnotelist" + "?userid=" + userId + "&noteids=" + noteId);

                    HttpManager httpClient = x.http();
                    httpClient.request(HttpMethod.DELETE, params, new Callback.CommonCallback() {

                        @Override
                        public void onSuccess(Object o) {
                            String json = (String) o;
                            JSONObject resultObject = JSONObject.parseObject(json);
                            boolean statu = resultObject.getBoolean("statu");
                            if (statu) {
                                callback.onSuccess(1);
                            } else {
                                callback.onError(resultObject.getString("msg"));
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean isOnCallback) {
                            callback.onError(throwable.toString());
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {

                        }
                    });
                }
            } catch (DbException e) {
                // A database error is printed and the callback is not called.
                e.printStackTrace();
            }
        } else {
            // A null or empty id is reported as id_is_not_empty.
            callback.onError(context.getString(R.string.id_is_not_empty));
        }
    }

    /**
     * Records a file waiting to be uploaded for a note, identified by noteId plus objectId, with
     * statu 0 and the given order; saveOrUpdate is used, so a row with the same key is updated
     * rather than inserted twice.
     */
    public void addUploadTask(String noteId, String objectId, String source, boolean isAudio,
                              boolean isAudioPart, int order) {
        UploadTask uploadTask = new UploadTask();
        uploadTask.setItemId(objectId);
        uploadTask.setNoteId(noteId);
        uploadTask.setLocalFilePath(source);
        uploadTask.setStatu(0);
        uploadTask.setNoteAudioFlag(isAudio);
        uploadTask.setPartAudio(isAudioPart);
        uploadTask.setOrder(order);

        try {
            dbManager.saveOrUpdate(uploadTask);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets statu 1 on the task matched by noteId and itemId, the same pair that
     * updateUploadTaskStatu, deleteUploadTask and getUploadTask use.
     */
    public void resetUploadTask(String noteId, String objectId) {
        try {
            dbManager.update(UploadTask.class, WhereBuilder.b("noteId", "=", noteId).and("itemId", "=", objectId), new KeyValue("statu", 1));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the task's statu into the row matched by noteId and itemId; other changed fields
     * of task are not written. A null task does nothing.
     */
    public void updateUploadTaskStatu(UploadTask task) {
        if (task != null) {
            try {
                dbManager.update(UploadTask.class, WhereBuilder.b("noteId", "=", task.getNoteId()).and("itemId", "=", task.getItemId()), new KeyValue("statu", task.getStatu()));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes only the tasks added with isAudio true, leaving the note's other upload tasks in
     * place.
     */
    public void deleteAudioUploadTasks(String noteId) {
        try {
            dbManager.delete(UploadTask.class, WhereBuilder.b("noteId", "=", noteId).and("noteAudioFlag", "=", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteUploadTask(String noteId, String objectId) {
        try {
            dbManager.delete(UploadTask.class, WhereBuilder.b("noteId", "=", noteId).and("itemId", "=", objectId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every upload task of the note, audio or not.
     */
    public void deleteUploadTasks(String noteId) {
        try {
            dbManager.delete(UploadTask.class, WhereBuilder.b("noteId", "=", noteId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every upload task for the note, or null on a database error.
     */
    public List<UploadTask> getUploadTasks(String noteId) {
        try {
            return dbManager.selector(UploadTask.class).where("noteId", "=", noteId).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the note's upload tasks with exactly this statu, or null on a database error.
     */
    public List<UploadTask> getUploadTasksByStatu(String noteId, int statu) {
        try {
            return dbManager.selector(UploadTask.class).where("noteId", "=", noteId).and("statu", "=", statu).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the single task for noteId and objectId, or null when none exists or the query
     * fails.
     */
    public UploadTask getUploadTask(String noteId, String objectId) {
        try {
            return dbManager.selector(UploadTask.class).where("noteId", "=", noteId).and("itemId", "=", objectId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every audio task row of the note. A null id returns true without touching the
     * database; false comes only from a database error.
     */
    public boolean deleteAudioTask(String noteId) {
        if (noteId != null) {
            DbManager dbManager = x.getDb(DatabaseProvider.getInstance().getDaoConfig(context));
            try {
                dbManager.delete(AudioTask.class, WhereBuilder.b("noteId", "=", noteId));
                return true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Stores a new audio task with statu 0 and a creation time formatted as yyyy-MM-dd HH:mm:ss;
     * audioRemoteUrl goes into localFilePath and localFile into localPcmFilePath. The format is
     * fixed-width and zero-padded, so sorting createTime as text matches time order, which
     * getAudioTasks and getLatestAudioTask sort on. A null noteId stores nothing.
     */
    public void addAudioTask(String noteId, String audioId, String audioRemoteUrl, String localFile) {
        if (noteId != null) {
            DbManager dbManager = x.getDb(DatabaseProvider.getInstance().getDaoConfig(context));
            try {
                AudioTask audioTask = new AudioTask();
                audioTask.setAudioId(audioId);
                audioTask.setNoteId(noteId);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                audioTask.setCreateTime(format.format(new Date()));
                audioTask.setLocalFilePath(audioRemoteUrl);
                audioTask.setLocalPcmFilePath(localFile);
                audioTask.setStatu(0);
                dbManager.saveOrUpdate(audioTask);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets statu 1 on the audio task matching noteId and audioId. Returns true also when no task
     * matches; false comes only from a null noteId or a database error.
     */
    public boolean markAudioTaskReady(String noteId, String audioId) {
        if (noteId != null) {
            DbManager dbManager = x.getDb(DatabaseProvider.getInstance().getDaoConfig(context));
            try {
                AudioTask audioTask = dbManager.selector(AudioTask.class).where("noteId", "=", noteId).and("audioId", "=", audioId).findFirst();
                if (audioTask != null) {
                    audioTask.setStatu(1);
                    dbManager.saveOrUpdate(audioTask);
                }
            } catch (DbException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the note's audio tasks sorted on createTime, or null for a null noteId or a database
     * error.
     */
    public List<AudioTask> getAudioTasks(String noteId) {
        if (noteId != null) {
            DbManager dbManager = x.getDb(DatabaseProvider.getInstance().getDaoConfig(context));
            try {
                List<AudioTask> audioTask = dbManager.selector(AudioTask.class).where("noteId", "=", noteId).orderBy("createTime", false).findAll();
                return audioTask;
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Returns the first audio task of the note in createTime order, or null when none exists,
     * noteId is null or the query fails; only noteId takes part in the query.
     */
    public AudioTask getLatestAudioTask(String noteId, String lastAudioId) {
        if (noteId != null) {
            DbManager dbManager = x.getDb(DatabaseProvider.getInstance().getDaoConfig(context));
            try {
                AudioTask audioTask = dbManager.selector(AudioTask.class).where("noteId", "=", noteId).orderBy("createTime", false).findFirst();
                return audioTask;
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Lists the user's notes that have at least one audio task and a statu other than 0, by
     * joining the note table with the audio task table in raw SQL and copying each cursor column
     * into a new NoteInfo. A note with several audio tasks appears once per task, because the join
     * yields one row per note and task pair. An empty list, not null, comes back when nothing
     * matches or the query fails.
     */
    public List<NoteInfo> getVoiceNotes(String userId) {
        List<NoteInfo> noteList = new ArrayList<NoteInfo>();
        DbManager dbManager = x.getDb(DatabaseProvider.getInstance().getDaoConfig(context));
        try {
            SqlInfo sqlInfo = new SqlInfo();
            String sql = "select a.* from " + dbManager.getTable(NoteInfo.class).getName()
                    + " a, " + dbManager.getTable(AudioTask.class) + " b where a.noteId=b.noteId and  a.userId=? and a.statu!=0  order by a.updateTime desc,a.createTime desc";
            sqlInfo.setSql(sql);
            // the user id is bound as an argument rather than spliced into the SQL text
            sqlInfo.addBindArg(new KeyValue("userId", String.valueOf(userId)));
            Cursor cursor = dbManager.execQuery(sqlInfo);
            if (cursor != null) {
                // On an empty cursor getCount is 0, so the loop body never runs; the loop counts
                // rows instead of testing what moveToNext returns.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    NoteInfo note = new NoteInfo();
                    dbManager.getTable(NoteInfo.class).getColumnMap();

                    note.setNoteId(cursor.getString(cursor.getColumnIndex("noteId")));
                    note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    // The stored courseId column feeds setClassid.
                    note.setClassid(cursor.getString(cursor.getColumnIndex("courseId")));
                    note.setAbstractText(cursor.getString(cursor.getColumnIndex("abstractText")));
                    note.setCommentNum(cursor.getInt(cursor.getColumnIndex("commentNum")));
                    note.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    note.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
                    note.setFavoriteNum(cursor.getInt(cursor.getColumnIndex("favoriteNum")));
                    note.setForwardnum(cursor.getInt(cursor.getColumnIndex("forwardnum")));
                    note.setObjectvalue(cursor.getString(cursor.getColumnIndex("objectvalue")));
                    note.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    note.setPathId(cursor.getString(cursor.getColumnIndex("pathId")));
                    note.setReadnum(cursor.getInt(cursor.getColumnIndex("readnum")));
                    note.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
                    note.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    note.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                    note.setStatu(cursor.getInt(cursor.getColumnIndex("statu")));
                    // The synced flag is stored as an integer; only 1 reads as true, any other
                    // value as false.
                    int isSynced = cursor.getInt(cursor.getColumnIndex("issynced"));
                    note.setSynced(isSynced == 1 ? true : false);
                    note.setErrorCode(cursor.getInt(cursor.getColumnIndex("errorCode")));
                    note.setNoteType(cursor.getString(cursor.getColumnIndex("noteType")));

                    noteList.add(note);
                    cursor.moveToNext();
                }
                // Closed once every row has been copied.
                cursor.close();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return noteList;
    }

    /**
     * Returns the current user's most recent note that has an audio task, copying only the first
     * joined row. Unlike getVoiceNotes there is no statu filter here, and the courseId column is
     * not copied.
     */
    public NoteInfo getLatestNote() {
        DbManager dbManager = x.getDb(DatabaseProvider.getInstance().getDaoConfig(context));
        try {
            SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
            final String userId = settings.getString("login_user_id", "");

            SqlInfo sqlInfo = new SqlInfo();
            String sql = "select a.* from " + dbManager.getTable(NoteInfo.class).getName()
                    + " a, " + dbManager.getTable(AudioTask.class) + " b where a.noteId=b.noteId  and a.userId=? order by a.updateTime desc,a.createTime desc";
            sqlInfo.setSql(sql);
            // the user id is bound as an argument rather than spliced into the SQL text
            sqlInfo.addBindArg(new KeyValue("userId", String.valueOf(userId)));
            Cursor cursor = dbManager.execQuery(sqlInfo);
            if (cursor != null) {
                cursor.moveToFirst();
                // The cursor is closed before returning on both the found and the empty path.
                if (cursor.getCount() > 0) {
                    NoteInfo note = new NoteInfo();
                    dbManager.getTable(NoteInfo.class).getColumnMap();

                    note.setNoteId(cursor.getString(cursor.getColumnIndex("noteId")));
                    note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    note.setAbstractText(cursor.getString(cursor.getColumnIndex("abstractText")));
                    note.setCommentNum(cursor.getInt(cursor.getColumnIndex("commentNum")));
                    note.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    note.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
                    note.setFavoriteNum(cursor.getInt(cursor.getColumnIndex("favoriteNum")));
                    note.setForwardnum(cursor.getInt(cursor.getColumnIndex("forwardnum")));
                    note.setObjectvalue(cursor.getString(cursor.getColumnIndex("objectvalue")));
                    note.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    note.setPathId(cursor.getString(cursor.getColumnIndex("pathId")));
                    note.setReadnum(cursor.getInt(cursor.getColumnIndex("readnum")));
                    note.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
                    note.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    note.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                    note.setStatu(cursor.getInt(cursor.getColumnIndex("statu")));
                    int isSynced = cursor.getInt(cursor.getColumnIndex("issynced"));
                    note.setSynced(isSynced == 1 ? true : false);
                    note.setErrorCode(cursor.getInt(cursor.getColumnIndex("errorCode")));
                    note.setNoteType(cursor.getString(cursor.getColumnIndex("noteType")));
                    cursor.close();
                    return note;
                }
                cursor.close();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the same query and mapping as getLatestNote, but for the userId passed in instead of
     * the one in preferences; String.valueOf turns a null userId into the text null before it is
     * bound.
     */
    public NoteInfo getLatestNoteByUser(String userId) {
        DbManager dbManager = x.getDb(DatabaseProvider.getInstance().getDaoConfig(context));
        try {

            SqlInfo sqlInfo = new SqlInfo();
            String sql = "select a.* from " + dbManager.getTable(NoteInfo.class).getName()
                    + " a, " + dbManager.getTable(AudioTask.class) + " b where a.noteId=b.noteId and a.userId=? order by a.updateTime desc,a.createTime desc";
            sqlInfo.setSql(sql);
            // the user id is bound as an argument rather than spliced into the SQL text
            sqlInfo.addBindArg(new KeyValue("userId", String.valueOf(userId)));
            Cursor cursor = dbManager.execQuery(sqlInfo);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    NoteInfo note = new NoteInfo();
                    dbManager.getTable(NoteInfo.class).getColumnMap();

                    note.setNoteId(cursor.getString(cursor.getColumnIndex("noteId")));
                    note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    note.setAbstractText(cursor.getString(cursor.getColumnIndex("abstractText")));
                    note.setCommentNum(cursor.getInt(cursor.getColumnIndex("commentNum")));
                    note.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    note.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
                    note.setFavoriteNum(cursor.getInt(cursor.getColumnIndex("favoriteNum")));
                    note.setForwardnum(cursor.getInt(cursor.getColumnIndex("forwardnum")));
                    note.setObjectvalue(cursor.getString(cursor.getColumnIndex("objectvalue")));
                    note.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    note.setPathId(cursor.getString(cursor.getColumnIndex("pathId")));
                    note.setReadnum(cursor.getInt(cursor.getColumnIndex("readnum")));
                    note.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
                    note.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    note.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                    note.setStatu(cursor.getInt(cursor.getColumnIndex("statu")));
                    note.setSynced(cursor.getInt(cursor.getColumnIndex("issynced")) == 1 ? true : false);
                    note.setErrorCode(cursor.getInt(cursor.getColumnIndex("errorCode")));
                    note.setNoteType(cursor.getString(cursor.getColumnIndex("noteType")));
                    cursor.close();
                    return note;
                }
                cursor.close();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the sync code with the current user id and passes the reply's data object to
     * onSuccess; a transport error is reported with the get_info_error string rather than the
     * exception text.
     */
    public void getClassInfoBySyncCode(String syncCode, final ResponseCallback callback) {

        RequestParams params = new RequestParams("http://notes.example/logserver/getclassinfobysynccode");
        params.addBodyParameter("synccode", syncCode);

        SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = settings.getString("login_user_id", "");
        params.addBodyParameter("userid", userId);
        HttpManager httpClient = x.http();
        httpClient.post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                JSONObject object = JSONObject.parseObject(json);
                boolean statu = object.getBoolean("statu");
                if (statu) {
                    JSONObject jsonArray = object.getJSONObject("data");
                    callback.onSuccess(jsonArray);
                } else {
                    callback.onError(object.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(context.getString(R.string.get_info_error));
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Fetches the contents distributed under a sync code starting at offset; a statu of false is
     * reported as load_failure, and the server's msg is not passed on.
     */
    public void getDistributeContents(String syncCode, int offset,
                                      final ResponseCallback callback) {

        RequestParams params = new RequestParams("http://notes.example/logserver/getdistributecontents");
        params.addBodyParameter("synccode", syncCode);
        params.addBodyParameter("offset", offset + "");
        HttpManager httpClient = x.http();
        httpClient.post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                JSONObject resultObject = JSONObject.parseObject(json);
                boolean statu = resultObject.getBoolean("statu");
                if (statu) {
                    JSONObject jsonObject = resultObject.getJSONObject("data");
                    callback.onSuccess(jsonObject);
                } else {
                    callback.onError(context.getString(R.string.load_failure));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Asks the server to create a class sync code for the current user; the whole reply object,
     * not only its data, goes to onSuccess.
     */
    public void makeClassSyncCode(final ResponseCallback callback) {

        RequestParams params = new RequestParams("http://notes.example/logserver/makeclasssynccode");

        SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = settings.getString("login_user_id", "");
        params.addBodyParameter("userid", userId);
        HttpManager httpClient = x.http();
        httpClient.post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                JSONObject object = JSONObject.parseObject(json);
                boolean statu = object.getBoolean("statu");
                if (statu) {
                    callback.onSuccess(object);
                } else {
                    callback.onError(context.getString(R.string.new_class_failure));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Closes one sync class for the current user with closeall set to false, without reporting
     * back: the reply and any error are ignored.
     */
    public void closeSyncClass(String syncCode) {

        RequestParams params = new RequestParams("http://notes.example/logserver/closesyncclass");

        SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = settings.getString("login_user_id", "");
        params.addBodyParameter("userid", userId);
        params.addBodyParameter("synccode", syncCode);
        params.addBodyParameter("closeall", "false");
        HttpManager httpClient = x.http();
        httpClient.post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Publishes a question for a sync class: questionType is sent as subjecttype text, trueAnswer
     * as trueanswer and provideAnswers as subjectnum. Any non-null reply goes to onSuccess as
     * parsed JSON without a statu check; only a null body reports publishing_failure.
     */
    public void makeSubjectId(String syncCode, int questionType,
                              String trueAnswer, String provideAnswers, final ResponseCallback callback) {

        RequestParams params = new RequestParams("http://notes.example/logserver/makesubjectid");

        SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = settings.getString("login_user_id", "");
        params.addBodyParameter("userid", userId);
        params.addBodyParameter("synccode", syncCode);
        params.addBodyParameter("subjecttype", questionType + "");
        params.addBodyParameter("trueanswer", trueAnswer);
        params.addBodyParameter("subjectnum", provideAnswers);
        HttpManager httpClient = x.http();
        httpClient.post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                if (json != null) {
                    JSONObject object = JSONObject.parseObject(json);
                    callback.onSuccess(object);
                } else {
                    callback.onError(context.getString(R.string.publishing_failure));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Polls one of two endpoints chosen by logData. With logData 1 it reads SyncClassMessage
     * messages for key, using type as the limit: offset 10 and type 20 send offset 10 and limit
     * 20. Any other logData reads rolling screen data, with key sent as the sync code and the
     * current user id in the query string. The parsed reply goes to onSuccess unchecked.
     */
    public void pollRollingData(int logData, int offset, int type,
                                String key, final ResponseCallback callback) {
        String requestPath = logData == 1 ? "messageconsumer" : "getrollingscreendata";
        RequestParams params = new RequestParams("http://notes.example/logserver/" + requestPath);
        if (logData == 1) {
            params.addBodyParameter("topic", "SyncClassMessage");
            params.addBodyParameter("key", key);
            params.addBodyParameter("offset", offset + "");
            params.addBodyParameter("limit", type + "");
        } else {
            SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
            final String userId = settings.getString("login_user_id", "");
            params.addQueryStringParameter("userid", userId);
            params.addBodyParameter("synccode", key);
            params.addBodyParameter("offset", offset + "");
        }
        HttpManager httpClient = x.http();
        httpClient.get(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                if (json != null) {
                    JSONObject object = JSONObject.parseObject(json);
                    callback.onSuccess(object);
                } else {
                    callback.onError(context.getString(R.string.scroll_failure));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Passes the parsed reply for the sync code straight to onSuccess, so the caller has to read
     * statu and data itself.
     */
    public void checkSyncCodeExist(String syncCode, final ResponseCallback callback) {

        RequestParams params = new RequestParams("http://notes.example/logserver/issynccodeexist");
        params.addBodyParameter("synccode", syncCode);
        HttpManager httpClient = x.http();
        httpClient.post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                JSONObject object = JSONObject.parseObject(json);
                callback.onSuccess(object);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });

    }

    /**
     * Stops answering for a subject and sends the current time as epoch milliseconds in stoptime;
     * the parsed reply goes to onSuccess unchecked.
     */
    public void stopAnswer(String syncCode, String subjectId,
                           final ResponseCallback callback) {

        RequestParams params = new RequestParams("http://notes.example/logserver/stopanswer");

        SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = settings.getString("login_user_id", "");
        String personname = settings.getString("login_user_personal_name", "");
        params.addBodyParameter("synccode", syncCode);
        params.addBodyParameter("subjectid", subjectId);
        params.addBodyParameter("userid", userId);
        params.addBodyParameter("stoptime", new Date().getTime() + "");
        HttpManager httpClient = x.http();
        httpClient.post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                JSONObject object = JSONObject.parseObject(json);
                callback.onSuccess(object);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Publishes value under key on the SyncClassMessage topic, the topic that pollRollingData and
     * consumeMessages read from.
     */
    public void sendProductMessage(String key, String value,
                                   final ResponseCallback callback) {

        RequestParams params = new RequestParams("http://notes.example/logserver/productmessage");
        params.addBodyParameter("topic", "SyncClassMessage");
        params.addBodyParameter("key", key);
        params.addBodyParameter("value", value);
        HttpManager httpClient = x.http();
        httpClient.post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                JSONObject object = JSONObject.parseObject(json);
                callback.onSuccess(object);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Publishes a URL change on the given topic, keyed by the current user; the value is JSON text
     * holding scanUrl and newUrl, and the raw reply text goes to onSuccess.
     */
    public void reportUrlChange(String sendTopic, String scanUrl,
                                String newUrl, final ResponseCallback callback) {

        RequestParams params = new RequestParams("http://notes.example/logserver/productmessage");

        SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = settings.getString("login_user_id", "");

        params.addBodyParameter("topic", sendTopic);
        params.addBodyParameter("key", userId);
        // Built with org.json rather than the JSON library used for replies; only its text form is
        // sent, as the value field.
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("scanUrl", scanUrl);
            object.put("newUrl", newUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addBodyParameter("value", object.toString());
        Log.e("genalClient", params.toString());
        HttpManager httpClient = x.http();
        httpClient.post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                callback.onSuccess(json);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }


    /**
     * Publishes idSyncTime under the given userId on SyncClassMessage; the raw reply text goes to
     * onSuccess.
     */
    public void sendSyncMessage(String userId, String idSyncTime,
                                final ResponseCallback callback) {

        RequestParams params = new RequestParams("http://notes.example/logserver/productmessage");
        params.addBodyParameter("topic", "SyncClassMessage");
        params.addBodyParameter("key", userId);
        params.addBodyParameter("value", idSyncTime);
        Log.e("requ----", params.toString());
        HttpManager httpClient = x.http();
        httpClient.post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                callback.onSuccess(json);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Reads up to limit messages for userid from SyncClassMessage starting at offset, both passed
     * as text. The reply body is logged after the callback has run.
     */
    public void consumeMessages(String userid, String offset, String limit,
                                final ResponseCallback<JSONArray> callback) {

        RequestParams params = new RequestParams("http://notes.example/logserver/messageconsumer");
        params.addBodyParameter("topic", "SyncClassMessage");
        params.addBodyParameter("key", userid);
        params.addBodyParameter("offset", offset);
        params.addBodyParameter("limit", limit);
        HttpManager httpClient = x.http();
        httpClient.get(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                JSONObject object = JSONObject.parseObject(json);
                boolean statu = object.getBoolean("statu");
                if (statu) {
                    JSONArray jsonArray = object.getJSONArray("data");
                    // A statu of true without a data array still counts as an error and sends msg
                    // to onError.
                    if (jsonArray != null) {
                        callback.onSuccess(jsonArray);
                    } else {
                        callback.onError(object.getString("msg"));
                    }
                } else {
                    callback.onError(object.getString("msg"));
                }
                Log.e("downLoadKa", json);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Replaces the audio file list of a note: the existing items are deleted, then one
     * AudioTaskItem per path is saved with a fresh id, statu 0 and its list index as order, so
     * three paths get orders 0, 1 and 2. A null or empty list leaves the existing items untouched.
     * A failure part way keeps the items saved before it.
     */
    public void saveAudioFiles(List<String> files, String noteid) {
        if (files != null&&files.size()>0) {
            try {
                List<AudioTaskItem> audioTaskItems = dbManager.selector(AudioTaskItem.class).where("noteId", "=", noteid).findAll();
                // Deleting first makes the new list replace the old one instead of mixing the two
                // sets of orders.
                if (audioTaskItems!=null&&audioTaskItems.size()>0){
                    deleteAudioFiles(noteid);
                }
                for (int i = 0; i < files.size(); i++) {
                    AudioTaskItem item = new AudioTaskItem();
                    // A random UUID with its dashes removed gives each item a 32-character id.
                    item.setAudioId(UUID.randomUUID().toString().replaceAll("-", ""));
                    item.setNoteId(noteid);
                    item.setLocalFilePath(files.get(i));
                    item.setStatu(0);
                    item.setOrder(i);
                    dbManager.save(item);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets statu on the single item identified by audioId, the id saveAudioFiles generated.
     */
    public void updateAudioStatu(String audioId, int statu) {
        try {
            dbManager.update(AudioTaskItem.class, WhereBuilder.b("audioId", "=", audioId), new KeyValue("statu", statu));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the note's items sorted on the order column that saveAudioFiles fills from the list
     * index, or null on a database error.
     */
    public List<AudioTaskItem> getAudioFiles(String noteId) {
        try {
            List<AudioTaskItem> items = dbManager.selector(AudioTaskItem.class).where("noteId", "=", noteId).orderBy("order", false).findAll();
            return items;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes every audio file item of the note; saveAudioFiles calls this before saving a new
     * list.
     */
    public void deleteAudioFiles(String noteId) {
        try {
            dbManager.delete(AudioTaskItem.class, WhereBuilder.b("noteId", "=", noteId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current version with fixed platformtype and appname values and returns the data
     * array when statu is true.
     */
    public void getLatestVersionInfo(String currentVinfo, final ResponseCallback callback) {

        RequestParams params = new RequestParams("http://notes.example/newnote/getlatestvinfo");
        params.addQueryStringParameter("platformtype", "2");
        params.addQueryStringParameter("appname", "NoteWise");
        params.addQueryStringParameter("latestversion", currentVinfo);
        HttpManager httpClient = x.http();
        httpClient.request(HttpMethod.GET, params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                JSONObject object = JSONObject.parseObject(json);
                boolean statu = object.getBoolean("statu");
                if (statu) {
                    callback.onSuccess(object.getJSONArray("data"));
                } else {
                    callback.onError(object.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Lists log files through AppStorage.listFiles with the prefix crash- plus today's date as
     * yyyy-MM-dd and the suffix .log, and uploads each through uploadFile. A file is deleted only
     * when the whole chain, the upload and then submitExceptionLog, reports success; failures are
     * ignored, so the file stays for a later call.
     */
    private void uploadCrashLogs(){
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        long currentTime=System.currentTimeMillis();
        List<String> logFiles= AppStorage.listFiles("crash-"+format.format(new Date(currentTime)),".log");
        if (logFiles!=null&&logFiles.size()>0){
            for (int i=0;i<logFiles.size();i++){
                final String fileName=logFiles.get(i);
                uploadFile(logFiles.get(i), new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // Deleting only on success keeps a failed log available for the next
                        // attempt.
                        AppStorage.deleteFile(fileName);
                    }

                    @Override
                    public void onError(String errmsg) {
                    }
                });
            }
        }
    }

    /**
     * Works like uploadCrashLogs but reports to the caller: NULL when no file is listed, otherwise
     * one callback per file, Y after a file is uploaded and deleted, or the error text. Errors
     * also arrive through onSuccess, so the caller tells them apart by value.
     */
    public void sendCrashLogs(final ResponseCallback callback){
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        final long currentTime=System.currentTimeMillis();
        List<String> logFiles= AppStorage.listFiles("crash-"+format.format(new Date(currentTime)),".log");
        // With no files the caller gets the single value NULL and nothing is uploaded.
        if (logFiles.isEmpty()){
            callback.onSuccess("NULL");
            return ;
        }
        if (logFiles!=null&&logFiles.size()>0){
            for (int i=0;i<logFiles.size();i++){
                final String fileName=logFiles.get(i);
                uploadFile(logFiles.get(i), new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        AppStorage.deleteFile(fileName);
                        // Y is sent once per deleted file, so a caller with three files can
                        // receive up to three callbacks.
                        callback.onSuccess("Y");
                    }

                    @Override
                    public void onError(String errmsg) {
                        callback.onSuccess(errmsg);
                    }
                });
            }
        }
    }

    /**
     * Uploads one file as a multipart body and, when the reply status is success or exist, builds
     * a download address from the returned objectid and passes it to submitExceptionLog together
     * with the same callback. An empty path returns at once without a callback; an empty reply or
     * any other status also ends with no callback; transport errors go to onError when a callback
     * was given.
     */
    public void uploadFile(String filePath, final ResponseCallback callback) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        file.exists();
        final String serviceUrl = "http://203.0.113.10/file-apis/upload";
        RequestParams requestParam = new RequestParams(serviceUrl);
        requestParam.addBodyParameter("file", file);
        requestParam.setMultipart(true);
        HttpManager httpClient = x.http();
        httpClient.post(requestParam, new Callback.ProgressCallback() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                if (!TextUtils.isEmpty(json)) {
                    JSONObject responseObj = JSONObject.parseObject(json);
                    if ("success".equals(responseObj.getString("status")) ||
                            "exist".equals(responseObj.getString("status"))) {
                        // The download address built here becomes the exceptioninfo of the
                        // submitted log record.
                        final String remoteUrl = "http://cdn.example/download/" + responseObj.getString("objectid");
                        submitExceptionLog(remoteUrl,callback);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable.toString());
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Posts an exception record for the current user: exceptionInfo, the current time as
     * yyyy-MM-dd HH:mm:ss, the device model, SDK and release joined by commas, and the app version
     * string. The callback may be null; on statu true it receives the data array, otherwise the
     * server's msg.
     */
    public void submitExceptionLog(final String exceptionInfo, final ResponseCallback
            callback) {
        RequestParams paramsJson = new RequestParams("http://notes.example/logserver/exlogcommit");
        SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = settings.getString("login_user_id", "");
        String personname = settings.getString("login_user_personal_name", "");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String os = Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE;

        paramsJson.addBodyParameter("userid", userId);
        paramsJson.addBodyParameter("username", personname);
        paramsJson.addBodyParameter("occurrencetime", format.format(new Date()));
        paramsJson.addBodyParameter("exceptioninfo", exceptionInfo);
        paramsJson.addBodyParameter("clienttype", "1");
        paramsJson.addBodyParameter("osversion", os);
        paramsJson.addBodyParameter("appversion", context.getResources().getString(R.string.voice_note_version));
        HttpManager httpClient = x.http();
        httpClient.request(HttpMethod.POST, paramsJson, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                JSONObject object = JSONObject.parseObject(json);
                boolean statu = object.getBoolean("statu");
                if (statu) {
                    if (callback != null) {
                        callback.onSuccess(object.getJSONArray("data"));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(object.getString("msg"));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (callback != null) {
                    callback.onError(throwable.toString());
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Posts infos and types for a class and the current user without reporting back: the reply is
     * ignored and the callback is never called. A null classId sends nothing.
     */
    public void saveCdNoteStatic(String classId, String infos, String types,
                                 final ResponseCallback callback) {
        if (classId != null) {
            RequestParams params = new RequestParams("http://notes.example/logserver/cdnotestaticsave");
            SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
            final String userId = settings.getString("login_user_id", "");
            params.addBodyParameter("userid", userId);
            params.addBodyParameter("infos", infos);
            params.addBodyParameter("types", types);
            params.addBodyParameter("classid", classId);
            HttpManager httpClient = x.http();
            httpClient.request(HttpMethod.POST, params, new Callback.CommonCallback() {
                @Override
                public void onSuccess(Object o) {

                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }
            });
        }
    }

    /**
     * Posts wordarrays for a class and the current user; the reply is not read and the callback is
     * never called, so no result reaches the caller from here. A null classId sends nothing.
     */
    public void getWordCloud(String classId, String strArray,
                             final ResponseCallback callback) {
        if (classId != null) {
            RequestParams params = new RequestParams("http://notes.example/logserver/getwordcloud");
            SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
            final String userId = settings.getString("login_user_id", "");
            params.addBodyParameter("userid", userId);
            params.addBodyParameter("wordarrays", strArray);
            params.addBodyParameter("classid", classId);
            HttpManager httpClient = x.http();
            httpClient.request(HttpMethod.POST, params, new Callback.CommonCallback() {
                @Override
                public void onSuccess(Object o) {

                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }
            });
        }
    }

    /**
     * Sends the auth token as a token header with the current user id and returns the data array
     * when statu is true.
     */
    public void getBindMail(String authToken, final ResponseCallback callback) {
        SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = settings.getString("login_user_id", "");
        RequestParams params = new RequestParams("http://203.0.113.10/gsd-apis/getBindMail");
        params.addHeader("token", authToken);
        params.addQueryStringParameter("userid", userId);
        HttpManager httpClient = x.http();
        httpClient.request(HttpMethod.GET, params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                JSONObject object = JSONObject.parseObject(json);
                boolean statu = object.getBoolean("statu");
                if (statu) {
                    callback.onSuccess(object.getJSONArray("data"));
                } else {
                    callback.onError(object.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Sends the current user's id and name and the mail as query parameters of a POST carrying the
     * token header; success is reported as the fixed text Y.
     */
    public void bindMail(String authToken, String mail,
                         final ResponseCallback callback) {

        SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = settings.getString("login_user_id", "");
        String personname = settings.getString("login_user_personal_name", "");
        RequestParams params = new RequestParams("http://203.0.113.10/gsd-apis/userBindMail");
        params.addHeader("token", authToken);
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("username", personname);
        params.addQueryStringParameter("mail", mail);
        HttpManager httpClient = x.http();
        httpClient.request(HttpMethod.POST, params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                JSONObject object = JSONObject.parseObject(json);
                boolean statu = object.getBoolean("statu");
                if (statu) {
                    callback.onSuccess("Y");
                } else {
                    callback.onError(object.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }


    /**
     * Sends the current user id and the mail with the token header; success is reported as the
     * fixed text Y, failure as the server's msg.
     */
    public void deleteBindMail(String authToken, String mail,
                               final ResponseCallback callback) {
        SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = settings.getString("login_user_id", "");
        RequestParams params = new RequestParams("http://203.0.113.10/gsd-apis/deleteBindMail");
        params.addHeader("token", authToken);
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("mail", mail);
        HttpManager httpClient = x.http();
        httpClient.request(HttpMethod.POST, params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                JSONObject object = JSONObject.parseObject(json);
                boolean statu = object.getBoolean("statu");
                if (statu) {
                    callback.onSuccess("Y");
                } else {
                    callback.onError(object.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Uploads a file as multipart to the extension endpoint and passes the reply's data text to
     * onSuccess. An empty path or an empty reply produce no callback.
     */
    public void uploadExtensionFile(String filePath, final ResponseCallback callback) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        file.exists();
        RequestParams requestParam = new RequestParams("http://notes.example/extention/fileupload");
        requestParam.addBodyParameter("file", file);
        requestParam.setMultipart(true);
        HttpManager httpClient = x.http();
        httpClient.post(requestParam, new Callback.ProgressCallback() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                if (!TextUtils.isEmpty(json)) {
                    JSONObject object = JSONObject.parseObject(json);
                    boolean statu = object.getBoolean("statu");
                    if (statu) {
                        callback.onSuccess(object.getString("data"));
                    } else {
                        callback.onError(object.getString("msg"));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Sends the current user id, question, images and telephone as query parameters of a POST;
     * success is reported as the fixed text Y.
     */
    public void sendFeedback(String question, String telephone,
                             String images, final ResponseCallback callback) {

        SharedPreferences settings = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userId = settings.getString("login_user_id", "");
        RequestParams paramsJson = new RequestParams("http://notes.example/newnote/extend/feedback");
        paramsJson.addQueryStringParameter("userid", userId);
        paramsJson.addQueryStringParameter("question", question);
        paramsJson.addQueryStringParameter("images", images);
        paramsJson.addQueryStringParameter("telephone", telephone);
        HttpManager httpClient = x.http();
        httpClient.request(HttpMethod.POST, paramsJson, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                JSONObject object = JSONObject.parseObject(json);
                boolean statu = object.getBoolean("statu");
                if (statu) {
                    callback.onSuccess("Y");
                } else {
                    callback.onError(object.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Downloads url into savePath; because a save path is set, the result arrives as the File that
     * was written, and it is passed on as is.
     */
    public void downloadFile(String url, String savePath,
                             final ResponseCallback callback) {

        RequestParams requestParam = new RequestParams(url);
        requestParam.setSaveFilePath(savePath);
        HttpManager httpClient = x.http();
        httpClient.get(requestParam, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                File file = (File) o;
                callback.onSuccess(file);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Performs the same upload as uploadFile, but checks that the file exists first and reports
     * progress and the download address to a ProgressCallback instead of submitting an exception
     * log. A missing path or file returns without any callback.
     */
    public void uploadFileWithProgress(String filePath, final ProgressCallback progressCallback) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file.exists() == false) {
            return;
        }
        final String serviceUrl = "http://203.0.113.10/file-apis/upload";
        RequestParams requestParam = new RequestParams(serviceUrl);
        requestParam.addBodyParameter("file", file);
        requestParam.setMultipart(true);
        HttpManager httpClient = x.http();
        httpClient.post(requestParam, new Callback.ProgressCallback() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is current over total as a whole percent with a % sign: 512 of 2048
                // bytes gives 25%. With total 0 the double division gives NaN for current 0, which
                // casts to 0, or Infinity otherwise, which casts to Integer.MAX_VALUE.
                progressCallback.onProgress((int) ((double) current / total * 100) + "%");
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                if (!TextUtils.isEmpty(json)) {
                    JSONObject responseObj = JSONObject.parseObject(json);
                    // A reply with any status other than success or exist ends with no callback,
                    // while an empty reply goes to onError with the text error.
                    if ("success".equals(responseObj.getString("status")) ||
                            "exist".equals(responseObj.getString("status"))) {
                        final String remoteUrl = "http://cdn.example/download/" + responseObj.getString("objectid");
                        progressCallback.onSuccess(remoteUrl);
                    }
                } else {
                    progressCallback.onError("error");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                progressCallback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Looks up users: accountIds is sent as realname and tag as identification, and the reply's
     * data text goes to onSuccess. An empty accountIds, or an empty reply, returns without a
     * callback.
     */
    public void getUserInfo(String accountIds, String tag,
                            final ResponseCallback callback) {

        if (TextUtils.isEmpty(accountIds)) {
            return;
        }
        RequestParams requestParam = new RequestParams("http://203.0.113.10/gsd-apis/getuserinfo");
        requestParam.addBodyParameter("realname", accountIds);
        requestParam.addBodyParameter("identification", tag);
        HttpManager httpClient = x.http();
        httpClient.request(HttpMethod.POST, requestParam, new Callback.ProgressCallback() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                Log.e("getUserinfo", json);
                if (!TextUtils.isEmpty(json)) {
                    JSONObject object = JSONObject.parseObject(json);
                    boolean statu = object.getBoolean("statu");
                    if (statu) {
                        callback.onSuccess(object.getString("data"));
                    } else {
                        callback.onError(object.getString("msg"));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Registers an account with the given fields; on statu true the server's msg, not data, goes
     * to onSuccess. An empty reply produces no callback.
     */
    public void registerUser(String phoneOrEmail, String verCode,
                             String realName, String identification, String thirdPartyName,
                             String thirdPartyId, String xxtName, String userId,
                             final ResponseCallback callback) {

        RequestParams requestParam = new RequestParams("http://203.0.113.10/gsd-apis/register");
        requestParam.addBodyParameter("phoneoremail", phoneOrEmail);
        requestParam.addBodyParameter("vercode", verCode);
        requestParam.addBodyParameter("realname", realName);
        requestParam.addBodyParameter("identification", identification);
        requestParam.addBodyParameter("thirdpartyname", thirdPartyName);
        requestParam.addBodyParameter("thirdpartyid", thirdPartyId);
        requestParam.addBodyParameter("userid", userId);
        requestParam.addBodyParameter("xxtname", xxtName);
        HttpManager httpClient = x.http();
        httpClient.request(HttpMethod.POST, requestParam, new Callback.ProgressCallback() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                Log.e("register", json);
                if (!TextUtils.isEmpty(json)) {
                    JSONObject object = JSONObject.parseObject(json);
                    boolean statu = object.getBoolean("statu");
                    if (statu) {
                        callback.onSuccess(object.getString("msg"));
                    } else {
                        callback.onError(object.getString("msg"));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Log.e("result", throwable.toString());
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Logs in with an account and a verification code; the reply's data text goes to onSuccess and
     * msg to onError, and the reply body is written to the log first.
     */
    public void login(String account, String verCode, final ResponseCallback
            callback) {

        RequestParams params = new RequestParams("http://203.0.113.10/gsd-apis/login");
        params.addBodyParameter("username", account);
        params.addBodyParameter("vercode", verCode);
        HttpManager httpClient = x.http();
        httpClient.request(HttpMethod.POST, params, new Callback.ProgressCallback() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                Log.e("login", json);
                if (!TextUtils.isEmpty(json)) {
                    JSONObject object = JSONObject.parseObject(json);
                    boolean statu = object.getBoolean("statu");
                    if (statu) {
                        callback.onSuccess(object.getString("data"));
                    } else {
                        callback.onError(object.getString("msg"));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Log.e("result", throwable.toString());
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Asks whether the phone number is registered and passes the raw reply text to onSuccess,
     * leaving parsing to the caller.
     */
    public void checkPhoneExist(final String phoneNumber,
                                final ResponseCallback callback) {
        RequestParams params = new RequestParams("http://203.0.113.10/apis/isPhoneExist");
        params.addBodyParameter("phone", phoneNumber);
        Log.e("checkPhone", params.toString());
        HttpManager httpClient = x.http();
        httpClient.request(HttpMethod.POST, params, new Callback.ProgressCallback() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                callback.onSuccess(json);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Requests a phone verification code with a fixed type, an empty code and needcode false. This
     * endpoint reports success in a result field rather than statu, and its msg goes to whichever
     * callback is chosen; an empty reply produces no callback.
     */
    public void getPhoneVerifyCode(String phone, String countryCode,
                                   final ResponseCallback callback) {
        RequestParams requestParam = new RequestParams("http://account.example/num/phonecode");
        requestParam.addBodyParameter("phone", phone);
        requestParam.addBodyParameter("type", "1");
        requestParam.addBodyParameter("code", "");
        requestParam.addBodyParameter("needcode", "false");
        requestParam.addBodyParameter("countrycode", countryCode);
        HttpManager httpClient = x.http();
        httpClient.get(requestParam, new Callback.ProgressCallback() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                Log.e("getVercode", "----" + json);
                if (!TextUtils.isEmpty(json)) {
                    JSONObject object = JSONObject.parseObject(json);
                    boolean statu = object.getBoolean("result");
                    if (statu) {
                        callback.onSuccess(object.getString("msg"));
                    } else {
                        callback.onError(object.getString("msg"));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }


    /**
     * Asks whether the email is registered and passes the raw reply text to onSuccess, leaving
     * parsing to the caller.
     */
    public void checkEmailExist(String email, final ResponseCallback
            callback) {
        RequestParams params = new RequestParams("http://203.0.113.10/apis/isEmailExist");
        params.addBodyParameter("email", email);
        Log.e("checkPhone", params.toString());
        HttpManager httpClient = x.http();
        httpClient.request(HttpMethod.POST, params, new Callback.ProgressCallback() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                callback.onSuccess(json);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Requests an email verification code; the reply here is plain text rather than JSON.
     */
    public void getEmailVerifyCode(String email,
                                   final ResponseCallback callback) {
        RequestParams params = new RequestParams("http://notes.example/apis/num/emailcode");
        params.addBodyParameter("email", email);
        HttpManager httpClient = x.http();
        httpClient.get(params, new Callback.ProgressCallback() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                Log.e("getVercode", "----" + json);
                if (!TextUtils.isEmpty(json)) {
                    // success in any letter case gives onSuccess with success, any other non-empty
                    // text gives onError with failed, and an empty reply gives no callback.
                    if (json.equalsIgnoreCase("success")) {
                        callback.onSuccess("success");
                    } else {
                        callback.onError("failed");
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }


    /**
     * Sends the account, the new password and the verification code over https; the raw reply goes
     * to onSuccess unparsed, so the caller has to check the result itself.
     */
    public void resetPassword(String phoneOrEmail, String password,
                              String verCode, final ResponseCallback callback) {
        RequestParams params = new RequestParams("https://203.0.113.10/gsd-apis/forgetpassword");
        params.addBodyParameter("phoneoremail", phoneOrEmail);
        params.addBodyParameter("pwd", password);
        params.addBodyParameter("vcode", verCode);
        HttpManager httpClient = x.http();
        httpClient.request(HttpMethod.POST, params, new Callback.ProgressCallback() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                callback.onSuccess(json);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                callback.onError(throwable.toString());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }
}

/*
 * Stores and reads notice drafts in the draft_noticeinfo table of NoticeDatabase through a single
 * lazily created instance. A draft is keyed by a uu_id string that toContentValues assigns on its
 * first save. saveDraft looks that key up to choose between an update and an insert. Reads, the
 * count and deleteAllDrafts only see rows whose createrPuid equals the signed-in account's puid,
 * while the other deletes match on their one column alone.
 */
package com.elnoren.mobile.notify.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.BaseRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.StringUtils3;

import java.util.List;
import java.util.UUID;

public class DraftNoticeDao extends BaseDao {
    private Context context;
    private static DraftNoticeDao instance;


    private DraftNoticeDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Synchronized so two first callers cannot each build an instance; the instance keeps the
     * application context of the argument, not the argument itself.
     */
    public static synchronized DraftNoticeDao getInstance(Context context) {
        if (instance == null) {
            instance = new DraftNoticeDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Counts the signed-in account's drafts; the single result row holds the number, and count
     * stays 0 if the cursor has no row.
     */
    public int getDraftCount() {
        String sql = "select count(1) from draft_noticeinfo where createrPuid =?";
        Cursor cursor = NoticeDatabase.getReadableDb().rawQuery(sql, new String[]{AccountManager.getInstance().getAccount().getPuid()});
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }


    /**
     * Newest first by insertTime, which insertDraft fills in when unset, so every draft it stores
     * has a time to sort by.
     */
    public List<NoticeInfo> getDrafts() {
        SQLiteDatabase db = NoticeDatabase.getReadableDb();
        String createPuid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor = db.query("draft_noticeinfo", null, "createrPuid =?", new String[]{createPuid},
                null, null, "insertTime desc");
        return query(cursor, rowMapper);
    }

    /**
     * Only the signed-in account's drafts are searched, so a draft stored under another
     * createrPuid is not found here, though updateDraft and deleteDraft still reach it.
     */
    public NoticeInfo getDraft(String uu_id) {
        SQLiteDatabase db = NoticeDatabase.getReadableDb();
        Cursor cursor = db.query("draft_noticeinfo", null, "uu_id =? and createrPuid =?",
                new String[]{uu_id, AccountManager.getInstance().getAccount().getPuid()}, null, null, null);
        return get(cursor, rowMapper);
    }

    public List<NoticeInfo> searchDrafts(String keyword) {
        SQLiteDatabase db = NoticeDatabase.getReadableDb();
        // "memo" becomes "%memo%" for a substring match in title or content; a % or _ typed by the
        // user also acts as a LIKE wildcard. Results come back in no set order.
        keyword = "%" + keyword + "%";
        Cursor cursor = db.query("draft_noticeinfo", null, "(title like ? or content like ?) and createrPuid =?",
                new String[]{keyword, keyword, AccountManager.getInstance().getAccount().getPuid()}, null, null, null);
        return query(cursor, rowMapper);
    }

    public boolean insertDraft(NoticeInfo noticeInfo) {
        SQLiteDatabase db = NoticeDatabase.getWritableDb();
        // A zero or negative time becomes the current time, set on the caller's object too, so
        // later saves keep it.
        if (noticeInfo.getInsertTime() <= 0) {
            noticeInfo.setInsertTime(System.currentTimeMillis());
        }
        // insert returns the new row id, or -1 on failure, so only a positive id counts as
        // success.
        long insert = db.insert("draft_noticeinfo", null, toContentValues(noticeInfo));
        if (insert > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean updateDraft(NoticeInfo noticeInfo) {
        SQLiteDatabase db = NoticeDatabase.getWritableDb();
        ContentValues contentValues = toContentValues(noticeInfo);
        // Matches on uu_id alone, with no account filter; an object with an empty uu_id gets a
        // fresh UUID in toContentValues, no row has it, and the result is false.
        int update = db.update("draft_noticeinfo", contentValues, "uu_id=?",
                new String[]{noticeInfo.getUu_id()});
        return update > 0;
    }

    public boolean saveDraft(NoticeInfo noticeInfo) {
        if (noticeInfo == null) {
            return false;
        } else {
            // An existing draft of this account leads to an update, anything else to an insert; an
            // empty uu_id finds nothing, so the insert gives it a UUID.
            NoticeInfo draft = getDraft(noticeInfo.getUu_id());
            if (draft != null) {
                return updateDraft(noticeInfo);
            } else {
                return insertDraft(noticeInfo);
            }
        }
    }

    public boolean deleteAllDrafts() {
        SQLiteDatabase db = NoticeDatabase.getWritableDb();
        // Only the signed-in account's drafts; true is returned whether or not any row was
        // removed.
        db.delete("draft_noticeinfo", "createrPuid =?", new String[]{AccountManager.getInstance().getAccount().getPuid()});
        return true;
    }

    public boolean deleteDraftsBySourceType(String sourceType) {
        SQLiteDatabase db = NoticeDatabase.getWritableDb();
        // No createrPuid condition here, so drafts of this source type go for every account in the
        // table.
        db.delete("draft_noticeinfo", "sourceType=?", new String[]{sourceType});
        return true;
    }

    public boolean deleteDraft(String uu_Id) {
        SQLiteDatabase db = NoticeDatabase.getWritableDb();
        db.delete("draft_noticeinfo", "uu_id=?", new String[]{uu_Id});
        return true;
    }

    public boolean deleteDraftById(String id) {
        SQLiteDatabase db = NoticeDatabase.getWritableDb();
        // Matches the separate id column, which toContentValues stores as the text of getId(), not
        // the uu_id key used by deleteDraft.
        db.delete("draft_noticeinfo", "id=?", new String[]{id});
        return true;
    }

    /**
     * Reads by column name, so each name must match a key written in toContentValues; id is read
     * as an int though it is written as text.
     */
    public static final RowMapper<NoticeInfo> rowMapper = new BaseRowMapper<NoticeInfo>() {

        @Override
        public NoticeInfo mapRow(Cursor cursor) throws SQLiteException {
            return toNoticeInfo(cursor);
        }

        public NoticeInfo toNoticeInfo(Cursor cursor) throws SQLiteException {
            NoticeInfo ret = new NoticeInfo();
            ret.setUu_id(getString(cursor, "uu_id"));
            ret.setId(getInt(cursor, "id"));
            ret.setLogo(getString(cursor, "logo"));
            ret.setTitle(getString(cursor, "title"));
            ret.setContent(getString(cursor, "content"));
            ret.setImgStr(getString(cursor, "imgs"));
            ret.setCreaterPuid(getInt(cursor, "createrPuid"));
            ret.setInsertTime(getLong(cursor, "insertTime"));
            ret.setCreaterName(getString(cursor, "createrName"));
            ret.setToNamesStr(getString(cursor, "toNames"));
            ret.setToclazzs(getString(cursor, "toclazzs"));
            ret.setAttachment(getString(cursor, "attachment"));
            ret.setSourceType(getInt(cursor, "sourceType"));
            ret.setTag(getString(cursor, "tag"));
            ret.setShareUrl(getString(cursor, "shareUrl"));
            ret.setReplyStr(getString(cursor, "reply"));
            ret.setReceiverArrayStr(getString(cursor, "receiverArray"));
            ret.setToccStr(getString(cursor, "tocc"));
            ret.setSourceUrl(getString(cursor, "sourceUrl"));
            ret.setIdCode(getString(cursor, "idCode"));
            ret.setSelPersonInfo(getString(cursor, "selPersonInfo"));
            ret.setSelPersonInfoCs(getString(cursor, "selPersonInfoCs"));
            ret.setType_notice(getString(cursor, "type_notice"));
            ret.setLetterMode(getString(cursor, "letterMode"));
            return ret;
        }
    };

    private ContentValues toContentValues(NoticeInfo noticeInfo) {
        ContentValues cv = new ContentValues();
        // An empty uu_id gets a fresh random UUID, which the draft keeps, so a second save
        // updates the same row.
        if (StringUtils3.isEmpty(noticeInfo.getUu_id())) {
            noticeInfo.setUu_id(UUID.randomUUID().toString());
        }
        cv.put("uu_id", noticeInfo.getUu_id());
        cv.put("id", String.valueOf(noticeInfo.getId()));
        cv.put("logo", noticeInfo.getLogo());
        cv.put("title", noticeInfo.getTitle());
        cv.put("content", noticeInfo.getContent());
        cv.put("imgs", noticeInfo.getImgStr());
        // Copied from the draft rather than from the account, so a draft appears in the
        // account-filtered reads only if the caller set it to the signed-in puid.
        cv.put("createrPuid", noticeInfo.getCreaterPuid());
        cv.put("insertTime", noticeInfo.getInsertTime());
        cv.put("createrName", noticeInfo.getCreaterName());
        cv.put("toNames", noticeInfo.getToNamesStr());
        cv.put("toclazzs", noticeInfo.getToclazzs());
        cv.put("attachment", noticeInfo.getAttachment());
        cv.put("sourceType", noticeInfo.getSourceType());
        cv.put("tag", noticeInfo.getTag());
        cv.put("shareUrl", noticeInfo.getShareUrl());
        cv.put("reply", noticeInfo.getReplyStr());
        cv.put("receiverArray", noticeInfo.getReceiverArrayStr());
        cv.put("tocc", noticeInfo.getToccStr());
        cv.put("sourceUrl", noticeInfo.getSourceUrl());
        cv.put("idCode", noticeInfo.getIdCode());
        cv.put("selPersonInfo", noticeInfo.getSelPersonInfo());
        cv.put("selPersonInfoCs", noticeInfo.getSelPersonInfoCs());
        cv.put("type_notice", noticeInfo.getType_notice());
        cv.put("letterMode", noticeInfo.getLetterMode());
        return cv;
    }
}

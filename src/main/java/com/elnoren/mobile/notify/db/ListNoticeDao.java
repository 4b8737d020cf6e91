/*
 * Caches notices per account in the list_noticeinfo table of NoticeDatabase. toContentValues
 * stamps each written row with the signed-in account's puid, and every query, update and delete
 * here adds puid = that value, so accounts sharing the database see only their own rows. send_sign
 * splits rows into received (0) and sent (1). The paged reads return at most 20 rows by descending
 * id and take the id of the last row already shown as lastId for the next page. saveNotice upserts
 * by id after a hasNotice check, and the shared rowMapper turns cursor rows back into NoticeInfo
 * objects.
 */
package com.elnoren.mobile.notify.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.BaseRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class ListNoticeDao extends BaseDao {

    private Context context;
    private static ListNoticeDao instance;

    private ListNoticeDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Synchronized lazy creation; the instance keeps the application context of the argument, not
     * the argument itself.
     */
    public static synchronized ListNoticeDao getInstance(Context context) {
        if (instance == null) {
            instance = new ListNoticeDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * send_sign is not filtered, so this counts received and sent rows of the account together; 0
     * when the cursor has no row.
     */
    public int countNotices() {
        String sql = "select count(1) from list_noticeinfo where puid =?";
        Cursor cursor = NoticeDatabase.getReadableDb().rawQuery(sql, new String[]{AccountManager.getInstance().getAccount().getPuid()});
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 收件箱
     */
    public List<NoticeInfo> getNotices(String lastId) {
        // With an empty lastId this returns the 20 highest-id received notices. Later pages add id
        // < lastId: after a first page with ids 120 down to 101, passing "101" returns ids from
        // 100 downward. "0,20" is SQLite's offset,count form of the limit.
        SQLiteDatabase db = NoticeDatabase.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor =
                TextUtils.isEmpty(lastId) ?
                        db.query("list_noticeinfo", null, "send_sign =? and puid =?",
                                new String[]{"0", puid}, null, null, "id desc ", "0,20")
                        : db.query("list_noticeinfo", null, "send_sign =? and puid =? and id <?",
                        new String[]{"0", puid, lastId}, null, null, "id desc ", "0,20");
        return query(cursor, rowMapper);
    }

    /**
     * 按类型获取收件箱数据
     */
    public List<NoticeInfo> getNoticesBySourceType(String lastId, int sourceType) {
        // Same paging as getNotices; sourceType is bound as its decimal string, so 3 becomes "3".
        SQLiteDatabase db = NoticeDatabase.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor =
                TextUtils.isEmpty(lastId) ?
                        db.query("list_noticeinfo", null, "send_sign =? and sourceType =? and puid =?",
                                new String[]{"0", sourceType + "", puid}, null, null, "id desc ", "0,20")
                        : db.query("list_noticeinfo", null, "send_sign =? and sourceType =? and puid =? and id <?",
                        new String[]{"0", sourceType + "", puid, lastId}, null, null, "id desc ", "0,20");
        return query(cursor, rowMapper);

    }

    /**
     * 按未读已读状态获取收件箱数据
     */
    public List<NoticeInfo> getNoticesByReadState(String lastId, int isRead) {
        // isRead is bound the same way and is compared with the value toContentValues writes from
        // getIsread().
        SQLiteDatabase db = NoticeDatabase.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor =
                TextUtils.isEmpty(lastId) ?
                        db.query("list_noticeinfo", null, "send_sign =? and isread =? and puid =?",
                                new String[]{"0", isRead + "", puid}, null, null, "id desc ", "0,20")
                        : db.query("list_noticeinfo", null, "send_sign =? and isread =? and puid =? and id <?",
                        new String[]{"0", isRead + "", puid, lastId}, null, null, "id desc ", "0,20");
        return query(cursor, rowMapper);
    }

    /**
     * 按文件夹标识获取收件箱数据
     */
    public List<NoticeInfo> getNoticesByFolder(String lastId, int folderId) {
        // Received rows of one folder, paged like getNotices; folderId is bound as its decimal
        // string.
        SQLiteDatabase db = NoticeDatabase.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Ordered by id, as later pages cut on id < lastId.
        Cursor cursor =
                TextUtils.isEmpty(lastId) ?
                        db.query("list_noticeinfo", null, "send_sign =? and folderId =? and puid =?",
                                new String[]{"0", folderId + "", puid}, null, null, "id desc ", "0,20")
                        : db.query("list_noticeinfo", null, "send_sign =? and folderId =? and puid =? and id <?",
                        new String[]{"0", folderId + "", puid, lastId}, null, null, "id desc ", "0,20");
        return query(cursor, rowMapper);
    }

    public List<NoticeInfo> getTopNotices(String lastId) {
        SQLiteDatabase db = NoticeDatabase.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Sent notices (send_sign 1) with pinned ones first. The first page sorts by top desc,
        // then id desc; later pages only ask for top = 0 rows below lastId, so pinned notices come
        // back only on the first page and lastId should be the id of the last unpinned row shown.
        Cursor cursor =
                TextUtils.isEmpty(lastId) ?
                        db.query("list_noticeinfo", null, "send_sign =? and puid =?",
                                new String[]{"1", puid}, null, null, "top desc, id desc ", "0,20")
                        : db.query("list_noticeinfo", null, "send_sign =? and puid =? and top =? and id <?",
                        new String[]{"1", puid, "0", lastId}, null, null, "top desc, id desc ", "0,20");
        return query(cursor, rowMapper);

    }

    /**
     * Unpaged and unordered: every received row of the account.
     */
    public List<NoticeInfo> getReceivedNotices() {
        SQLiteDatabase db = NoticeDatabase.getReadableDb();
        Cursor cursor = db.query("list_noticeinfo", null, "send_sign =? and puid =?",
                new String[]{"0", AccountManager.getInstance().getAccount().getPuid()}, null, null, null);
        return query(cursor, rowMapper);
    }

    /**
     * Counterpart of getReceivedNotices for send_sign 1.
     */
    public List<NoticeInfo> getSentNotices() {
        SQLiteDatabase db = NoticeDatabase.getReadableDb();
        Cursor cursor = db.query("list_noticeinfo", null, "send_sign =? and puid =?",
                new String[]{"1", AccountManager.getInstance().getAccount().getPuid()}, null, null, null);
        return query(cursor, rowMapper);
    }

    /**
     * The id is matched together with puid, so the same id cached under another account is not
     * returned.
     */
    public NoticeInfo getNotice(String id) {
        SQLiteDatabase db = NoticeDatabase.getReadableDb();
        Cursor cursor = db.query("list_noticeinfo", null, "id =? and puid =?",
                new String[]{id, AccountManager.getInstance().getAccount().getPuid()}, null, null, null);
        return get(cursor, rowMapper);
    }

    public List<NoticeInfo> searchNotices(String keyword, String send_sign, String lastId) {
        SQLiteDatabase db = NoticeDatabase.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // keyword becomes "%keyword%" for a substring match in title or content; send_sign comes
        // as text, "0" for received or "1" for sent, and paging works as in getNotices.
        keyword = "%" + keyword + "%";
        Cursor cursor =
                TextUtils.isEmpty(lastId) ?
                        db.query("list_noticeinfo", null, "(title like ? or content like ?) and send_sign =? and puid =?",
                                new String[]{keyword, keyword, send_sign, puid}, null, null, "id desc ", "0,20")
                        : db.query("list_noticeinfo", null, "(title like ? or content like ?) and send_sign =? and puid =? and id <?",
                        new String[]{keyword, keyword, send_sign, puid, lastId}, null, null, "id desc ", "0,20");
        return query(cursor, rowMapper);
    }


    /**
     * Used by saveNotice; the int id is bound as its decimal string and looked up only within the
     * signed-in account.
     */
    public boolean hasNotice(int id) {
        SQLiteDatabase db = NoticeDatabase.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return exist(db.query("list_noticeinfo", null, "id =? and puid =?", new String[]{id + "", puid}, null, null, null));
    }

    public boolean insertNotice(NoticeInfo noticeInfo) {
        return NoticeDatabase.getWritableDb().insert("list_noticeinfo", null, toContentValues(noticeInfo)) > 0;
    }

    /**
     * Returns false for a null or empty list; otherwise saves each element and returns true
     * without checking the per-item results.
     */
    public boolean saveNotices(List<NoticeInfo> list) {
        if (list == null || list.isEmpty()) {
            return false;
        } else {
            for (NoticeInfo noticeInfo : list) {
                saveNotice(noticeInfo);
            }
            return true;
        }
    }

    /**
     * Matches on id and the account's puid, the same pair hasNotice checks, so the update reaches
     * the row that the check found.
     */
    public boolean updateNotice(NoticeInfo noticeInfo) {
        SQLiteDatabase db = NoticeDatabase.getWritableDb();
        ContentValues cv = toContentValues(noticeInfo);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        int update = db.update("list_noticeinfo", cv, "id =? and puid =?", new String[]{noticeInfo.getId() + "", puid});
        return update > 0;
    }

    public boolean saveNotice(NoticeInfo noticeInfo) {
        if (noticeInfo == null) {
            return false;
        } else {
            // Updates when a row with this id exists for the account, inserts otherwise.
            return hasNotice(noticeInfo.getId()) ? updateNotice(noticeInfo) : insertNotice(noticeInfo);
        }
    }

    /**
     * Clears only the account's sent rows; true is returned even when nothing matched.
     */
    public boolean deleteSentNotices() {
        SQLiteDatabase db = NoticeDatabase.getWritableDb();
        db.delete("list_noticeinfo", "send_sign =? and puid =?",
                new String[]{"1", AccountManager.getInstance().getAccount().getPuid()});
        return true;
    }

    /**
     * Clears only the account's received rows; always returns true.
     */
    public boolean deleteReceivedNotices() {
        SQLiteDatabase db = NoticeDatabase.getWritableDb();
        db.delete("list_noticeinfo", "send_sign =? and puid =?",
                new String[]{"0", AccountManager.getInstance().getAccount().getPuid()});
        return true;
    }

    /**
     * Deletes by id within the account; true is returned even if nothing matched.
     */
    public boolean deleteNotice(String id) {
        SQLiteDatabase db = NoticeDatabase.getWritableDb();
        db.delete("list_noticeinfo", "id =? and puid =?", new String[]{id, AccountManager.getInstance().getAccount().getPuid()});
        return true;
    }

    /**
     * Reads by column name, so each name must match a key written by toContentValues; puid is
     * written but never read back, and columns such as uu_id are not mapped at all.
     */
    public static final RowMapper<NoticeInfo> rowMapper = new BaseRowMapper<NoticeInfo>() {

        @Override
        public NoticeInfo mapRow(Cursor cursor) throws SQLiteException {
            return toNoticeInfo(cursor);
        }

        public NoticeInfo toNoticeInfo(Cursor cursor) throws SQLiteException {
            NoticeInfo ret = new NoticeInfo();
            ret.setId(getInt(cursor, "id"));
            ret.setLogo(getString(cursor, "logo"));
            ret.setTitle(getString(cursor, "title"));
            ret.setContent(getString(cursor, "content"));
            ret.setCreaterPuid(getInt(cursor, "createrPuid"));
            ret.setInsertTime(getLong(cursor, "insertTime"));
            ret.setCreaterName(getString(cursor, "createrName"));
            ret.setToNamesStr(getString(cursor, "toNames"));
            ret.setSourceType(getInt(cursor, "sourceType"));
            ret.setIdCode(getString(cursor, "idCode"));
            ret.setSend_sign(getInt(cursor, "send_sign"));
            ret.setTop(getInt(cursor, "top"));
            ret.setCount_all(getInt(cursor, "count_all"));
            ret.setCount_read(getInt(cursor, "count_read"));
            ret.setIsread(getInt(cursor, "isread"));
            ret.setFolderId(getInt(cursor, "folderId"));
            ret.setLetterMode(getString(cursor, "letterMode"));
            ret.setReceiverArrayStr(getString(cursor, "receiverArray"));
            ret.setToccStr(getString(cursor, "tocc"));
            return ret;
        }
    };

    private ContentValues toContentValues(NoticeInfo noticeInfo) {
        ContentValues cv = new ContentValues();
        // Taken from the signed-in account, not from the notice, so a row belongs to whoever is
        // signed in when it is saved; updateNotice's where clause uses this same puid.
        cv.put("puid", AccountManager.getInstance().getAccount().getPuid());
        cv.put("id", noticeInfo.getId());
        cv.put("logo", noticeInfo.getLogo());
        cv.put("title", noticeInfo.getTitle());
        cv.put("content", noticeInfo.getContent());
        cv.put("createrPuid", noticeInfo.getCreaterPuid());
        cv.put("insertTime", noticeInfo.getInsertTime());
        cv.put("createrName", noticeInfo.getCreaterName());
        cv.put("toNames", noticeInfo.getToNamesStr());
        cv.put("sourceType", noticeInfo.getSourceType());
        cv.put("idCode", noticeInfo.getIdCode());
        cv.put("send_sign", noticeInfo.getSend_sign());
        cv.put("top", noticeInfo.getTop());
        cv.put("count_all", noticeInfo.getCount_all());
        cv.put("count_read", noticeInfo.getCount_read());
        cv.put("isread", noticeInfo.getIsread());
        cv.put("folderId", noticeInfo.getFolderId());
        cv.put("letterMode", noticeInfo.getLetterMode());
        cv.put("receiverArray", noticeInfo.getReceiverArrayStr());
        cv.put("tocc", noticeInfo.getToccStr());
        return cv;
    }
}

/*
 * Stores notices in table noticeinfo of the database that BaseDao provides, behind one shared
 * instance. MAPPER and toContentValues map the same columns in both directions, including text
 * columns holding images, recipient names, replies, the receiver array and cc. save uses findById
 * to choose between update3 and insert, and insert fills in a missing timestamp. Rows carry no
 * account column. queryAll, findById and the deletes filter only on id or send_sign, while count3
 * and searchByText compare createrPuid with the account's puid.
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

import java.util.List;

public class NoticeInfoDao extends BaseDao {

	/**
	 * Each column read here must match a key written by toContentValues, for example "imgs" holds
	 * the getImgStr value and "reply" holds getReplyStr.
	 */
	public static final RowMapper<NoticeInfo> MAPPER =  new BaseRowMapper<NoticeInfo>(){
		@Override
		public NoticeInfo mapRow(Cursor cursor) throws SQLiteException {
			return toNoticeInfo(cursor);
		}

		public NoticeInfo toNoticeInfo(Cursor cursor) throws SQLiteException {
			NoticeInfo o = new NoticeInfo();
			o.setId(getInt(cursor, "id"));
			o.setTitle(getString(cursor, "title"));
			o.setContent(getString(cursor, "content"));
			o.setImgStr(getString(cursor, "imgs"));
			o.setCreaterPuid(getInt(cursor, "createrPuid"));
			o.setInsertTime(getLong(cursor, "insertTime"));
			o.setCreaterName(getString(cursor, "createrName"));
			o.setToNamesStr(getString(cursor, "toNames"));
			o.setAttachment(getString(cursor, "attachment"));
			o.setSourceType(getInt(cursor, "sourceType"));
			o.setTag(getString(cursor, "tag"));
			o.setReplyStr(getString(cursor, "reply"));
			o.setIdCode(getString(cursor, "idCode"));
			o.setSend_sign(getInt(cursor, "send_sign"));
			o.setCount_all(getInt(cursor, "count_all"));
			o.setCount_read(getInt(cursor, "count_read"));
			o.setLogo(getString(cursor, "logo"));
			o.setIsread(getInt(cursor, "isread"));

			o.setLetterMode(getString(cursor, "letterMode"));
			o.setReceiverArrayStr(getString(cursor, "receiverArray"));
			o.setToccStr(getString(cursor, "tocc"));
			return o;
		}
	};

	private NoticeInfoDao(Context context) {
		super(context);
		this.context = context;
	}

	private Context context;
	private  static NoticeInfoDao instance;

	public synchronized static NoticeInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeInfoDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Counts notices whose createrPuid equals the account puid, returning 0 when the cursor yields
	 * no row.
	 */
	public int count3(){
		String myPuid = AccountManager.getInstance().getAccount().getPuid();
		Cursor cursor = dbHelper.getReadableDb().rawQuery("select count(1) from noticeinfo where createrPuid =?",new String[] {myPuid});
		int res = 0;
		if(cursor != null && cursor.moveToNext()) {
			res = cursor.getInt(0);
		}
		cursor.close();
		return res;
	}

	/**
	 * Returns every stored notice, newest first by insertTime, with no filter on the account.
	 */
	public List<NoticeInfo> queryAll() {
		SQLiteDatabase db = dbHelper.getReadableDb();
		Cursor cursor = db.query("noticeinfo", null, null, null, null, null, "insertTime desc");
		List<NoticeInfo> arr = query(cursor, MAPPER);
		return arr;
	}

	/**
	 * The lookup matches on id alone.
	 */
	public NoticeInfo findById(String noticeId) {
		SQLiteDatabase db = dbHelper.getReadableDb();
		String myPuid = AccountManager.getInstance().getAccount().getPuid();
		Cursor cursor = db.query("noticeinfo", null, "id =?", new String[] {noticeId}, null, null, null);
		return get(cursor, MAPPER);
	}

	/**
	 * The same %text% pattern is bound to both title and content. For example, "exam" matches a
	 * title "Final exam". Only notices created by the current account are returned.
	 */
	public List<NoticeInfo> searchByText(String text) {
		SQLiteDatabase db = dbHelper.getReadableDb();
		String myPuid = AccountManager.getInstance().getAccount().getPuid();
		String findText = "%" + text + "%";
		Cursor cursor = db.query("noticeinfo", null, "(title like ? or content like ?) and createrPuid =?", new String[] {findText, findText, myPuid}, null, null, null);
		List<NoticeInfo> arr = query(cursor, MAPPER);
		return arr;
	}

	/**
	 * An insertTime of 0 or below is replaced with the current time in milliseconds. This changes
	 * the passed object, so the caller sees the new stamp.
	 */
	public boolean insert(NoticeInfo o) {
		SQLiteDatabase db = dbHelper.getWritableDb();

		if (o.getInsertTime() <= 0) {
			o.setInsertTime(System.currentTimeMillis());
		}
		long res = db.insert("noticeinfo", null, this.toContentValues(o));
		return res > 0;
	}

	/**
	 * The id is bound as text built from getId, the same form that toContentValues stores.
	 */
	public boolean update3(NoticeInfo o) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		long res = db.update("noticeinfo", this.toContentValues(o),  "id=?", new String[]{"" + o.getId()});
		return res > 0;
	}

	/**
	 * Existence is decided by reading and mapping the whole row through findById, then update3 or
	 * insert runs as a separate statement.
	 */
	public boolean save(NoticeInfo o) {
		if (o == null) {
			return false;
		}
		if (findById("" + o.getId()) != null) {
			return update3(o);
		} else {
			return insert(o);
		}
	}

	/**
	 * Removes every row with send_sign 0, whoever created it, and reports true without checking
	 * the count.
	 */
	public boolean deleteUnsent() {
		SQLiteDatabase db = dbHelper.getWritableDb();
		String myPuid = AccountManager.getInstance().getAccount().getPuid();
		db.delete("noticeinfo", "send_sign =?", new String[]{"0"});
		return true;
	}

	/**
	 * Same as deleteUnsent but for rows with send_sign 1.
	 */
	public boolean deleteSent() {
		SQLiteDatabase db = dbHelper.getWritableDb();
		String myPuid = AccountManager.getInstance().getAccount().getPuid();
		db.delete("noticeinfo", "send_sign =?", new String[]{"1"});
		return true;
	}

	public boolean deleteById(String noticeId) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		db.delete("noticeinfo", "id=?", new String[]{noticeId});
		return true;
	}

	private ContentValues toContentValues(NoticeInfo o) {
		ContentValues values = new ContentValues();
		values.put("id", String.valueOf(o.getId()));
		values.put("title", o.getTitle());
		values.put("content", o.getContent());
		values.put("imgs", o.getImgStr());
		values.put("createrPuid", o.getCreaterPuid());
		values.put("insertTime", o.getInsertTime());
		values.put("createrName", o.getCreaterName());
		values.put("toNames", o.getToNamesStr());
		values.put("attachment", o.getAttachment());
		values.put("sourceType", o.getSourceType());
		values.put("tag", o.getTag());
		values.put("reply", o.getReplyStr());
		values.put("idCode", o.getIdCode());
		values.put("send_sign", o.getSend_sign());
		values.put("count_all", o.getCount_all());
		values.put("count_read", o.getCount_read());
		values.put("logo", o.getLogo());
		values.put("isread", o.getIsread());

		values.put("letterMode", o.getLetterMode());
		values.put("receiverArray", o.getReceiverArrayStr());
		values.put("tocc", o.getToccStr());
		return values;
	}
}

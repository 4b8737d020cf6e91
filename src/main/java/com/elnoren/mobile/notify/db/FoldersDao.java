/*
 * Keeps notice folders in table list_noticefolder of the database that BaseDao provides, tied to
 * the signed-in account. toContentValues stamps the current account's puid into every row written,
 * and most reads and deletes filter on that puid. MAPPER turns each cursor row back into a Folders
 * object. save asks exists, then chooses update or insert3, and saveAll calls save once per
 * folder. The one shared instance is obtained through getInstance.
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
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class FoldersDao extends BaseDao {

	/**
	 * The column names read here must stay in step with toContentValues, for example folderId
	 * feeds setId and folderOrder feeds setOrder.
	 */
	public static final RowMapper<Folders> MAPPER =  new BaseRowMapper<Folders>(){
		@Override
		public Folders mapRow(Cursor cursor) throws SQLiteException {
			return toFolders(cursor);
		}
		public Folders toFolders(Cursor cursor) throws SQLiteException {
			Folders o = new Folders();
			o.setId(getInt(cursor, "folderId"));
			o.setCreaterPuid(getInt(cursor, "createrPuid"));
			o.setTop(getInt(cursor, "folderTop"));
			o.setFolderName(getString(cursor, "folderName"));
			o.setNoticeCount(getInt(cursor, "noticeCount"));
			o.setOrder(getInt(cursor, "folderOrder"));
			return o;
		}
	};

	private Context context;
	private  static FoldersDao instance;
	
	private FoldersDao(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * synchronized so that racing first calls still build only one instance. The application
	 * context is kept, so a short-lived Context passed in is not held by the static field.
	 */
	public synchronized static FoldersDao getInstance(Context context) {
		if (instance == null) {
			instance = new FoldersDao(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Counts rows whose createrPuid equals the account's getUid value, while the other methods
	 * filter with getPuid. The result is 0 when the cursor yields no row.
	 */
	public int count2(){
		String myPuid = AccountManager.getInstance().getAccount().getUid();
		Cursor cursor = dbHelper.getReadableDb().rawQuery("select count(1) from list_noticefolder where createrPuid =?",new String[] {myPuid});
		int res = 0;
		if(cursor != null && cursor.moveToNext()) {
			res = cursor.getInt(0);
		}
		cursor.close();
		return res;
	}
	 
	/**
	 * No orderBy is passed, so rows come back in whatever order SQLite returns them.
	 */
	public List<Folders> queryAll() {
		SQLiteDatabase db = dbHelper.getReadableDb();
		String myPuid = AccountManager.getInstance().getAccount().getPuid();
		Cursor cursor = db.query("list_noticefolder", null, "puid =?", new String[]{myPuid}, null, null, null);
		List<Folders> arr = query(cursor, MAPPER);
		return arr;
	}
	
	/**
	 * Matching on both folderId and puid means a folder with the same id stored under another
	 * account is not returned.
	 */
	public Folders findById(String folderId) {
		SQLiteDatabase db = dbHelper.getReadableDb();
		String myPuid = AccountManager.getInstance().getAccount().getPuid();
		Cursor cursor = db.query("list_noticefolder", null, "folderId =? and puid =?", new String[] {folderId, myPuid}, null, null, null);
		return get(cursor, MAPPER);
	}

	public List<Folders> searchByName(String name) {
		SQLiteDatabase db = dbHelper.getReadableDb();
		String myPuid = AccountManager.getInstance().getAccount().getPuid();
		// The name is wrapped in % for a substring match, so "work" matches "homework". Rows are
		// limited by createrPuid here rather than by puid.
		Cursor cursor = db.query("list_noticefolder", null, "folderName like ?  and createrPuid =?", new String[] {"%" + name + "%", myPuid}, null, null, null);
		List<Folders> arr = query(cursor, MAPPER);
		return arr;
	}
	
	/**
	 * SQLiteDatabase.insert returns the new row id or -1 on failure, so this is true only when a
	 * row was written.
	 */
	public boolean insert3(Folders o) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		long res = db.insert("list_noticefolder", null, this.toContentValues(o));
		return res > 0;
	}
	
	/**
	 * Returns false for a null or empty list. Otherwise it returns true whatever each save
	 * reports.
	 */
	public boolean saveAll(List<Folders> arr) {
		if (arr == null || arr.isEmpty()) {
			return false;
		}
		for (Folders folders : arr) {
			this.save(folders);
		}
		return true;
	}
	
	/**
	 * True only if at least one row with this folder id under the current puid was changed.
	 */
	public boolean update(Folders o) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		long res = db.update("list_noticefolder", this.toContentValues(o),  "folderId =? and puid =?", new String[]{"" + o.getId(),AccountManager.getInstance().getAccount().getPuid()});
		return res > 0;
	}
	
	public boolean exists(int objId) {
		SQLiteDatabase db = dbHelper.getReadableDb();
		String myPuid = AccountManager.getInstance().getAccount().getPuid();
		Cursor cursor = db.query("list_noticefolder", null, "folderId =? and puid =?", new String[] {String.valueOf(objId), myPuid}, null, null, null);
		return super.exist(cursor);
	}
	
	/**
	 * The existence check and the write are two separate statements, not wrapped in a transaction.
	 */
	public boolean save(Folders o) {
		if (o == null) {
			return false;
		}
		if (exists(o.getId())) {
			return update(o);
		} else {
			return insert3(o);
		}
	}
	
	/**
	 * Deletes only the current account's folders and reports true regardless of how many rows
	 * went.
	 */
	public boolean deleteAll() {
		SQLiteDatabase db = dbHelper.getWritableDb();
		String myPuid = AccountManager.getInstance().getAccount().getPuid();
		db.delete("list_noticefolder", "puid =?", new String[]{myPuid});
		return true;
	}
	
	public boolean deleteById(String folderId) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		String myPuid = AccountManager.getInstance().getAccount().getPuid();
		db.delete("list_noticefolder", "folderId =? and puid =?", new String[]{folderId, myPuid});
		return true;
	}
	
	/**
	 * puid comes from the account signed in at call time, not from the Folders object. A folder
	 * saved while another account is signed in is stored under that account.
	 */
	private ContentValues toContentValues(Folders folders) {
		ContentValues values = new ContentValues();
		values.put("puid", AccountManager.getInstance().getAccount().getPuid());
		values.put("folderId", folders.getId());
		values.put("createrPuid", folders.getCreaterPuid());
		values.put("folderTop", folders.getTop());
		values.put("folderName", folders.getFolderName());
		values.put("noticeCount", folders.getNoticeCount());
		values.put("folderOrder", folders.getOrder());
		return values;
	}
}

/*
 * Keeps each account's schedules and labels in two SQLite tables and tracks their sync state in
 * the dotype column. One shared helper comes from getInstance, and private helpers map
 * ScheduleInfo to and from rows, closing each cursor before returning a list. Inserts flag rows as
 * new, display reads skip rows flagged deleted, the getUnsynced methods return every row not yet
 * synced, and the deleteRemoved methods purge rows flagged deleted. Rows are found by local cid,
 * server sid, or label name with account.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local schedule database: schedules and labels, each with its local cid, the server's sid
 * and doType (0 synced, 1 new, 2 changed, 3 deleted).
 */
public class ScheduleDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "schedule.db";
    private static final String T_SCHEDULE = "schedule";
    private static final String T_LABEL = "schedule_label";

    /**
     * Lazily built singleton; getInstance is synchronized so two threads cannot each create one.
     */
    private static ScheduleDbHelper instance;

    private ScheduleDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized ScheduleDbHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the long-lived singleton
            // holds no activity.
            instance = new ScheduleDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names, including lable, lableid and creattime as spelled, must match values(),
        // schedule() and the where clauses below; cid is AUTOINCREMENT, so SQLite assigns it and
        // never reuses a freed value.
        db.execSQL("CREATE TABLE " + T_SCHEDULE + " (cid INTEGER PRIMARY KEY AUTOINCREMENT, sid INTEGER, account TEXT,"
                + " title TEXT, content TEXT, happentime INTEGER, remindtime INTEGER, remindstate INTEGER,"
                + " donestate INTEGER, readstate INTEGER, lable TEXT, lableid INTEGER, priority INTEGER,"
                + " prioritynew INTEGER, priorityname TEXT, creattime INTEGER, attcontent TEXT, dotype INTEGER)");
        // Label rows follow the same pattern: local cid, server sid, account, and the same dotype
        // sync flag.
        db.execSQL("CREATE TABLE " + T_LABEL + " (cid INTEGER PRIMARY KEY AUTOINCREMENT, sid INTEGER, account TEXT,"
                + " labelname TEXT, creattime INTEGER, dotype INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Maps every column except cid and dotype. Leaving cid out lets SQLite assign it on insert;
     * leaving dotype out means updateSchedule keeps the row's current flag while insertSchedule
     * adds its own.
     */
    private static ContentValues values(ScheduleInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("sid", info.getSid());
        cv.put("account", info.getAccount());
        cv.put("title", info.getTitle());
        cv.put("content", info.getContent());
        cv.put("happentime", info.getHappentime());
        cv.put("remindtime", info.getRemindtime());
        cv.put("remindstate", info.getRemindState());
        cv.put("donestate", info.getDonestate());
        cv.put("readstate", info.getReadstate());
        cv.put("lable", info.getLable());
        cv.put("lableid", info.getLableId());
        cv.put("priority", info.getPriority());
        cv.put("prioritynew", info.getPrioritynew());
        cv.put("priorityname", info.getPriorityname());
        cv.put("creattime", info.getCreattime());
        cv.put("attcontent", info.getAttContent());
        return cv;
    }

    /**
     * Builds a ScheduleInfo from the cursor's current row by column name, so the query must select
     * all columns, as every caller's null column list does; getColumnIndexOrThrow fails on a
     * missing column.
     */
    private static ScheduleInfo schedule(Cursor c) {
        ScheduleInfo info = new ScheduleInfo();
        info.setCid(c.getInt(c.getColumnIndexOrThrow("cid")));
        info.setSid(c.getInt(c.getColumnIndexOrThrow("sid")));
        info.setAccount(c.getString(c.getColumnIndexOrThrow("account")));
        info.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        info.setContent(c.getString(c.getColumnIndexOrThrow("content")));
        info.setHappentime(c.getLong(c.getColumnIndexOrThrow("happentime")));
        info.setRemindtime(c.getLong(c.getColumnIndexOrThrow("remindtime")));
        info.setRemindState(c.getInt(c.getColumnIndexOrThrow("remindstate")));
        info.setDonestate(c.getInt(c.getColumnIndexOrThrow("donestate")));
        info.setReadstate(c.getInt(c.getColumnIndexOrThrow("readstate")));
        info.setLable(c.getString(c.getColumnIndexOrThrow("lable")));
        info.setLableId(c.getInt(c.getColumnIndexOrThrow("lableid")));
        info.setPriority(c.getInt(c.getColumnIndexOrThrow("priority")));
        info.setPrioritynew(c.getInt(c.getColumnIndexOrThrow("prioritynew")));
        info.setPriorityname(c.getString(c.getColumnIndexOrThrow("priorityname")));
        info.setCreattime(c.getLong(c.getColumnIndexOrThrow("creattime")));
        info.setAttContent(c.getString(c.getColumnIndexOrThrow("attcontent")));
        info.setDoType(c.getInt(c.getColumnIndexOrThrow("dotype")));
        return info;
    }

    /**
     * Label counterpart of schedule(): the name goes through the constructor and the rest through
     * setters.
     */
    private static ScheduleLabelInfo label(Cursor c) {
        ScheduleLabelInfo info = new ScheduleLabelInfo(c.getString(c.getColumnIndexOrThrow("labelname")));
        info.setCid(c.getInt(c.getColumnIndexOrThrow("cid")));
        info.setSid(c.getInt(c.getColumnIndexOrThrow("sid")));
        info.setAccount(c.getString(c.getColumnIndexOrThrow("account")));
        info.setCreattime(c.getLong(c.getColumnIndexOrThrow("creattime")));
        info.setDoType(c.getInt(c.getColumnIndexOrThrow("dotype")));
        return info;
    }

    /**
     * Copies each matching row into a list; try-with-resources closes the cursor even if mapping
     * throws, and no match gives an empty list, never null.
     */
    private List<ScheduleInfo> schedules(String where, String[] args, String orderBy) {
        List<ScheduleInfo> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(T_SCHEDULE, null, where, args, null, null, orderBy)) {
            while (c.moveToNext()) {
                list.add(schedule(c));
            }
        }
        return list;
    }

    /**
     * Reads every matching row and returns the first in SQLite's unspecified order, or null when
     * none match.
     */
    private ScheduleInfo firstSchedule(String where, String... args) {
        List<ScheduleInfo> list = schedules(where, args, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Label counterpart of schedules(), always without an order.
     */
    private List<ScheduleLabelInfo> labels(String where, String... args) {
        List<ScheduleLabelInfo> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(T_LABEL, null, where, args, null, null, null)) {
            while (c.moveToNext()) {
                list.add(label(c));
            }
        }
        return list;
    }

    /**
     * Returns how many rows changed, 0 when the where clause matches nothing.
     */
    private int update(String table, ContentValues cv, String where, String... args) {
        return getWritableDatabase().update(table, cv, where, args);
    }

    /**
     * An Integer is stored as a number and anything else is cast to String, so null stores NULL
     * and any other type throws ClassCastException; for example one("dotype", 3) stores the
     * integer 3.
     */
    private static ContentValues one(String key, Object value) {
        ContentValues cv = new ContentValues();
        if (value instanceof Integer) {
            cv.put(key, (Integer) value);
        } else {
            cv.put(key, (String) value);
        }
        return cv;
    }

    /**
     * Stores a new schedule (doType 1); its cid, or -1.
     */
    public int insertSchedule(ScheduleInfo info) {
        ContentValues cv = values(info);
        // Forces the new-row flag whatever the object held; insert returns the row id, which
        // equals cid for an INTEGER PRIMARY KEY.
        cv.put("dotype", 1);
        return (int) getWritableDatabase().insert(T_SCHEDULE, null, cv);
    }

    public int updateSchedule(ScheduleInfo info) {
        // Rewrites every mapped column of the row with the object's cid but leaves dotype as it
        // was; a separate updateDoType call changes the flag.
        return update(T_SCHEDULE, values(info), "cid=?", String.valueOf(info.getCid()));
    }

    public int updateDoneState(ScheduleInfo info, int donestate) {
        // Sets the object first so the caller's copy matches the row; returns the changed-row
        // count, 0 if the cid is absent.
        info.setDonestate(donestate);
        return update(T_SCHEDULE, one("donestate", donestate), "cid=?", String.valueOf(info.getCid()));
    }

    /**
     * Same pattern as updateDoneState, for the remind flag.
     */
    public int updateRemindState(ScheduleInfo info, int remindState) {
        info.setRemindState(remindState);
        return update(T_SCHEDULE, one("remindstate", remindState), "cid=?", String.valueOf(info.getCid()));
    }

    /**
     * Returns -1 when no row has this cid, otherwise the row's flag, including 3 for a row flagged
     * deleted.
     */
    public int getDoType(int cid) {
        ScheduleInfo info = getSchedule(cid);
        return info == null ? -1 : info.getDoType();
    }

    /**
     * Changes only the sync flag of one row; a missing cid is silently ignored.
     */
    public void updateDoType(int cid, int doType) {
        update(T_SCHEDULE, one("dotype", doType), "cid=?", String.valueOf(cid));
    }

    /**
     * Sets the server id on the row found by local cid, which stays the key.
     */
    public void updateSid(int cid, int sid) {
        update(T_SCHEDULE, one("sid", sid), "cid=?", String.valueOf(cid));
    }

    /**
     * Removes the row outright, unlike setting dotype 3, which keeps it for a later sync.
     */
    public void deleteSchedule(int cid) {
        getWritableDatabase().delete(T_SCHEDULE, "cid=?", new String[]{String.valueOf(cid)});
    }

    /**
     * Deletes every row carrying this sid, whatever its account or dotype.
     */
    public void deleteBySid(int sid) {
        getWritableDatabase().delete(T_SCHEDULE, "sid=?", new String[]{String.valueOf(sid)});
    }

    public ScheduleInfo getSchedule(int cid) {
        return firstSchedule("cid=?", String.valueOf(cid));
    }

    /**
     * If several rows share the sid, whichever the query returns first wins.
     */
    public ScheduleInfo getBySid(int sid) {
        return firstSchedule("sid=?", String.valueOf(sid));
    }

    public boolean existsBySid(int sid) {
        return getBySid(sid) != null;
    }

    /**
     * The account's schedules that are not deleted, newest first.
     */
    public List<ScheduleInfo> getSchedules(String account) {
        // Rows flagged deleted are hidden here but stay stored until deleteRemovedSchedules runs.
        return schedules("account=? AND dotype<>3", new String[]{account}, "creattime DESC");
    }

    /**
     * Schedules with the given done state and column value.
     */
    public List<ScheduleInfo> querySchedules(int donestate, String column, String value) {
        // column is pasted into the SQL text while donestate and value are bound, so column must
        // be a real column of the schedule table; for example querySchedules(1, "lable", "work")
        // returns rows with donestate 1 and label work. Neither account nor dotype is filtered.
        return schedules("donestate=? AND " + column + "=?", new String[]{String.valueOf(donestate), value}, null);
    }

    /**
     * Schedules with the given done state that have a value in the column.
     */
    public List<ScheduleInfo> queryAllSchedules(int donestate, String column) {
        // Keeps rows whose column is nonzero, with NULL also failing the test, sorted ascending by
        // it; for example column remindtime yields rows with a remind time, smallest first.
        // Account and dotype are not filtered.
        return schedules("donestate=? AND " + column + "<>0", new String[]{String.valueOf(donestate)}, column);
    }

    public List<ScheduleInfo> getSchedulesByLabel(String labelname, String account) {
        // Matches the label by name, not id, and returns rows of every dotype.
        return schedules("lable=? AND account=?", new String[]{labelname, account}, null);
    }

    /**
     * Writes id and name in one update so the two label columns of the row stay in step.
     */
    public void updateScheduleLabel(int cid, int labelId, String label) {
        ContentValues cv = one("lableid", labelId);
        cv.put("lable", label);
        update(T_SCHEDULE, cv, "cid=?", String.valueOf(cid));
    }

    /**
     * Gives every schedule of the account whose label name matches the new label id, in every
     * dotype.
     */
    public void updateScheduleLabelId(String labelname, int labelId, String account) {
        update(T_SCHEDULE, one("lableid", labelId), "lable=? AND account=?", labelname, account);
    }

    public List<ScheduleInfo> getUnsyncedSchedules(String account) {
        // Returns every nonzero dotype, deleted rows included, so new, changed and removed
        // schedules are picked up together.
        return schedules("account=? AND dotype<>0", new String[]{account}, null);
    }

    public void deleteRemovedSchedules(String account) {
        // Permanently drops this account's rows flagged deleted; until then getDoType still sees
        // them.
        getWritableDatabase().delete(T_SCHEDULE, "account=? AND dotype=3", new String[]{account});
    }

    /**
     * Stores a new label (doType 1); its cid, or -1.
     */
    public int insertLabel(ScheduleLabelInfo info) {
        // Stores name, sid, account and creation time and forces dotype 1, as insertSchedule does;
        // cid comes from SQLite.
        ContentValues cv = one("labelname", info.getLabelname());
        cv.put("sid", info.getSid());
        cv.put("account", info.getAccount());
        cv.put("creattime", info.getCreattime());
        cv.put("dotype", 1);
        return (int) getWritableDatabase().insert(T_LABEL, null, cv);
    }

    public ScheduleLabelInfo getLabel(String labelname, String account) {
        // Returns null before querying, since Android's SQLite rejects null bind arguments.
        if (labelname == null || account == null) {
            return null;
        }
        // Skips labels flagged deleted, so a deleted name can be inserted afresh; among duplicates
        // the first row returned wins.
        List<ScheduleLabelInfo> list = labels("labelname=? AND account=? AND dotype<>3", labelname, account);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<ScheduleLabelInfo> getLabels(String account) {
        // All labels of the account except those flagged deleted, in no set order.
        return labels("account=? AND dotype<>3", account);
    }

    public boolean labelExists(String account, String labelname) {
        // Takes account first, unlike getLabel, and inherits its deleted-label filter and null
        // check.
        return getLabel(labelname, account) != null;
    }

    public int getLabelDoType(int cid) {
        // Looks at rows of any dotype; -1 when the cid is absent.
        List<ScheduleLabelInfo> list = labels("cid=?", String.valueOf(cid));
        return list.isEmpty() ? -1 : list.get(0).getDoType();
    }

    public void deleteLabel(int cid) {
        getWritableDatabase().delete(T_LABEL, "cid=?", new String[]{String.valueOf(cid)});
    }

    public void removeLabel(ScheduleLabelInfo info, String account) {
        // Hard-deletes every row of the account with this name, flagged deleted or not; only the
        // name is read from info.
        getWritableDatabase().delete(T_LABEL, "labelname=? AND account=?", new String[]{info.getLabelname(), account});
    }

    public void updateLabelSid(int cid, int sid) {
        update(T_LABEL, one("sid", sid), "cid=?", String.valueOf(cid));
    }

    public void updateLabelDoType(int cid, int doType) {
        update(T_LABEL, one("dotype", doType), "cid=?", String.valueOf(cid));
    }

    public void updateLabelSidByName(String labelname, String account, int sid) {
        // Name-based updates touch every row of the account with that name, including rows flagged
        // deleted.
        update(T_LABEL, one("sid", sid), "labelname=? AND account=?", labelname, account);
    }

    public void updateLabelDoTypeByName(String labelname, String account, int doType) {
        update(T_LABEL, one("dotype", doType), "labelname=? AND account=?", labelname, account);
    }

    public List<ScheduleLabelInfo> getUnsyncedLabels(String account) {
        // Labels still to sync, deleted ones included.
        return labels("account=? AND dotype<>0", account);
    }

    public void deleteRemovedLabels(String account) {
        // Purges this account's labels flagged deleted.
        getWritableDatabase().delete(T_LABEL, "account=? AND dotype=3", new String[]{account});
    }
}

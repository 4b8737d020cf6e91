/*
 * Stores course rows in SQLite through BaseDao's dbHelper, behind one instance per process. The
 * constructor makes sure the table exists before any other call can run. saveCourse turns
 * updateCourse into an upsert keyed on puid and id. Reads go through one shared row mapper that
 * fills every column back into an entity.
 */
package com.elnoren.mobile.rklive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.BaseRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.core.db.TableHelper;
import com.elnoren.mobile.dao.BaseDao;

import java.util.List;

/**
 * Courses with downloads in tb_cc_course, one row per (puid, id).
 */
public class CourseDao extends BaseDao {
    private static final String TABLE = "tb_cc_course";
    /**
     * Created on the first getInstance call and kept for the life of the process. It is built from
     * the application context, so no Activity is held.
     */
    private static CourseDao instance;

    public static CourseDao getInstance(Context context) {
        if (instance == null) {
            instance = new CourseDao(context.getApplicationContext());
        }
        return instance;
    }

    private CourseDao(Context context) {
        super(context);
        // Runs during construction, so the table is in place before the first save or query.
        TableHelper.ensureTable(dbHelper.getWritableDatabase(), new TableHelper.Table() {
            @Override
            public String getColumns() {
                return "id INTEGER, puid TEXT, course_name TEXT, classify TEXT, expiry_time TEXT, time_stamp TEXT, share TEXT";
            }
        }, TABLE);
    }

    /**
     * Writes all seven columns, the key included, so an update overwrites the whole row.
     */
    private ContentValues toContentValues(RkCourseInfoEntity course) {
        ContentValues values = new ContentValues();
        values.put("id", course.getId());
        values.put("puid", course.getPuid());
        values.put("course_name", course.getCourseName());
        values.put("classify", course.getClassify());
        values.put("expiry_time", course.getExpiryTime());
        values.put("time_stamp", course.getTimeStamp());
        values.put("share", course.getShare());
        return values;
    }

    /** Updates the row of the same puid and id, or inserts one. */
    public void saveCourse(RkCourseInfoEntity course) {
        // update returns the number of rows changed, and 0 means no row had this puid and id yet.
        // A second save with the same key therefore updates instead of adding a duplicate.
        if (updateCourse(course) == 0) {
            dbHelper.getWritableDatabase().insert(TABLE, null, toContentValues(course));
        }
    }

    public int updateCourse(RkCourseInfoEntity course) {
        // The id is bound as text. Because the column has INTEGER affinity, SQLite compares '12'
        // as 12, so it still matches.
        return dbHelper.getWritableDatabase().update(TABLE, toContentValues(course), "puid=? and id=?",
            new String[]{course.getPuid(), String.valueOf(course.getId())});
    }

    public void deleteCourse(String puid, String courseId) {
        // courseId is the id as text and is matched the same way as in updateCourse.
        dbHelper.getWritableDatabase().delete(TABLE, "puid=? and id=?", new String[]{puid, courseId});
    }

    /** selection is raw SQL, as RkChapterDao's. */
    public List<RkCourseInfoEntity> queryCourses(String selection, String orderBy) {
        // A null selection returns every row. A null orderBy leaves the order to SQLite.
        return query(dbHelper.getReadableDatabase().query(TABLE, null, selection, null, null, null, orderBy), rowMapper);
    }

    /**
     * Shared by every query. It reads each column by name, so the order of the table's columns
     * doesn't matter.
     */
    private static final RowMapper<RkCourseInfoEntity> rowMapper = new BaseRowMapper<RkCourseInfoEntity>() {
        @Override
        public RkCourseInfoEntity mapRow(Cursor rs) throws SQLiteException {
            RkCourseInfoEntity c = new RkCourseInfoEntity();
            c.setId(getInt(rs, "id"));
            c.setPuid(getString(rs, "puid"));
            c.setCourseName(getString(rs, "course_name"));
            c.setClassify(getString(rs, "classify"));
            c.setExpiryTime(getString(rs, "expiry_time"));
            c.setTimeStamp(getString(rs, "time_stamp"));
            c.setShare(getString(rs, "share"));
            return c;
        }
    };
}

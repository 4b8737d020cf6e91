/*
 * Checks that the notification history store opens a database left at schema version 1 without
 * losing its stored row. It also checks that saving a history whose id is already stored updates
 * that row instead of adding another. The old table and row are written by hand first, so the
 * DAO's first open finds a version-1 file.
 */
package com.elnoren.mobile.notify.db;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.notify.NotifyHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotifyHistoryDaoTest {

    @Test
    public void aVersionOneStoreKeepsItsRowsAndSaveUpdatesTheSameReceiver() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("db_notify_history"), null);
        old.execSQL("CREATE TABLE tb_notify_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, target_type INTEGER, id TEXT, json TEXT, update_time INTEGER)");
        old.execSQL("INSERT INTO tb_notify_history (user_id, target_type, id, json, update_time) VALUES ('1001', 1, 'p1', '{}', 5)");
        old.setVersion(1);
        // The handle is closed before the DAO is created, so the DAO opens the file itself.
        old.close();

        NotifyHistoryDao dao = new NotifyHistoryDao(RuntimeEnvironment.getApplication());
        NotifyHistory same = history("p1", 9);
        // p1 already exists for user 1001 from the hand-written row, so this save must change its
        // update time from 5 to 9 and not add a second row.
        dao.save(same);
        dao.save(history("p2", 7));

        List<NotifyHistory> rows = dao.queryByUserOrdered("1001", 0);
        // Two rows, not three, shows that p1 was updated in place. The test expects p2 first and
        // p1 second.
        assertEquals(2, rows.size());
        assertEquals("p2", rows.get(0).getId());
        assertEquals("p1", rows.get(1).getId());
        assertEquals(9, rows.get(1).getUpdateTime());
    }

    /**
     * Builds a history for user 1001 with target type 1, the same user and type as the old row, so
     * that p1 collides with it.
     */
    private static NotifyHistory history(String id, long time) {
        NotifyHistory h = new NotifyHistory();
        h.setUserId("1001");
        h.setId(id);
        h.setTargetType(1);
        h.setUpdateTime(time);
        return h;
    }
}

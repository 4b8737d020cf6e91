package com.elnoren.mobile.mobileoa.schedule;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private Context context;
    private ScheduleDbHelper db;

    @Before
    public void setUp() throws Exception {
        Backend.start("todo.app.example");
        Backend.reset();
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        // init comes after the commit so the account it loads is the 1001 user written just above.
        AccountManager.getInstance().init();
        // the helper is kept for the process: an earlier test's one holds that test's database
        java.lang.reflect.Field instance = ScheduleDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field set to null, getInstance below builds a new helper on this test's
        // application.
        instance.set(null, null);
        db = ScheduleDbHelper.getInstance(context);
    }

    /**
     * Opens the detail screen fully set up; the first test uses typeFrom -1 with cid 0 for a new
     * schedule, and typeFrom 0 with a stored cid to reopen one.
     */
    private ScheduleDetailActivity open(int typeFrom, int cid) {
        Intent intent = new Intent(context, ScheduleDetailActivity.class).putExtra("typeFrom", typeFrom).putExtra("scheduleID", cid);
        return Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aNewScheduleIsStoredWithTheTimeOfItsTitleAnAlarmAndTheServersSid() {
        Backend.reply("todo.app.example/interface/todo/addtodo", "{\"result\":1,\"data\":77}");
        ScheduleDetailActivity activity = open(-1, 0);
        // Saving with an empty title must be refused with a toast and leave the screen open.
        Wait.tap(activity.findViewById(R.id.btnRight));
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.schedule_detail_title)).setText("2030-01-02 10:30 开会");
        // The reminder is one hour ahead so the alarm is in the future; the title text carries its
        // own date and time, which the test expects to become the happen time.
        long remind = System.currentTimeMillis() + 3600_000L;
        activity.onRemindTimeChanged(0, true, remind);
        // Clears the flag the reminder callback may have set, so the saved time is expected to
        // come from the title text rather than from a picked time.
        activity.timeChanged = false;
        Wait.tap(activity.findViewById(R.id.btnRight));
        assertTrue(activity.isFinishing());

        // Saving closes the screen and writes exactly one row for user 1001; formatting its happen
        // time back must give the text at the start of the title.
        List<ScheduleInfo> list = db.getSchedules("1001");
        assertEquals(1, list.size());
        ScheduleInfo info = list.get(0);
        assertEquals("2030-01-02 10:30", ScheduleTimeUtil.formatTime(context, info.getHappentime()));
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The next alarm must fire at exactly the reminder time chosen above.
        assertEquals(remind, shadowOf(am).getNextScheduledAlarm().triggerAtTime);
        // The reply's data value 77 reaches the row as its sid only after the reply is handled, so
        // it is polled; doType is expected to be 0 by then.
        Wait.until(() -> db.getSchedule(info.getCid()).getSid() == 77);
        assertEquals(0, db.getDoType(info.getCid()));
        assertTrue(Backend.requests("/interface/todo/addtodo").get(0).form.get("content").contains("开会"));

        // opened again, "done" saves and closes; the edit goes to edittodo
        Backend.reply("todo.app.example/interface/todo/edittodo", "{\"result\":1}");
        // Reopening by the saved cid, the done icon must close the screen, set donestate to 1 and
        // send an edittodo request, which is polled because it may arrive later.
        ScheduleDetailActivity opened = open(0, info.getCid());
        Wait.tap(opened.findViewById(R.id.detail_done_icon));
        assertTrue(opened.isFinishing());
        assertEquals(1, db.getSchedule(info.getCid()).getDonestate());
        Wait.until(() -> !Backend.requests("/interface/todo/edittodo").isEmpty());
    }

    @Test
    public void pullAddsAndDropsTodosAndRemovingASyncedOneWaitsForTheServer() {
        // Sid 5 marks this row as already on the server; the pull below reports id 5 as deleted,
        // so the row must be removed.
        ScheduleInfo gone = new ScheduleInfo();
        gone.setTitle("旧");
        gone.setAccount("1001");
        gone.setSid(5);
        int goneCid = db.insertSchedule(gone);
        // A label that exists only locally; syncing it must report true and leave no label of that
        // name for the account.
        ScheduleLabelInfo label = new ScheduleLabelInfo("本地");
        label.setAccount("1001");
        int labelCid = db.insertLabel(label);
        label.setCid(labelCid);
        assertTrue(ScheduleSync.syncLabelAndTodos(context, label));
        assertFalse(db.labelExists("1001", "本地"));

        Backend.reply("todo.app.example/interface/synchrodata/pulldata", "{\"result\":1,\"data\":{\"pullTime\":900,"
                + "\"todos\":[{\"id\":9,\"isDeleted\":0,\"content\":\"{\\\"title\\\":\\\"新\\\",\\\"account\\\":\\\"1001\\\"}\"},"
                + "{\"id\":5,\"isDeleted\":1,\"content\":\"{}\"}],"
                + "\"labels\":[{\"id\":3,\"isDeleted\":0,\"labelName\":\"工作\",\"content\":\"{\\\"labelname\\\":\\\"工作\\\",\\\"account\\\":\\\"1001\\\"}\"}]}}");
        // A one-element array lets the anonymous callback set a flag that the Wait.until lambda
        // can read, since captured locals must be effectively final.
        boolean[] done = new boolean[1];
        ScheduleSync.pullData(context, "1001", new SyncCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        Wait.until(() -> done[0]);
        // The first pull for this account asks from modifyTime 0.
        assertTrue(Backend.requests("/interface/synchrodata/pulldata").get(0).query.contains("modifyTime=0&account=1001"));
        assertNull(db.getSchedule(goneCid));
        ScheduleInfo added = db.getBySid(9);
        assertEquals("新", added.getTitle());
        assertEquals(0, added.getDoType());
        assertNotNull(db.getLabel("工作", "1001"));
        assertTrue(Backend.requests().stream().filter(r -> r.host.equals("todo.app.example")).count() == 1);

        Backend.reply("todo.app.example/interface/todo/deltodo", "{\"result\":1}");
        ScheduleManager.getInstance(context).removeSchedule(context, added);
        assertEquals(3, db.getDoType(added.getCid()));
        Wait.until(() -> db.getSchedule(added.getCid()) == null);
    }
}

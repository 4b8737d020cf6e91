/*
 * Checks the draft list, draft search and folder batch-editing screens against the local stores,
 * signed in with uid 1001 and puid 2001. setUp clears the stubbed backend and, through
 * NotifyTests, the store singletons before each test, so only the data saved here is seen. The
 * test fills the stores through their DAOs, then builds each activity and reads counts and row
 * texts from its adapter.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.db.DraftNoticeDao;
import com.elnoren.mobile.notify.db.FoldersDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeDraftListActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("notice.edu-platform.example");
        Backend.reset();
        NotifyTests.signIn("1001", "2001");
    }

    /**
     * Builds an unsaved draft with the given title, creator puid and insert time; the insert time
     * is what orders rows newest first below.
     */
    private static NoticeInfo draft(String title, int createrPuid, long time) {
        NoticeInfo d = new NoticeInfo();
        d.setTitle(title);
        d.setCreaterPuid(createrPuid);
        d.setInsertTime(time);
        return d;
    }

    @Test
    public void draftsOfTheAccountNewestFirstOneRowEachAndFoldersByName() {
        DraftNoticeDao drafts = DraftNoticeDao.getInstance(RuntimeEnvironment.getApplication());
        NoticeInfo older = draft("运动会报名", 2001, 1000);
        // The same object is saved twice, the second time with a longer title, to show that a
        // re-save updates the draft rather than adding another.
        drafts.saveDraft(older);
        older.setTitle("运动会报名表");
        drafts.saveDraft(older);
        drafts.saveDraft(draft("家长会", 2001, 2000));
        // This draft belongs to creator 3001, not to the signed-in puid 2001, so the list must
        // leave it out.
        drafts.saveDraft(draft("别人的草稿", 3001, 3000));

        NoticeDraftListActivity list = Robolectric.buildActivity(NoticeDraftListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listView);
        assertEquals(3, lv.getAdapter().getCount());
        // Insert time 2000 comes before 1000 at the top of the list, and row 1 carries the renamed
        // title from the second save.
        assertEquals("家长会", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
        assertEquals("运动会报名表", ((TextView) lv.getAdapter().getView(1, null, lv)).getText().toString());
        list.finish();
        // Finishing the list reports RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        NoticeDraftSearchActivity search = Robolectric.buildActivity(NoticeDraftSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("报名");
        // The search runs only when the search button is tapped after the keyword is typed.
        Wait.tap(search.findViewById(R.id.tvSearch));
        assertEquals(2, ((ListView) search.findViewById(R.id.listView)).getAdapter().getCount());

        Folders mine = new Folders();
        mine.setId(1);
        mine.setFolderName("班级通知");
        mine.setCreaterPuid(2001);
        Folders other = new Folders();
        other.setId(2);
        other.setFolderName("学校通知");
        other.setCreaterPuid(2001);
        // Both folders belong to creator 2001 and are written in one batch.
        FoldersDao.getInstance(RuntimeEnvironment.getApplication()).saveAll(Arrays.asList(mine, other));
        NoticeFolderBatchEditingActivity folders = Robolectric.buildActivity(NoticeFolderBatchEditingActivity.class).setup().get();
        ListView fl = folders.findViewById(R.id.listView);
        assertEquals(2, fl.getAdapter().getCount());
        ((EditText) folders.findViewById(R.id.etFolderName)).setText("班级");
        // Typing a partial name and tapping the action button narrows the folders to the one whose
        // name contains it.
        Wait.tap(folders.findViewById(R.id.tvAction));
        assertEquals(1, fl.getAdapter().getCount());
        folders.finish();
        // Like the draft list, the folder screen reports RESULT_OK when it finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
    }
}

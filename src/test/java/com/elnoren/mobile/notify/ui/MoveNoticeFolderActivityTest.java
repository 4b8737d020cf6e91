/*
 * Moves a notice into a notice folder through the folder list screen. Folders come from the stub
 * host, and a root row sits ahead of them in the list. In the first case a single notice taps the
 * root row, where it already is, and is refused locally; it then taps a real folder, and the
 * screen closes with the updated notice and the target folder. In the second case a batch move is
 * refused by the server, and the screen stays open.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoveNoticeFolderActivityTest {

    /**
     * Folder JSON template whose placeholders are the name, the id and the uuid suffix. For
     * example, format(FOLDER, "考试", 13, 13) gives id 13 and uuid u-13.
     */
    private static final String FOLDER = "{\"createrPuid\":2001,\"folderName\":\"%s\",\"id\":%d,\"insertTime\":1700000000000,"
            + "\"noticeCount\":0,\"order\":0,\"pid\":0,\"top\":0,\"updateTime\":1700000000000,\"uuid\":\"u-%d\",\"xpath\":\"/\"}";

    @Before
    public void setUp() throws Exception {
        Backend.start("notice.edu-platform.example");
        Backend.reset();
        NotifyTests.signIn("1001", "2001");
    }

    @Test
    public void aTappedFolderGetsTheNoticeAndTheRootRowRefusesTheSameFolder() {
        // Two folders plus the root row make three rows.
        Backend.reply("notice.edu-platform.example/apis/notice/getFolders", "{\"result\":1,\"data\":["
                + String.format(FOLDER, "作业", 12, 12) + "," + String.format(FOLDER, "考试", 13, 13) + "]}");
        // The move reply returns folder 13 as its data.
        Backend.reply("notice.edu-platform.example/apis/notice/moveNotice",
                "{\"result\":1,\"msg\":\"移动成功\",\"data\":" + String.format(FOLDER, "考试", 13, 13) + "}");
        // Only the id is set on this notice, so no folder is given for it.
        NoticeInfo notice = new NoticeInfo();
        notice.setId(5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoveNoticeFolderActivity.class).putExtra("noticeInfo", notice);
        MoveNoticeFolderActivity activity = Robolectric.buildActivity(MoveNoticeFolderActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        Wait.until(() -> list.getAdapter().getCount() == 3);

        // Row 0 is the root row. Tapping it shows the same-folder toast and sends no move, which
        // is why the first recorded move is the one to folder 13.
        Wait.tap(list.getAdapter().getView(0, null, list));
        assertEquals("同一目录下不能移动", ShadowToast.getTextOfLatestToast());
        // Row 2 is the second folder, 考试, with id 13.
        Wait.tap(list.getAdapter().getView(2, null, list));
        Wait.until(activity::isFinishing);

        String query = Backend.requests("/apis/notice/moveNotice").get(0).query;
        // The move names the target by its uuid, not by its numeric id.
        assertTrue(query, query.contains("noticeId=5") && query.contains("folderUuid=u-13"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries the notice with its folder id changed to 13, together with the target
        // folder.
        assertEquals(13, ((NoticeInfo) result.getParcelableExtra("noticeInfo")).getFolderId());
        assertEquals("u-13", ((Folders) result.getParcelableExtra("folder")).getUuid());
    }

    @Test
    public void aRefusedMoveShowsTheErrorAndStays() {
        Backend.reply("notice.edu-platform.example/apis/notice/getFolders", "{\"result\":1,\"data\":[" + String.format(FOLDER, "作业", 12, 12) + "]}");
        Backend.reply("notice.edu-platform.example/apis/notice/moveNotice", "{\"result\":0,\"errorMsg\":\"文件夹不存在\"}");
        // A batch is given as the notice ids joined by commas, plus a source folder id and a
        // count.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoveNoticeFolderActivity.class)
                .putExtra("noticeId", "5,6").putExtra("folderId", 3).putExtra("moveNoticeNumber", 2);
        MoveNoticeFolderActivity activity = Robolectric.buildActivity(MoveNoticeFolderActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // One folder plus the root row make two rows, and row 1 is folder 12.
        Wait.until(() -> list.getAdapter().getCount() == 2);
        Wait.tap(list.getAdapter().getView(1, null, list));
        Wait.until(() -> "文件夹不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The comma between the ids is URL-encoded as %2C in the query.
        assertTrue(Backend.requests("/apis/notice/moveNotice").get(0).query.contains("noticeId=5%2C6"));
        // A refused move shows its errorMsg and leaves the screen open.
        assertTrue(!activity.isFinishing());
    }
}

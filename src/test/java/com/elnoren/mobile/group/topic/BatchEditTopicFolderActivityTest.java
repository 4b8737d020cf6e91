/*
 * Drives the folder batch-edit screen under Robolectric against the stubbed Backend. setUp starts
 * the stub host, signs in, queues a two-folder getTopicList reply and opens the screen, so every
 * test begins with those rows laid out. Each test ticks row check boxes, queues the reply for the
 * call it expects, presses a button, then reads back the form or query the screen sent.
 * aFolderWithoutUuidThatIsUnpickedIsNotDeleted queues its own folder list and opens a second
 * instance, so its rows differ from setUp's.
 */
package com.elnoren.mobile.group.topic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.CheckBox;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.ui.NotifyTests;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BatchEditTopicFolderActivityTest {

    private BatchEditTopicFolderActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Backend.start("group.api.example");
        Backend.reset();
        NotifyTests.signIn("1001", "2001");
        // The first folder carries both id and folder_uuid and the second only id. The sort and
        // delete assertions below depend on that difference and on this order.
        Backend.reply("group.api.example/apis/topic/getTopicList", "{\"result\":1,\"folder_list\":["
                + "{\"id\":12,\"folder_uuid\":\"u12\",\"name\":\"作业\"},{\"id\":30,\"name\":\"资料\"}]}");
        open();
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchEditTopicFolderActivity.class);
        // The Group is built from JSON by Gson, so only id and bbsid are set. bbsid "b7" must come
        // back in the delete form.
        intent.putExtra("group", new Gson().fromJson("{\"id\":\"7\",\"bbsid\":\"b7\"}", Group.class));
        activity = Robolectric.buildActivity(BatchEditTopicFolderActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.rvTopicFolder);
        // Rows load asynchronously, so the test waits until the adapter holds both folders before
        // touching them.
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        // A RecyclerView creates no view holders until it is measured and laid out. Without these
        // two calls, findViewHolderForAdapterPosition returns null and row() throws.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1000);
    }

    /**
     * Returns the check box of an adapter row. It works only for rows that fit in the 1000-pixel
     * layout height given in open().
     */
    private CheckBox row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_select);
    }

    @Test
    public void deletingPickedFoldersSendsTheirIdsAndAnEmptiedListCloses() {
        Button delete = activity.findViewById(R.id.btn_delete);
        assertEquals("作业", row(0).getText().toString());
        row(0).performClick();
        // After one folder is picked, the delete button text turns opaque white (ARGB 0xFFFFFFFF).
        assertEquals(0xFFFFFFFF, delete.getCurrentTextColor());
        row(1).performClick();
        Backend.reply("group.api.example/apis/folder/deleteFolders", "{\"result\":1,\"msg\":\"已删除\"}");
        // After deleting, the screen reloads the list. An empty folder_list is what the test
        // expects to make the activity finish.
        Backend.reply("group.api.example/apis/topic/getTopicList", "{\"result\":1,\"folder_list\":[]}");
        Backend.clear();
        delete.performClick();
        // Delete first shows a confirm dialog, and only its OK view sends deleteFolders.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Wait.until(() -> activity.isFinishing());
        Backend.Request sent = Backend.requests("/apis/folder/deleteFolders").get(0);
        assertEquals("2001", sent.form.get("puid"));
        assertEquals("b7", sent.form.get("bbsid"));
        // Picked ids are joined with a comma in row order: row 0 gives 12, row 1 gives 30.
        assertEquals("12,30", sent.form.get("folderIds"));
    }

    @Test
    public void doneSavesTheOrderByUuidOrId() {
        Backend.reply("group.api.example/apis/folder/sortFolders", "{\"result\":1,\"msg\":\"已保存\"}");
        activity.findViewById(R.id.btnRight).performClick();
        Wait.until(() -> activity.isFinishing());
        String query = Backend.requests("/apis/folder/sortFolders").get(0).query;
        // The whole query is the failure message, so a mismatch shows what was really sent. The
        // encoded sortJson expectation has to change whenever the folder list queued in setUp
        // changes.
        assertTrue(query, query.contains("sortJson=%5B%7B%22folder_uuid%22%3A%22u12%22%2C%22sort%22%3A1%7D%2C%7B%22id%22%3A30%2C%22sort%22%3A2%7D%5D"));
    }

    @Test
    public void aFolderWithoutUuidThatIsUnpickedIsNotDeleted() {
        // Replaces the queued list with two folders that have no folder_uuid, then opens a fresh
        // activity over it.
        Backend.reply("group.api.example/apis/topic/getTopicList", "{\"result\":1,\"folder_list\":["
                + "{\"id\":30,\"name\":\"资料\"},{\"id\":31,\"name\":\"课件\"}]}");
        open();
        assertEquals("资料", row(0).getText().toString());
        row(0).performClick();
        row(1).performClick();
        // The second tap on row 1 unpicks it again, so only id 30 should be sent.
        row(1).performClick();
        Backend.reply("group.api.example/apis/folder/deleteFolders", "{\"result\":1,\"msg\":\"已删除\"}");
        Backend.clear();
        activity.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // One folder stays in the list, so the screen is not expected to finish. The test waits
        // for the request itself instead.
        Wait.until(() -> !Backend.requests("/apis/folder/deleteFolders").isEmpty());
        assertEquals("30", Backend.requests("/apis/folder/deleteFolders").get(0).form.get("folderIds"));
    }
}

/*
 * Runs GroupResourceActivity under Robolectric against canned Backend replies, with an account
 * stored and loaded in setUp. Each test registers replies for group info and folder content before
 * open() builds the activity around a root folder Resource. It then waits on the list, the title
 * or the reload bar as the loads complete. The first test runs folder navigation, adding through
 * the right-button menu, and swipe deletion as one sequence. Its steps must stay in order, because
 * later waits count requests made by earlier steps.
 */
package com.elnoren.mobile.group.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.SwipeListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupResourceActivityTest {

    /**
     * Application context shared by setUp, for the account preferences, and by open, for the
     * launch intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start("group.api.example", "resource.example");
        Backend.reset();
        // The account JSON is written with commit, which writes synchronously, so the init call
        // after it reads uid 1001 and puid 2001 from the "account" preferences.
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"2001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
    }

    /**
     * The root folder has cfid -1, which is why every root-content reply below is keyed with
     * cfid=-1 and ownerId=g1, the groupId extra.
     */
    private GroupResourceActivity open() {
        Resource root = new Resource();
        root.setCataid("100000017");
        root.setCfid(-1);
        root.setContent("{\"folderName\":\"根目录\",\"cfid\":-1}");
        Intent intent = new Intent(app, GroupResourceActivity.class).putExtra("groupId", "g1").putExtra("folder", root);
        return Robolectric.buildActivity(GroupResourceActivity.class, intent).setup().get();
    }

    @Test
    public void foldersOpenAndGoBackAndPicksAreUploadedAndASwipedRowIsDeleted() {
        // groupAuth grants addData, addDataFolder and delData; the right button is expected
        // visible, and only this test also grants delete.
        Backend.reply("group.api.example/apis/group/getGroupInfo",
                "{\"result\":1,\"id\":\"g1\",\"groupAuth\":{\"addData\":1,\"addDataFolder\":1,\"delData\":1}}");
        // Root content holds a folder f1 (same cataid as the root, cfid 7 inside its content) and
        // a resource r1. The adapter reaches 3 for these two entries, and the second test reaches
        // 2 for one, so the count always runs one above the returned entries.
        Backend.reply("resource.example/apis/folder/content?ownertype=1&ownerId=g1&cfid=-1",
                "{\"result\":1,\"data\":[{\"cataid\":\"100000017\",\"id\":\"f1\",\"content\":\"{\\\"folderName\\\":\\\"课件\\\",\\\"cfid\\\":7}\"},"
                        + "{\"cataid\":\"100000019\",\"id\":\"r1\",\"content\":\"{\\\"name\\\":\\\"讲义.pdf\\\"}\"}]}");
        Backend.reply("resource.example/apis/folder/content?ownertype=1&ownerId=g1&cfid=7",
                "{\"result\":1,\"data\":[{\"cataid\":\"100000019\",\"id\":\"r2\",\"content\":\"{\\\"name\\\":\\\"第一章.ppt\\\"}\"}]}");
        GroupResourceActivity activity = open();
        TextView title = activity.findViewById(R.id.tvTitle);
        SwipeListView list = activity.findViewById(R.id.listView);
        Wait.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("小组资料", title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRight).getVisibility());

        // Clicking row 0, folder f1, loads cfid 7. The title becomes its folderName, and its
        // single entry gives a count of 2.
        shadowOf((ListView) list).performItemClick(0);
        Wait.until(() -> "课件".contentEquals(title.getText()));
        assertEquals(2, list.getAdapter().getCount());
        // Back returns to the root, and the title is restored to the group resource title.
        activity.onBackPressed();
        assertEquals("小组资料", title.getText().toString());

        // The add reply is registered before the menu is opened, so it is in place when the upload
        // request goes out.
        Backend.reply("resource.example/apis/resource/add", "{\"result\":1,\"msg\":\"添加成功\"}");
        Resource picked = new Resource();
        picked.setCataid("100000006");
        picked.setContent("{\"title\":\"周记\"}");
        // The right button shows a popup whose list item 2 is the add-resource entry. Item 0 of
        // the dialog it opens is then chosen, and addResources on the ResourceManager singleton
        // stands in for the user's pick.
        Wait.tap(activity.findViewById(R.id.btnRight));
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("添加资料", menu.getAdapter().getItem(2));
        shadowOf(menu).performItemClick(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        ResourceManager.getInstance().addResources(new ArrayList<>(Collections.singletonList(picked)));
        Wait.until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("POST", Backend.requests("/apis/resource/add").get(0).method);
        // Waits until three folder-content requests have been recorded, two of them the root and
        // cfid 7 loads above.
        Wait.until(() -> Backend.requests("/apis/folder/content").size() == 3);
        // the folder's reloaded content has come back before a row is deleted
        Wait.until(() -> activity.findViewById(R.id.loading_transparent).getVisibility() == View.GONE);

        Backend.reply("resource.example/apis/resource/delete", "{\"result\":1}");
        // populateItems creates the row views so getChildAt works. openItem(1) swipes open row 1,
        // which after the reload is r1 again, exposing its tvDelete.
        shadowOf((ListView) list).populateItems();
        list.openItem(1);
        Wait.tap(list.getChildAt(1).findViewById(R.id.tvDelete));
        Wait.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
        // A confirmed delete drops the count from 3 to 2, and the request names r1.
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertTrue(Backend.requests("/apis/resource/delete").get(0).query.contains("id=r1"));
    }

    @Test
    public void anAppIsDrawnByTheResourceListAdapterAndItsMoveOpensTheMoveScreen() {
        // No delData here; this test only needs the app row and its move option.
        Backend.reply("group.api.example/apis/group/getGroupInfo",
                "{\"result\":1,\"id\":\"g1\",\"groupAuth\":{\"addData\":1,\"addDataFolder\":1}}");
        // A single app entry (cataid 100000001) gives a count of 2. Its content name becomes the
        // row label.
        Backend.reply("resource.example/apis/folder/content?ownertype=1&ownerId=g1&cfid=-1",
                "{\"result\":1,\"data\":[{\"cataid\":\"100000001\",\"id\":\"a1\",\"content\":\"{\\\"appid\\\":\\\"1003\\\",\\\"name\\\":\\\"云盘\\\"}\"}]}");
        GroupResourceActivity activity = open();
        SwipeListView list = activity.findViewById(R.id.listView);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        shadowOf((ListView) list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("云盘", ((TextView) row.findViewById(R.id.tvLabel)).getText().toString());
        // tv_option1 on the row starts ResourceMoveActivity, which is read from the shadow's next
        // started intent.
        Wait.tap(row.findViewById(R.id.tv_option1));
        assertEquals(ResourceMoveActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedGroupShowsTheReloadBarAndItsMessage() {
        // With result 0 the activity shows the reload bar and toasts the server's msg text.
        Backend.reply("group.api.example/apis/group/getGroupInfo", "{\"result\":0,\"msg\":\"小组不存在\"}");
        GroupResourceActivity activity = open();
        Wait.until(() -> activity.findViewById(R.id.reload).getVisibility() == View.VISIBLE);
        assertEquals("小组不存在", ShadowToast.getTextOfLatestToast());
    }
}

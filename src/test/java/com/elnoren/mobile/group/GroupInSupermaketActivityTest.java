/*
 * Tests GroupInSupermaketActivity, a two-page screen that opens on page 1 and has a list of the
 * user's groups on page 0. The list test loads groups by folder, opens a folder, then uses the
 * right-button popup menu to open the folder editor and checks that a "changed" result triggers a
 * reload. The join test takes the "加入小组" menu item into a search screen and checks the category
 * sent with the search.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.group.branch.GroupFolderEditorActivity;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.webapp.WebViewerParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupInSupermaketActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start("group.api.example");
        Backend.reset();
    }

    @Test
    public void theListTabLoadsGroupsByFolderAndAnEditThatChangedReloads() {
        Backend.reply("group.api.example/apis/group/getMyGroups",
                "{\"result\":1,\"list\":[{\"id\":\"f1\",\"name\":\"班级\",\"isFolder\":1},{\"id\":\"g1\",\"name\":\"一班\",\"folderId\":\"f1\"},{\"id\":\"g2\",\"name\":\"读书会\"}]}");
        WebViewerParams params = new WebViewerParams();
        params.setUrl("http://market.example/app/circle/market");
        Intent intent = new Intent(app, GroupInSupermaketActivity.class).putExtra("webViewerParams", params);
        GroupInSupermaketActivity activity = Robolectric.buildActivity(GroupInSupermaketActivity.class, intent).setup().get();
        NoScrollViewPager pager = activity.findViewById(R.id.viewpager);
        // The screen opens on page 1; the group list is on page 0.
        assertEquals(1, pager.getCurrentItem());

        Wait.tap(activity.findViewById(R.id.rbtnLeft));
        assertEquals(0, pager.getCurrentItem());
        // The right button stays visible on the list page, since the menu it opens is used below.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRight).getVisibility());
        ListView groups = activity.findViewById(R.id.lvGroups);
        // The reply holds folder f1, group g1 inside f1, and group g2 outside any folder; only the
        // top-level f1 and g2 are rows, so the count is 2.
        Wait.until(() -> groups.getAdapter().getCount() == 2);
        shadowOf(groups).performItemClick(0);
        // Clicking the folder row shows its contents, with "一班" first.
        assertEquals("一班", groups.getAdapter().getItem(0));

        Wait.tap(activity.findViewById(R.id.btnRight));
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup lists its actions by label; "编辑" is at position 3.
        assertEquals("编辑", menu.getAdapter().getItem(3));
        shadowOf(menu).performItemClick(3);
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GroupFolderEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        Bundle changed = new Bundle();
        changed.putBoolean("changed", true);
        // The editor returns "changed" true inside a "result" bundle, which makes the list ask
        // getMyGroups a second time.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("result", changed));
        Wait.until(() -> Backend.requests("/apis/group/getMyGroups").size() == 2);

        // Back from inside the folder returns to the top level, which again shows f1 and g2.
        activity.onBackPressed();
        assertEquals(2, groups.getAdapter().getCount());
    }

    @Test
    public void joiningFromTheMenuSearchesInItsCategory() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("http://market.example/app/circle/market");
        Intent intent = new Intent(app, GroupInSupermaketActivity.class).putExtra("webViewerParams", params);
        GroupInSupermaketActivity market = Robolectric.buildActivity(GroupInSupermaketActivity.class, intent).setup().get();
        Wait.tap(market.findViewById(R.id.btnRight));
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("加入小组", menu.getAdapter().getItem(2));
        shadowOf(menu).performItemClick(2);
        // The menu starts ContainerFragmentActivity without a result; it is built from that
        // started intent so its search can be driven.
        Activity join = Robolectric.buildActivity(ContainerFragmentActivity.class, shadowOf(market).getNextStartedActivity()).setup().get();
        ((EditText) join.findViewById(R.id.etKeyword)).setText("读书");
        Wait.tap(join.findViewById(R.id.btnSearch));
        Wait.until(() -> Backend.requests("/apis/group/searchGroup").size() == 1);
        // The search is sent with cateName "小组" as a query parameter.
        assertEquals("小组", Uri.parse(Backend.requests("/apis/group/searchGroup").get(0).url).getQueryParameter("cateName"));
    }
}

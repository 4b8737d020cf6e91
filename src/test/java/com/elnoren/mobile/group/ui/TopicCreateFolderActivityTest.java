/*
 * Runs TopicCreateFolderActivity in create mode for a group parsed from JSON (id 7). An empty name
 * is refused with a toast. A public folder is created through group.api createFolder with pid 0
 * and returned with folderType 1 and a TopicFolder. In FROM_RESOURCE_FOLDER mode with private
 * selected, the request is a POST to the resource host's folder/create. A refusal there toasts
 * errorMsg and keeps the activity open.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.notify.ui.NotifyTests;
import com.google.gson.Gson;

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
public class TopicCreateFolderActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("group.api.example", "resource.example");
        Backend.reset();
        // Signs in with uid 1001 and puid 2001 before each test.
        NotifyTests.signIn("1001", "2001");
    }

    /**
     * The intent carries isCreate true, the caller's mode, and a Group parsed by Gson with id 7
     * and bbsid b7.
     */
    private TopicCreateFolderActivity open(int from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicCreateFolderActivity.class)
                .putExtra("isCreate", true).putExtra("from", from)
                .putExtra("groupInfo", new Gson().fromJson("{\"id\":\"7\",\"bbsid\":\"b7\"}", Group.class));
        return Robolectric.buildActivity(TopicCreateFolderActivity.class, intent).setup().get();
    }

    @Test
    public void aPublicFolderIsCreatedAndReturned() {
        Backend.reply("group.api.example/apis/folder/createFolder",
                "{\"result\":1,\"msg\":\"创建成功\",\"data\":{\"id\":5,\"folder_uuid\":\"u5\",\"name\":\"资料\"}}");
        TopicCreateFolderActivity activity = open(0);
        // The first tap, with no name, only toasts the empty-name message and finishes nothing.
        activity.findViewById(R.id.btnRight).performClick();
        assertEquals("文件夹名字不能为空!!", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editGroupName)).setText("资料");
        activity.findViewById(R.id.btnRight).performClick();
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // A public folder comes back as folderType 1, with the created TopicFolder holding
        // folder_uuid u5.
        assertEquals(1, result.getIntExtra("folderType", 0));
        assertEquals("u5", ((TopicFolder) result.getParcelableExtra("topicFolder")).getFolder_uuid());
        String query = Backend.requests("/apis/folder/createFolder").get(0).query;
        // The query names the group 7 and pid 0.
        assertTrue(query, query.contains("groupId=7") && query.contains("pid=0"));
    }

    @Test
    public void aPrivateFolderIsPostedAndARefusalIsShown() {
        Backend.reply("resource.example/apis/folder/create", "{\"result\":0,\"errorMsg\":\"没有权限\"}");
        TopicCreateFolderActivity activity = open(TopicCreateFolderActivity.FROM_RESOURCE_FOLDER);
        // rl_private picks the private option, which together with this mode routes the request to
        // the resource host.
        activity.findViewById(R.id.rl_private).performClick();
        ((EditText) activity.findViewById(R.id.editGroupName)).setText("私密");
        activity.findViewById(R.id.btnRight).performClick();
        Wait.until(() -> "没有权限".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("POST", Backend.requests("/apis/folder/create").get(0).method);
        // After the refusal the activity is still open, so the user can retry.
        assertTrue(!activity.isFinishing());
    }
}

package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.clouddisk.CloudDiskFile;
import com.elnoren.mobile.clouddisk.bean.CloudCopyRightResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.fanzhou.common.JsonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudEditTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("clouddisk.example", "cloud-disk.example", "pan.cloud-disk.example");
        Backend.reset();
        CloudTestAccount.signIn("1001", "1001");
    }

    /**
     * Builds an explicit intent for the given screen on the test application; callers add their
     * own extras.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, visiting children
     * in index order and returning null when nothing matches. A view that is not a ViewGroup fails
     * the loop condition at once, so only its own text is checked.
     */
    private static View byText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Saving on these screens goes through the right action of the CToolbar with id top, so this
     * presses that action directly.
     */
    private static void save(Activity activity) {
        ((CToolbar) activity.findViewById(R.id.top)).getRightAction().performClick();
    }

    @Test
    public void aBlankNameIsRefusedAndANewFolderIsCreatedAtTheTop() {
        Backend.reply("clouddisk.example/pan/folder/create", "{\"result\":true,\"data\":{\"name\":\"资料\",\"resid\":\"d9\",\"isfile\":false}}");
        // Without a token extra, the screen is expected to close during setup and toast a
        // parameter error.
        assertTrue(Robolectric.buildActivity(CloudEditActivity.class, intent(CloudEditActivity.class)).setup().get().isFinishing());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        CloudEditActivity activity = Robolectric.buildActivity(CloudEditActivity.class, intent(CloudEditActivity.class).putExtra("token", "tk")).setup().get();

        // An empty name is refused with a toast, and nothing is sent.
        save(activity);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editFileName)).setText("资料");
        save(activity);

        // The create request is asynchronous, so the test waits for the screen to finish before it
        // reads the result.
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned editItem carries the resid d9 from the reply's data.
        assertEquals("d9", ((CloudDiskFile1) shadowOf(activity).getResultIntent().getParcelableExtra("editItem")).getResid());
        assertEquals("POST", Backend.requests("/pan/folder/create").get(0).method);
    }

    @Test
    public void aRenamedFileKeepsItsHiddenExtension() {
        Backend.reply("clouddisk.example/pan/group/rename", "{\"result\":true}");
        CloudDiskFile1 file = new CloudDiskFile1();
        file.setName("report.pdf");
        file.setResid("r1");
        file.setIsfile(true);
        // The group cloud type routes the rename to /pan/group/rename, which is the only endpoint
        // given a reply here.
        Intent start = intent(CloudEditActivity.class).putExtra("token", "tk").putExtra("mode", CloudEditActivity.MODE_RENAME)
                .putExtra("editItem", file).putExtra("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_GROUP_CLOUD.ordinal());
        CloudEditActivity activity = Robolectric.buildActivity(CloudEditActivity.class, start).setup().get();
        EditText name = activity.findViewById(R.id.editFileName);
        // The edit box shows the name without its extension: report.pdf appears as report.
        assertEquals("report", name.getText().toString());

        name.setText("notes");
        save(activity);

        Wait.until(activity::isFinishing);
        // The extension is added back on save: notes plus .pdf gives notes.pdf.
        assertEquals("notes.pdf", ((CloudDiskFile1) shadowOf(activity).getResultIntent().getParcelableExtra("editItem")).getName());
    }

    @Test
    public void aFolderCreatedWithoutDataInTheReplyClosesTheScreen() {
        // The reply has result true but no data object, and the screen is still expected to finish
        // with RESULT_OK.
        Backend.reply("clouddisk.example/pan/folder/create", "{\"result\":true}");
        CloudEditActivity activity = Robolectric.buildActivity(CloudEditActivity.class, intent(CloudEditActivity.class).putExtra("token", "tk")).setup().get();
        ((EditText) activity.findViewById(R.id.editFileName)).setText("资料");
        save(activity);

        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRenameWithoutDataInTheReplyClosesTheScreen() {
        // With no yunPanType extra, the rename goes to /pan/rename instead of the group endpoint.
        Backend.reply("clouddisk.example/pan/rename", "{\"result\":true}");
        CloudDiskFile1 file = new CloudDiskFile1();
        file.setName("report.pdf");
        file.setResid("r1");
        file.setIsfile(true);
        CloudEditActivity activity = Robolectric.buildActivity(CloudEditActivity.class, intent(CloudEditActivity.class).putExtra("token", "tk")
                .putExtra("mode", CloudEditActivity.MODE_RENAME).putExtra("editItem", file)).setup().get();
        ((EditText) activity.findViewById(R.id.editFileName)).setText("notes");
        save(activity);

        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void savingAnUnchangedNameInsideAFolderClosesTheScreen() {
        CloudDiskFile1 item = new CloudDiskFile1();
        item.setName("资料");
        item.setResid("d2");
        CloudDiskFile1 folder = new CloudDiskFile1();
        folder.setResid("d1");
        CloudEditActivity activity = Robolectric.buildActivity(CloudEditActivity.class, intent(CloudEditActivity.class).putExtra("token", "tk")
                .putExtra("mode", CloudEditActivity.MODE_RENAME).putExtra("editItem", item).putExtra("folder", folder)).setup().get();
        // No reply is set and nothing is waited for: saving a name equal to the item's current
        // name is expected to close the screen at once, inside the click.
        save(activity);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOldScreenShowsTheReplysMessageAndClosesOnResultOne() {
        // The older screen reads result as a number, and 0 makes it toast the reply's msg.
        Backend.reply("clouddisk.example/pan/folder/create", "{\"result\":0,\"msg\":\"已存在\"}");
        Intent create = intent(CloudCreateAndEditActivity.class).putExtra("path", "/docs").putExtra("token", "tk");
        CloudCreateAndEditActivity creator = Robolectric.buildActivity(CloudCreateAndEditActivity.class, create).setup().get();
        ((EditText) creator.findViewById(R.id.editFileName)).setText("课件");
        save(creator);
        Wait.until(() -> "已存在".equals(ShadowToast.getTextOfLatestToast()));

        Backend.reply("clouddisk.example/pan/rename", "{\"result\":0,\"msg\":\"重名\"}");
        Intent start = intent(CloudCreateAndEditActivity.class).putExtra("path", "/docs").putExtra("token", "tk")
                .putExtra("mode", CloudCreateAndEditActivity.MODE_RENAME).putExtra("editItem", new CloudDiskFile("a.txt", true));
        CloudCreateAndEditActivity activity = Robolectric.buildActivity(CloudCreateAndEditActivity.class, start).setup().get();

        // Saving here without editing the name still sends a rename, unlike the newer screen
        // above. The first reply has result 0, so only its msg is toasted and the screen stays
        // open.
        save(activity);
        Wait.until(() -> "重名".equals(ShadowToast.getTextOfLatestToast()));
        // Replacing the reply with result 1 lets the same screen succeed on the second save.
        Backend.reply("clouddisk.example/pan/rename", "{\"result\":1}");
        save(activity);

        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void batchDeleteRemovesOwnItemsThenLeavesOthersShares() {
        Backend.reply("pan.cloud-disk.example/pan/delete", "{\"result\":true}");
        Backend.reply("pan.cloud-disk.example/pan/share/exit", "{\"result\":true}");
        ArrayList<CloudDiskFile1> list = new ArrayList<>();
        list.add(JsonHelper.getInstance().fromJson("{\"name\":\"a.pdf\",\"resid\":\"r1\",\"isfile\":true}", CloudDiskFile1.class));
        // This item's shareInfo owner is 2002, not the signed-in 1001, so it counts as someone
        // else's share; its shareid 7 is what leaving it sends.
        list.add(JsonHelper.getInstance().fromJson("{\"name\":\"共享\",\"resid\":\"r2\",\"shareInfo\":{\"owner\":\"2002\",\"rw\":{\"shareid\":\"7\"}}}", CloudDiskFile1.class));
        list.add(JsonHelper.getInstance().fromJson("{\"name\":\"b.pdf\",\"resid\":\"r3\",\"isfile\":true}", CloudDiskFile1.class));
        CloudBatchEditActivity activity = Robolectric.buildActivity(CloudBatchEditActivity.class,
                intent(CloudBatchEditActivity.class).putExtra("token", "tk").putExtra("list", list)).setup().get();
        ListView rows = activity.findViewById(R.id.list_view);
        // The ListView shadow has to populate its items before getChildAt returns rows.
        shadowOf(rows).populateItems();

        // Rows 0 and 1 are selected, the own file r1 and the share r2; row 2, b.pdf, stays
        // unselected.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        activity.findViewById(R.id.btn_delete).performClick();
        // The delete runs only after the confirm dialog's OK button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();

        // Three rows minus the two handled leave one, so the wait ends once both requests have
        // been answered.
        Wait.until(() -> rows.getAdapter().getCount() == 1);
        // Own items go to /pan/delete by resid and others' shares go to /pan/share/exit by
        // shareid. The trailing & shows that each list holds a single id.
        assertTrue(Backend.requests("/pan/delete").get(0).query.contains("resids=r1&"));
        assertTrue(Backend.requests("/pan/share/exit").get(0).query.contains("shareids=7&"));
        // Going back returns the remaining items as the result, and only r3 is left.
        activity.onBackPressed();
        ArrayList<Parcelable> left = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("list");
        assertEquals("r3", ((CloudDiskFile1) left.get(0)).getResid());
    }

    @Test
    public void leavingOnlyAnothersShareSendsTheExitRequest() {
        Backend.reply("pan.cloud-disk.example/pan/share/exit", "{\"result\":true}");
        ArrayList<CloudDiskFile1> list = new ArrayList<>();
        list.add(JsonHelper.getInstance().fromJson("{\"name\":\"a.pdf\",\"resid\":\"r1\",\"isfile\":true}", CloudDiskFile1.class));
        list.add(JsonHelper.getInstance().fromJson("{\"name\":\"共享\",\"resid\":\"r2\",\"shareInfo\":{\"owner\":\"2002\",\"rw\":{\"shareid\":\"7\"}}}", CloudDiskFile1.class));
        CloudBatchEditActivity activity = Robolectric.buildActivity(CloudBatchEditActivity.class,
                intent(CloudBatchEditActivity.class).putExtra("token", "tk").putExtra("list", list)).setup().get();
        ListView rows = activity.findViewById(R.id.list_view);
        shadowOf(rows).populateItems();

        rows.performItemClick(rows.getChildAt(1), 1, 1);
        activity.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();

        Wait.until(() -> rows.getAdapter().getCount() == 1);
        assertTrue(Backend.requests("/pan/share/exit").get(0).query.contains("shareids=7&"));
        // With no own item selected, no delete request is sent at all.
        assertTrue(Backend.requests("/pan/delete").isEmpty());
    }

    @Test
    public void theChooserMovesTheFilesIntoTheFolderShown() {
        // The folder list reply is empty, so the chooser shows no subfolders.
        Backend.reply("clouddisk.example/pan/list", "{\"result\":true,\"data\":[]}");
        Backend.reply("clouddisk.example/pan/move", "{\"result\":true}");
        CloudDiskFile1 file = new CloudDiskFile1();
        file.setResid("r1");
        CloudDiskFile1 parent = new CloudDiskFile1();
        parent.setResid("d4");
        ArrayList<CloudDiskFile1> moveList = new ArrayList<>();
        moveList.add(file);
        Intent start = intent(CloudChooseFolderActivity.class).putExtra("token", "tk").putExtra("parentItem", parent)
                .putParcelableArrayListExtra("moveList", moveList);
        CloudChooseFolderActivity activity = Robolectric.buildActivity(CloudChooseFolderActivity.class, start).setup().get();

        // Back from the starting folder d4 moves up to the top level instead of closing the
        // screen.
        activity.onBackPressed(); // up from the source folder to the top
        assertTrue(!activity.isFinishing());
        // Tapping the view found by its label confirms the move into the folder now shown.
        Wait.tap(byText(activity.getWindow().getDecorView(), "移动到此处"));

        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String query = Backend.requests("/pan/move").get(0).query;
        // The top level is sent as fldid=0, with r1 as the only resid.
        assertTrue(query, query.contains("resids=r1&fldid=0&"));
    }

    @Test
    public void theOwnerEditsTheCopyrightAndATooLongIntroIsCut() {
        Backend.reply("cloud-disk.example/pan/copyright/update", "{\"result\":true}");
        CloudCopyRightResponse.CopyRight copyRight = JsonHelper.getInstance().fromJson(
                "{\"objectid\":\"o1\",\"puid\":\"1001\",\"userInfo\":{\"realname\":\"张三\",\"schoolname\":\"一中\",\"puid\":\"1001\"}}",
                CloudCopyRightResponse.CopyRight.class);
        CloudCopyRightActivity viewer = Robolectric.buildActivity(CloudCopyRightActivity.class,
                intent(CloudCopyRightActivity.class).putExtra("copyRight", copyRight).putExtra("token", "tk")).setup().get();
        assertEquals("一中", ((TextView) viewer.findViewById(R.id.tv_school)).getText().toString());

        // As owner, clicking the content starts another CloudCopyRightActivity for editing, and
        // the test builds that activity from the started intent.
        viewer.findViewById(R.id.tv_content).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        CloudCopyRightActivity editor = Robolectric.buildActivity(CloudCopyRightActivity.class, edit).setup().get();
        StringBuilder intro = new StringBuilder();
        // 210 characters, ten over the limit.
        for (int i = 0; i < 210; i++) {
            intro.append('字');
        }
        ((EditText) editor.findViewById(R.id.et_content)).setText(intro);
        // The input is cut to 200 characters, with a toast, as soon as it is set.
        assertEquals("最多输入200个字", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.btnRight).performClick();

        Wait.until(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        CloudCopyRightResponse.CopyRight saved = shadowOf(editor).getResultIntent().getParcelableExtra("copyRight");
        assertEquals(200, saved.getIntro().length());
        Backend.Request request = Backend.requests("/pan/copyright/update").get(0);
        assertEquals("o1", request.form.get("objectid"));
        assertEquals(200, request.form.get("intro").length());
    }

    @Test
    public void theSyncHelpOpensFromHomeAndBackCloses() {
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Clicking the sync help entry on the home screen starts the help screen, which the test
        // then builds from the started intent.
        byText(home.getWindow().getDecorView(), "电脑同步云盘说明").performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        CloudFileDescriptionActivity help = Robolectric.buildActivity(CloudFileDescriptionActivity.class, open).setup().get();

        assertEquals("电脑同步云盘", ((TextView) help.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(((TextView) help.findViewById(R.id.tvTip2)).getText().toString().contains("客户端"));
        // The left toolbar button closes the help screen.
        help.findViewById(R.id.btnLeft).performClick();
        assertTrue(help.isFinishing());
    }
}

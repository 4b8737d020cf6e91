/*
 * Tests the cloud-disk screens against canned replies. It covers saving a local file through
 * CloudDiskHelper2, the category list with its delete and rename actions, search in select mode,
 * and the remote file picker with a kind filter and with back. It also covers the local file
 * manager feeding the upload list. setUp signs in and answers the token call with tk, which later
 * requests must carry. FILES holds one file, a.pdf (r1), and one folder, 资料 (d1). categoryList()
 * opens the category list on that data, and byText() finds row actions by their label.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.clouddisk.CloudDiskHelper2;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudBrowseTest {

    /**
     * Two entries, one file and one folder; the category list adds a search bar and a footer
     * around them.
     */
    private static final String FILES = "{\"result\":true,\"data\":[{\"name\":\"a.pdf\",\"resid\":\"r1\",\"isfile\":true},"
            + "{\"name\":\"资料\",\"resid\":\"d1\",\"isfile\":false}]}";

    @Before
    public void setUp() throws Exception {
        Backend.start("clouddisk.example");
        Backend.reset();
        CloudTestAccount.signIn("1001", "1001");
        // The token reply gives tk, which the checksum and list queries are checked for.
        Backend.reply("clouddisk.example/pan/token", "{\"result\":true,\"_token\":\"tk\"}");
    }

    @Test
    public void aFileTheDiskDoesNotKnowIsUploadedIntoTheOwnFolder() throws Exception {
        // A five-byte temp file is saved into folder f7, and the save reports through its callback
        // into messages.
        File file = File.createTempFile("notes", ".txt");
        Files.write(file.toPath(), "hello".getBytes("UTF-8"));
        // The checksum lookup and the upload both succeed. The save must go through the POST
        // upload and never through the share call.
        Backend.reply("clouddisk.example/pan/crcstatus", "{\"result\":true}");
        Backend.reply("clouddisk.example/pan/upload", "{\"result\":true}");
        Activity host = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        CloudDiskFile1 folder = new CloudDiskFile1();
        folder.setResid("f7");
        List<String> messages = new ArrayList<>();

        CloudDiskHelper2.getInstance(host).saveFile(host, file, folder, null, messages::add);

        // The first callback message must be 保存成功.
        Wait.until(() -> !messages.isEmpty());
        assertEquals("保存成功", messages.get(0));
        String crc = Backend.requests("/pan/crcstatus").get(0).query;
        // The checksum query carries the expected checksum value for the file content together
        // with the token.
        assertTrue(crc, crc.contains("crc=3610a686") && crc.contains("_token=tk"));
        assertEquals("POST", Backend.requests("/pan/upload").get(0).method);
        assertTrue(Backend.requests("/pan/upload/share").isEmpty());
    }

    @Test
    public void theCategoryListAsksPageOneAndShowsItsRows() {
        Backend.reply("clouddisk.example/pan/category", FILES);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudCategoryListActivity.class)
                .putExtra("type", "doc").putExtra("token", "tk")
                .putParcelableArrayListExtra("selectList", new ArrayList<CloudDiskFile1>());
        // Opening the list for type doc asks for page 1 with 500 per page and titles the screen
        // 文档.
        CloudCategoryListActivity activity = Robolectric.buildActivity(CloudCategoryListActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Wait.until(() -> list.getAdapter().getItemCount() == 4); // search bar, two rows, footer
        assertEquals("文档", ((CToolbar) activity.findViewById(R.id.title_bar)).getTitleView().getText().toString());
        String query = Backend.requests("/pan/category").get(0).query;
        assertTrue(query, query.contains("type=doc") && query.contains("size=500") && query.contains("page=1"));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text. It checks the
     * view itself before its children, in child order, and returns null when nothing matches.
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
     * Registers FILES, opens the category list for type doc with an empty selection and waits for
     * its four items. It returns the controller so tests can drive the lifecycle.
     */
    private static ActivityController<CloudCategoryListActivity> categoryList() {
        Backend.reply("clouddisk.example/pan/category", FILES);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudCategoryListActivity.class)
                .putExtra("type", "doc").putExtra("token", "tk")
                .putParcelableArrayListExtra("selectList", new ArrayList<CloudDiskFile1>());
        ActivityController<CloudCategoryListActivity> controller =
                Robolectric.buildActivity(CloudCategoryListActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        Wait.until(() -> list.getAdapter().getItemCount() == 4);
        return controller;
    }

    @Test
    public void aFailedDeleteIsToldOnceWhenTheListComesBack() {
        // The delete fails with a message that must be toasted once.
        Backend.reply("clouddisk.example/pan/delete", "{\"result\":false,\"msg\":\"文件已被锁定\"}");
        ActivityController<CloudCategoryListActivity> controller = categoryList();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);

        // The matching text view sits inside the clickable action, so its parent is tapped.
        Wait.tap((View) byText(list, "删除").getParent());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Wait.until(() -> "文件已被锁定".equals(ShadowToast.getTextOfLatestToast()));
        // A full stop and restart of the screen must neither repeat the toast nor drop rows: one
        // toast and four items afterwards.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void aRenamedFileShowsItsNewNameInTheCategoryList() {
        // The rename reply returns the name b.pdf, and the list must show it although only b was
        // typed.
        Backend.reply("clouddisk.example/pan/rename", "{\"result\":true,\"data\":{\"name\":\"b.pdf\",\"resid\":\"r1\",\"isfile\":true}}");
        CloudCategoryListActivity activity = categoryList().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        Wait.tap((View) byText(list, "重命名").getParent());
        // The editor is built from the intent the list started. Robolectric does not deliver the
        // editor's result by itself, so it is handed back with receiveResult.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        CloudEditActivity editor = Robolectric.buildActivity(CloudEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.editFileName)).setText("b");
        ((CToolbar) editor.findViewById(R.id.top)).getRightAction().performClick();
        Wait.until(editor::isFinishing);
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        Wait.until(() -> byText(list, "b.pdf") != null);
        assertTrue(byText(list, "a.pdf") == null);
    }

    @Test
    public void aSearchInSelectModeReturnsThePickedFile() {
        // The list reply is empty, so the two rows come from the search reply for kw=a.
        Backend.reply("clouddisk.example/pan/list", "{\"result\":true,\"data\":[]}");
        Backend.reply("clouddisk.example/pan/search", FILES);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudSearchActivity.class)
                .putExtra("editMode", 1).putExtra("comeFrom", 20497).putExtra("token", "tk");
        CloudSearchActivity activity = Robolectric.buildActivity(CloudSearchActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.et_search)).setText("a");
        activity.findViewById(R.id.btn_search).performClick();
        ListView list = activity.findViewById(R.id.lvFiles);
        Wait.until(() -> list.getCount() == 2);
        assertTrue(Backend.requests("/pan/search").get(0).query.contains("kw=a"));
        // Picking row 0 sets the confirm label to 确定(1). Confirming returns RESULT_OK with the
        // pick under data/selectedCloudList.
        list.performItemClick(null, 0, 0);
        TextView confirm = activity.findViewById(R.id.btnRight);
        assertEquals("确定(1)", confirm.getText().toString());
        confirm.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<CloudDiskFile1> picked = shadowOf(activity).getResultIntent().getBundleExtra("data")
                .getParcelableArrayList("selectedCloudList");
        assertEquals("r1", picked.get(0).getResid());
    }

    @Test
    public void aPickerForSomeKindsListsOnlyThoseFilesBesideTheFolders() {
        Backend.reply("clouddisk.example/pan/list", FILES);
        Bundle extras = new Bundle();
        // Only ppt and pptx are supported, so a.pdf is hidden and only folder d1 remains.
        extras.putStringArrayList("supports", new ArrayList<>(java.util.Arrays.asList("ppt", "pptx")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudFileListActivity.class).putExtras(extras);
        CloudFileListActivity activity = Robolectric.buildActivity(CloudFileListActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.lvFiles);
        // The first wait makes sure the list was fetched before a single row is taken as the
        // filtered result.
        Wait.until(() -> !Backend.requests("/pan/list").isEmpty());
        Wait.until(() -> list.getCount() == 1);
        assertEquals("d1", ((CloudDiskFile1) list.getItemAtPosition(0)).getResid());
    }

    @Test
    public void backFromThePickerHandsTheSelectionBackCancelled() {
        Backend.reply("clouddisk.example/pan/list", FILES);
        Bundle extras = new Bundle();
        // Select mode with up to ten picks.
        extras.putInt("editMode", 1);
        extras.putInt("maxSelect", 10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudFileListActivity.class).putExtras(extras);
        CloudFileListActivity activity = Robolectric.buildActivity(CloudFileListActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.lvFiles);
        Wait.until(() -> list.getCount() == 2);
        assertTrue(Backend.requests("/pan/list").get(0).query.contains("_token=tk"));
        // One row is picked and then back is pressed. The result is RESULT_CANCELED yet still
        // carries that one pick.
        list.performItemClick(null, 0, 0);
        activity.onBackPressed();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getBundleExtra("data")
                .getParcelableArrayList("selectedCloudList").size());
    }

    @Test
    public void localFilesArePickedFolderByFolderAndSentToTheUploadList() throws Exception {
        // A folder 课件 holding a 2048-byte file is created under external storage before the
        // manager opens at its root.
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "课件");
        dir.mkdirs();
        Files.write(new File(dir, "第一课.ppt").toPath(), new byte[2048]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.lvFiles);
        Wait.until(() -> list.getCount() > 0);
        // Rows are scanned for the folder's label, which is shown with a trailing slash. The loop
        // has no bound, so the folder must be listed.
        int folder = 0;
        while (!"课件/".equals(((TextView) list.getAdapter().getView(folder, null, list).findViewById(R.id.tv_name)).getText().toString())) {
            folder++;
        }
        list.performItemClick(list.getAdapter().getView(folder, null, list), folder, 0);
        Wait.until(() -> list.getCount() == 1);
        // Picking the file shows its size, 2048 / 1024 = 2.00KB, and the confirm button counts one
        // pick.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("2.00KB", ((TextView) activity.findViewById(R.id.tvSize)).getText().toString());
        CToolbar toolbar = activity.findViewById(R.id.toolBar);
        assertEquals("确定(1)", toolbar.getRightAction().getText().toString());
        toolbar.getRightAction().performClick();

        // Confirming starts UploadListActivity with the single picked file in selectFile.
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadListActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(1, ((ArrayList<?>) upload.getSerializableExtra("selectFile")).size());
    }

    @Test
    public void theFileManagerOpensTheGivenFolderAndBackGoesUp() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "讲义");
        dir.mkdirs();
        Files.write(new File(dir, "第二课.pdf").toPath(), new byte[16]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The path extra opens 讲义 directly, so its one file is the only row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class).putExtra("path", dir.getAbsolutePath());
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.lvFiles);
        Wait.until(() -> list.getCount() == 1);
        assertEquals("第二课.pdf", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());

        // Back goes up to the storage root, shown in tvPath, whose list holds at least the folder
        // just created.
        activity.onBackPressed();
        assertEquals(root.getAbsolutePath(), ((TextView) activity.findViewById(R.id.tvPath)).getText().toString());
        Wait.until(() -> list.getCount() > 0);
    }
}

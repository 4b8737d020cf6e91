/*
 * Covers saving a file opened from outside the app into the cloud disk. setUp writes a temporary
 * PDF, sets replies for the token and the folder list, and opens the screen with an ACTION_VIEW
 * intent on that file. chooseFolder runs the folder chooser and hands its result back, after which
 * each test checks which save path was taken.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherCloudSaveActivityTest {

    private OtherCloudSaveActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start("clouddisk.example");
        Backend.reset();
        CloudTestAccount.signIn("1001", "1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = File.createTempFile("plan", ".pdf");
        Files.write(file.toPath(), "pdf".getBytes("UTF-8"));
        Backend.reply("clouddisk.example/pan/token", "{\"result\":true,\"_token\":\"tk\"}");
        // The list reply holds one file and one group folder owned by 4004 with shareid gr1, yet
        // the chooser is expected to show a single row.
        Backend.reply("clouddisk.example/pan/list", "{\"result\":true,\"data\":[{\"name\":\"a.pdf\",\"resid\":\"r1\",\"isfile\":true},"
                + "{\"name\":\"高一小组\",\"resid\":\"g1\",\"isfile\":false,\"shareInfo\":{\"owner\":\"4004\",\"shareid\":\"gr1\"}}]}");
        activity = Robolectric.buildActivity(OtherCloudSaveActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        assertEquals(file.getName(), ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * Taps save, opens the folder chooser it starts, goes into the listed folder when asked, saves
     * there and hands the chooser's result back.
     */
    private void chooseFolder(boolean intoFolder) {
        Wait.tap(activity.findViewById(R.id.btn_save));
        Intent open = shadowOf(activity).getNextStartedActivity();
        CloudChooseFolderActivity chooser = Robolectric.buildActivity(CloudChooseFolderActivity.class, open).setup().get();
        ListView list = chooser.findViewById(R.id.lvFiles);
        // Waits for the chooser's first list load, which gives one row.
        Wait.until(() -> list.getCount() == 1);
        if (intoFolder) {
            // Clicking row 0 opens that folder, which shows up as a second /pan/list request.
            list.performItemClick(null, 0, 0);
            Wait.until(() -> Backend.requests("/pan/list").size() == 2);
        }
        // The confirm control is the first child of the list's grandparent layout.
        ViewGroup layout = (ViewGroup) list.getParent().getParent();
        Wait.tap(layout.getChildAt(0));
        assertTrue(chooser.isFinishing());
        // Robolectric does not pass results between activities built separately, so the chooser's
        // result is handed to the save screen by hand.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    @Test
    public void aFileTheDiskKnowsIsSavedByItsCrcIntoTheOwnDisk() {
        Backend.reply("clouddisk.example/pan/crcstatus", "{\"result\":true,\"crc\":\"c7\"}");
        Backend.reply("clouddisk.example/pan/savebycrc", "{\"result\":true}");

        // Staying at the top level saves into fldid 0.
        chooseFolder(false);
        Wait.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // The CRC status reply carries crc c7, so the file is saved by that CRC and no upload
        // request is sent.
        assertTrue(Backend.requests("/pan/crcstatus").get(0).query.contains("crc="));
        Backend.Request save = Backend.requests("/pan/savebycrc").get(0);
        assertEquals("c7", save.form.get("crc"));
        assertEquals("0", save.form.get("fldid"));
        assertTrue(Backend.requests("/pan/upload").isEmpty());
    }

    @Test
    public void aGroupFolderChosenInTheChooserTakesTheUploadWithProgress() {
        Backend.reply("clouddisk.example/pan/upload/group", "{\"result\":true,\"msg\":\"ok\"}");

        // Going into the group folder makes the save an upload to /pan/upload/group; this test
        // sets no crcstatus reply.
        chooseFolder(true);
        // The save button's label change marks the end of the upload.
        Wait.until(() -> "已保存到云盘".equals(((TextView) activity.findViewById(R.id.btn_save)).getText().toString()));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_upload_success).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.tv_progress)).getText().toString().endsWith("%"));
        assertEquals("POST", Backend.requests("/pan/upload/group").get(0).method);
    }
}

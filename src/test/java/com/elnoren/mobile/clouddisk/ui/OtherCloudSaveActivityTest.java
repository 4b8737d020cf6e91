package com.elnoren.mobile.clouddisk.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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
public class OtherCloudSaveActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("clouddisk.example");
        Backend.reset();
        CloudTestAccount.signIn("1001", "1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void anOpenedFileIsSavedIntoTheChosenCloudFolder() throws Exception {
        File file = File.createTempFile("plan", ".pdf");
        Files.write(file.toPath(), "pdf".getBytes("UTF-8"));
        Backend.reply("clouddisk.example/pan/token", "{\"result\":true,\"_token\":\"tk\"}");
        Backend.reply("clouddisk.example/pan/upload", "{\"result\":true,\"msg\":\"ok\"}");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        OtherCloudSaveActivity activity = Robolectric.buildActivity(OtherCloudSaveActivity.class, intent).setup().get();
        assertEquals(file.getName(), ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());

        Wait.tap(activity.findViewById(R.id.btn_save));
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(picker).clickOnItem(0);
        Wait.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        List<String> paths = new ArrayList<>();
        for (Backend.Request request : Backend.requests()) {
            paths.add(request.path);
        }
        assertTrue(paths.toString(), paths.contains("/pan/token") && paths.indexOf("/pan/token") < paths.indexOf("/pan/upload"));
        Backend.Request upload = Backend.requests().get(paths.indexOf("/pan/upload"));
        assertEquals("POST", upload.method);
        assertTrue(upload.body, upload.body.startsWith("<multipart"));
    }
}

/*
 * Drives the upload list screen with one local file. The first test gives the token, CRC status
 * and upload replies and expects the file to be uploaded and returned as a cloud file. The second
 * leaves the token unanswered and expects the batch to end with nothing uploaded. Both tests build
 * the screen from a Bundle holding the selected files and the mode, plus a target folder id in the
 * first, and wait for the screen to finish by itself.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadListActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("clouddisk.example");
        Backend.reset();
        CloudTestAccount.signIn("1001", "1001");
    }

    @Test
    public void theListedFileIsUploadedAndReturnedAsACloudFile() throws Exception {
        File file = File.createTempFile("notes", ".txt");
        Files.write(file.toPath(), "hello".getBytes("UTF-8"));
        Backend.reply("clouddisk.example/pan/token", "{\"result\":true,\"_token\":\"tk\"}");
        // exist is false, so the file is not known by its CRC and goes through the upload.
        Backend.reply("clouddisk.example/pan/crcstatus", "{\"result\":true,\"exist\":false}");
        // The reply echoes the temporary file's generated name.
        Backend.reply("clouddisk.example/pan/upload", "{\"result\":true,\"data\":{\"objectId\":\"o9\",\"name\":\"" + file.getName() + "\"}}");

        ArrayList<ImportFileInfo> files = new ArrayList<>();
        files.add(new ImportFileInfo(file.getAbsolutePath()));
        Bundle extras = new Bundle();
        // selectFile is stored as a Serializable ArrayList of ImportFileInfo.
        extras.putSerializable("selectFile", files);
        extras.putInt("mode", UploadListActivity.MODE_FILES);
        extras.putString("folderId", "f7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadListActivity.class).putExtras(extras);
        ActivityController<UploadListActivity> controller = Robolectric.buildActivity(UploadListActivity.class, intent).setup();
        UploadListActivity activity = controller.get();

        RecyclerView list = activity.findViewById(R.id.lv_file);
        // The adapter shows one row per selected file, which is one here.
        assertEquals(1, list.getAdapter().getItemCount());
        // Uploading starts without any click, so waiting for the screen to finish is enough.
        Wait.until(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<CloudDiskFile1> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("data");
        assertEquals("o9", result.get(0).getObjectId());
        // The returned item's parentPath holds a JSON object with only the objectId, o9.
        assertEquals("{\"objectId\":\"o9\"}", result.get(0).getParentPath());
        Backend.Request crc = Backend.requests("/pan/crcstatus").get(0);
        // The CRC query carries the signed-in puid 1001 and the token tk from the token reply.
        assertTrue(crc.query, crc.query.contains("puid=1001") && crc.query.contains("_token=tk"));
        // The upload is found among all requests by its path and the POST method.
        assertTrue(Backend.requests().stream().anyMatch(r -> r.path.equals("/pan/upload") && r.method.equals("POST")));
    }

    @Test
    public void aRefusedTokenEndsTheBatchWithNothingUploaded() throws Exception {
        File file = File.createTempFile("notes", ".txt");
        Files.write(file.toPath(), "hello".getBytes("UTF-8"));
        // No reply for pan/token: the backend answers 404.
        ArrayList<ImportFileInfo> files = new ArrayList<>();
        files.add(new ImportFileInfo(file.getAbsolutePath()));
        Bundle extras = new Bundle();
        extras.putSerializable("selectFile", files);
        extras.putInt("mode", UploadListActivity.MODE_FILES);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadListActivity.class).putExtras(extras);
        UploadListActivity activity = Robolectric.buildActivity(UploadListActivity.class, intent).setup().get();

        // With the token request failing, the screen still finishes with RESULT_OK but returns an
        // empty data list, and the CRC step is never reached.
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getParcelableArrayListExtra("data").isEmpty());
        assertTrue(Backend.requests("/pan/crcstatus").isEmpty());
    }
}

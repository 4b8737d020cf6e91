/*
 * Tests DrawNoteModelImpl directly against the local Backend, with no board screen. One test
 * starts a note with a live RecorderService, fetches sync codes, sends actions, uploads a page
 * image and finishes the note. It checks each step through NoteManager and the recorded requests.
 * The other test checks that a photo result which cannot be loaded is reported as a failure.
 */
package com.selnevio.recordereditor.activity.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.elnoren.mobile.Wait;
import com.selnevio.files.AppStorage;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.RecorderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawNoteModelImplTest {
    /**
     * Result slots for the callbacks: slot 0 receives sync-code results and slot 1 receives the
     * upload and finish results.
     */
    private final String[] got = new String[2];

    /**
     * Records "ok:" or "failed:" plus the value or message in slot i, so a test can wait on the
     * slot and check which way the call went.
     */
    private ModelCallbacks.ResultCallback<String> into(final int i) {
        return new ModelCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                got[i] = "ok:" + result;
            }

            @Override
            public void onFailure(String message) {
                got[i] = "failed:" + message;
            }
        };
    }

    /**
     * Builds a raw Map action of the given type whose data holds fixed start and end time strings.
     */
    private static Map action(int type) {
        Map data = new HashMap();
        data.put("startTime", "20260101101010");
        data.put("endTime", "20260101101012");
        Map action = new HashMap();
        action.put("type", type);
        action.put("data", data);
        return action;
    }

    @Test
    public void aNewDrawingNoteRecordsUploadsPagesAndSyncsActions() throws Exception {
        Backend.start("notes.example");
        Backend.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppStorage.init(activity);
        // Binding the recorder lets startNewNote start and connect to recording, so the status
        // below reads STATUS_START.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, RecorderService.class),
                Robolectric.buildService(RecorderService.class).create().get().onBind(null));
        DrawNoteModelImpl model = new DrawNoteModelImpl();
        model.startNewNote(activity, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String noteId = model.getNoteId();
        // A new note id is "voice_" followed by 32 lowercase hex characters.
        assertTrue(noteId, noteId.matches("voice_[0-9a-f]{32}"));
        NoteManager notes = new NoteManager(activity);
        // Status 1 marks a note still being recorded.
        assertEquals(1, notes.getNoteById(noteId).getStatu());
        assertEquals(RecorderService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(RecorderService.Status.STATUS_START, model.getRecorderStatus());

        // A reply with statu true but an empty synccode must still reach onFailure.
        Backend.reply("notes.example/logserver/makeclasssynccode", "{\"statu\":true,\"data\":{\"synccode\":\"\"}}");
        model.fetchSyncCode(activity, into(0));
        Wait.until(() -> got[0] != null);
        assertTrue(got[0], got[0].startsWith("failed:"));
        Backend.reply("notes.example/logserver/makeclasssynccode", "{\"statu\":true,\"data\":{\"synccode\":\"cls_4711\"}}");
        model.fetchSyncCode(activity, into(0));
        // For "cls_4711" the callback gets "4711", the part after the underscore.
        Wait.until(() -> "ok:4711".equals(got[0]));
        model.addAction(activity, action(1));
        // No productmessage reply is registered yet, so this first send gets no reply.
        Wait.until(() -> Backend.requests("/logserver/productmessage").size() == 1);
        // The sleep and idle let the off-thread send finish and post its result before the reply
        // is registered.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Backend.reply("notes.example/logserver/productmessage", "{\"statu\":true}");
        model.addAction(activity, action(2));
        // After the second action there are three productmessage requests in all, and the third
        // carries the full code "cls_4711" as key, not the shortened "4711".
        Wait.until(() -> Backend.requests("/logserver/productmessage").size() == 3);
        assertEquals("cls_4711", Backend.requests("/logserver/productmessage").get(2).form.get("key"));

        Backend.reply("203.0.113.10/file-apis/upload", "{\"status\":\"success\",\"objectid\":\"obj9\"}");
        // Uploads a 4x4 page image for page 1, and the returned objectid becomes the download URL
        // stored as the first action's image.
        model.encodeBitmapBase64(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 1, into(1));
        Wait.until(() -> "http://files.notes.example/download/obj9".equals(model.getActionList().get(0).get("image")));
        assertTrue(Backend.requests("/file-apis/upload").get(0).url.startsWith("https://"));
        model.finishNote(activity, into(1));
        NoteInfo saved = notes.getNoteById(noteId);
        JSONObject content = JSONObject.parseObject(saved.getContent());
        // finishNote writes the content JSON, and its title must match the note's title.
        assertEquals(saved.getTitle(), content.getString("title"));
        assertEquals("http://files.notes.example/download/obj9", content.getJSONArray("dataUnits").getJSONObject(0).getString("image"));
    }

    @Test
    public void aTakenPhotoThatCannotBeLoadedIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] background = new String[1];
        DrawNoteModelImpl model = new DrawNoteModelImpl();
        model.createPhotoFile();
        model.updateCurrentAction(activity, 1, Activity.RESULT_OK, null, new ModelCallbacks.ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                background[0] = "ok";
            }

            @Override
            public void onFailure(String message) {
                background[0] = "failed:" + message;
            }
        });
        Wait.until(() -> background[0] != null);
        assertEquals("failed:" + activity.getString(R.string.load_failure), background[0]);
    }
}

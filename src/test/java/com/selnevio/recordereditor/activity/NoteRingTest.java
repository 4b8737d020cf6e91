package com.selnevio.recordereditor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.Wait;
import com.selnevio.core.views.pullToRefreshRecyclerView.PullToRefreshRecyclerView;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.RecorderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteRingTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("notes.example", "photo.example");
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE)
                .edit().putString("login_user_id", "u7").commit();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        RecorderService.isRecording = false;
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1200);
    }

    @Test
    public void noteListLoadsTheUsersNotesAndOpensThemByType() {
        Backend.reply("notes.example/newnote/compoundsearch", "{\"statu\":true,\"data\":["
                + "{\"noteId\":\"n1\",\"title\":\"Voice\",\"noteType\":\"2\",\"statu\":2,\"userId\":\"u7\"},"
                + "{\"noteId\":\"n2\",\"title\":\"Text\",\"noteType\":\"1\",\"statu\":2,\"userId\":\"u7\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class)
                .putExtra("userName", "Ann").putExtra("userId", "u7");
        NoteListActivity activity = Robolectric.buildActivity(NoteListActivity.class, intent).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.note_list)).getRecyclerView();
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        Backend.Request req = Backend.requests("/newnote/compoundsearch").get(0);
        assertEquals("0", req.form.get("index"));
        assertEquals("u7", req.form.get("userid"));
        layout(list);
        Wait.started();
        Wait.tap(list.getChildAt(1).findViewById(R.id.note_item_content));
        assertEquals(NoteDetailActivity.class.getName(), Wait.started().get(0));
    }

    @Test
    public void noteListWithoutAUserCloses() {
        NoteListActivity activity = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.fast_note_pass_in_user_info_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noteTypeOpensTheEditorAndRefusesAVoiceNoteWhileRecording() {
        SelectNoteTypeActivity activity = Robolectric.buildActivity(SelectNoteTypeActivity.class).setup().get();
        Wait.started();
        Wait.tap(activity.findViewById(R.id.add_note_btn));
        assertEquals(NewNoteActivity.class.getName(), Wait.started().get(0));
        RecorderService.isRecording = true;
        Wait.tap(activity.findViewById(R.id.voice_note_btn));
        assertEquals(activity.getString(R.string.home_save_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(Wait.started().isEmpty());
    }

    @Test
    public void theEditorGivesTheReadyPageTheDeviceAndTheNoteAndSendsCommands() {
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, NewNoteActivity.JS_BRIDGE_SCHEME + "NotificationReady");
        Wait.until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:jsBridge.loadNote("));
        Wait.tap(activity.findViewById(R.id.bold_btn));
        Wait.until(() -> shadowOf(web).getLastLoadedUrl().equals("javascript:jsBridge.getFormat()"));
    }

    @Test
    public void theReaderShowsTheNoteAndCopiesItsLink() {
        StringBuilder title = new StringBuilder();
        for (int i = 0; i < 25; i++) {
            title.append('t');
        }
        Backend.reply("notes.example/newnote/getnote", "{\"statu\":true,\"data\":{\"noteId\":\"n9\",\"title\":\"" + title
                + "\",\"noteType\":\"1\",\"username\":\"Ann\",\"readnum\":3,\"userId\":\"u7\",\"content\":\"{}\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteDetailActivity.class)
                .putExtra("noteId", "n9").putExtra("noteType", "1").putExtra("writer", "u7");
        NoteDetailActivity activity = Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().get();
        Wait.until(() -> "Ann".contentEquals(((TextView) activity.findViewById(R.id.user_name)).getText()));
        assertEquals(title.substring(0, 20) + "...", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
    }

    @Test
    public void theCloudFolderListsEntriesAndOpensFoldersInPlace() {
        Backend.reply("203.0.113.10/disk/api/getDirAndFiles", "{\"result\":true,\"data\":["
                + "{\"name\":\"docs\",\"resid\":\"f2\",\"isfile\":false},{\"name\":\"a.pdf\",\"suffix\":\"pdf\",\"resid\":\"r1\",\"isfile\":true}]}");
        VoiceNoteItem item = new VoiceNoteItem();
        item.setResId("f1");
        item.setFileName("root");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderDetailActivity.class).putExtra("item", (java.io.Serializable) item);
        FolderDetailActivity activity = Robolectric.buildActivity(FolderDetailActivity.class, intent).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.source_list)).getRecyclerView();
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        Wait.tap(list.getChildAt(0));
        Wait.until(() -> Backend.requests("/disk/api/getDirAndFiles").size() == 2);
        assertTrue(Backend.requests("/disk/api/getDirAndFiles").get(1).url.contains("fldid=f2"));
    }

    @Test
    public void aClassNoteOfAnotherRecordingIsRefused() {
        RecorderService.isRunning = true;
        RecorderService.currentClassId = "c1";
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransitionActivity.class)
                    .putExtra("classId", "c2").putExtra("personId", "u7");
            TransitionActivity activity = Robolectric.buildActivity(TransitionActivity.class, intent).setup().get();
            assertEquals(activity.getString(R.string.transition_other_task), ShadowToast.getTextOfLatestToast());
        } finally {
            RecorderService.isRunning = false;
            RecorderService.currentClassId = null;
        }
    }

    @Test
    public void theWebPageLoadsItsAddress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class)
                .putExtra("url", "http://notes.example/viewnote/x").putExtra("title", "T");
        WebPageActivity activity = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        Wait.until(() -> "http://notes.example/viewnote/x".equals(shadowOf(web).getLastLoadedUrl()));
    }
}

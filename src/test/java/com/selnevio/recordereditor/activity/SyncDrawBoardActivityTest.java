/*
 * Tests drive the synchronised drawing board under Robolectric against the local Backend, then
 * check the requests it sent and what it stored through NoteManager. setUp registers the signed-in
 * user "u7" and binds a live RecorderService so that recording runs. Most tests skip the countdown
 * with tv_time_jump, idle the main looper so the recording advances, then use the back sheet to
 * exit or save. Services started by exit or save are not run automatically, so each test drains
 * them and runs them by hand in device order: encode, then combine, then upload. Two tests also
 * check that GuideView re-shows its hint and places it beside its target.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnoren.mobile.Wait;
import com.selnevio.core.views.GuideView;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.CombineDrawNoteAudioService;
import com.selnevio.recordereditor.service.EncodeDrawNoteAudioService;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.recordereditor.service.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncDrawBoardActivityTest {

    @Before
    public void setUp() throws Exception {
        // Tests read get(0) of the recorded requests, so each test relies on the backend being
        // reset here before it starts.
        Backend.start("notes.example");
        Backend.reset();
        Context app = RuntimeEnvironment.getApplication();
        // The activity reads this id as the signed-in user, and tests expect it as the sent userid
        // and as the note's owner. commit() writes it synchronously, so it is stored before any
        // activity is built.
        app.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE).edit().putString("login_user_id", "u7").commit();
        // Robolectric performs no real binding, so this maps the RecorderService component to the
        // binder of a created service. bindService then connects the board to a running recorder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app, RecorderService.class),
                Robolectric.buildService(RecorderService.class).create().get().onBind(new Intent()));
    }

    /**
     * Searches depth first and returns the first TextView whose text has the same characters as
     * text, so styled text still matches. It returns null when nothing matches, and a caller that
     * clicks the result then fails with a NullPointerException.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Covers skipping the countdown, two seconds of recording, fetching a sync code from the menu,
     * and the back sheet's exit, which finishes with RESULT_OK.
     */
    @Test
    public void aSkippedCountdownRecordsAndSyncShowsTheLinkThenExitReturnsOk() {
        // The reply is registered before the board is built, so the sync request gets it. For the
        // code "11_2233", the assertions expect only "2233", the part after the underscore, in
        // both the link and the code line.
        Backend.reply("notes.example/logserver/makeclasssynccode", "{\"statu\":true,\"data\":{\"synccode\":\"11_2233\"}}");
        SyncDrawBoardActivity activity = Robolectric.buildActivity(SyncDrawBoardActivity.class, new Intent()).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_count_timer).getVisibility());
        activity.findViewById(R.id.tv_time_jump).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_count_timer).getVisibility());
        // Moving the clock 2100 ms lets the timer tick twice, so it reads 00:02. The extra 100 ms
        // covers a tick that lands exactly on the second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.time_tv)).getText().toString());

        activity.findViewById(R.id.top_menu_to_sync).performClick();
        // The sync button opens a popup rather than a dialog, so the menu item is found by its
        // draw_sync text in the latest popup's content.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        withText(menu, activity.getString(R.string.draw_sync)).performClick();
        // The sync request runs off the main thread, so the test polls until the more-menu shows,
        // which marks the reply as applied.
        Wait.until(() -> activity.findViewById(R.id.top_menu_sync_moremenu).getVisibility() == View.VISIBLE);
        assertEquals("u7", Backend.requests("/logserver/makeclasssynccode").get(0).form.get("userid"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("http://203.0.113.10/painting/?2233"));
        assertTrue(message.getText().toString().contains(activity.getString(R.string.sycode_no, "2233")));

        // Back does not finish the board. It opens an exit sheet, and ll_exit in that sheet ends
        // the board with RESULT_OK.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_exit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Reaches the board from the home entry through the note type screen. The sync request must
     * carry the account signed in here ("1001") rather than the "u7" stored in setUp.
     */
    @Test
    public void aBoardFromHomeNewNoteSyncsForTheSignedInUser() {
        com.elnoren.mobile.note.NoteTestAccount.signIn("1001");
        Backend.reply("notes.example/logserver/makeclasssynccode", "{\"statu\":true,\"data\":{\"synccode\":\"11_2233\"}}");
        com.elnoren.mobile.main.ui.MainTabActivity home = Robolectric.buildActivity(com.elnoren.mobile.main.ui.MainTabActivity.class).setup().get();
        Wait.tap(withText(home.findViewById(com.elnoren.mobile.R.id.ll_entries), home.getString(com.elnoren.mobile.R.string.entry_select_note_type)));
        // Each screen is built from the intent that the previous screen started, so extras pass
        // along as they would on a device.
        SelectNoteTypeActivity types = Robolectric.buildActivity(SelectNoteTypeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Wait.tap(types.findViewById(R.id.sync_note_btn));
        SyncDrawBoardActivity activity = Robolectric.buildActivity(SyncDrawBoardActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.tv_time_jump).performClick();
        activity.findViewById(R.id.top_menu_to_sync).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        withText(menu, activity.getString(R.string.draw_sync)).performClick();
        // Only the request matters here, so the test waits for it to be sent and not for the UI to
        // update.
        Wait.until(() -> !Backend.requests("/logserver/makeclasssynccode").isEmpty());
        assertEquals("1001", Backend.requests("/logserver/makeclasssynccode").get(0).form.get("userid"));
    }

    /**
     * After two seconds of recording, exit must encode the page audio, combine it, and upload it
     * under the note. It must also leave the note with status 2, stop the recorder, and leave no
     * unfinished note behind.
     */
    @Test
    public void anExitedBoardIsUploadedWithItsAudio() {
        Backend.reply("notes.example/newnote/uploadfile", "{\"statu\":true}");
        android.app.Application app = RuntimeEnvironment.getApplication();
        SyncDrawBoardActivity activity = Robolectric.buildActivity(SyncDrawBoardActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.tv_time_jump).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_exit).performClick();

        // the services the exit started run as a device runs them: the page's audio is encoded, then the note is checked
        java.util.List<Intent> started = new java.util.ArrayList<>();
        // getNextStartedService removes each intent it returns, so all intents are drained once
        // into a list that the two passes below can search by class.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i);
        }
        String noteId = null;
        // Encode intents are run before any combine intent, whatever order they were started in.
        // The note id comes from the encode intent's extra.
        for (Intent i : started) {
            if (i.getComponent().getClassName().equals(EncodeDrawNoteAudioService.class.getName())) {
                Robolectric.buildIntentService(EncodeDrawNoteAudioService.class, i).handleIntent();
                noteId = i.getStringExtra("noteId");
            }
        }
        for (Intent i : started) {
            if (i.getComponent().getClassName().equals(CombineDrawNoteAudioService.class.getName())) {
                Robolectric.buildIntentService(CombineDrawNoteAudioService.class, i).handleIntent();
            }
        }
        // The upload service is started only after combining, so the test waits until one is
        // queued. peek does not remove it, and the next line takes it.
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildIntentService(UploadService.class, shadowOf(app).getNextStartedService()).handleIntent();

        Backend.Request audio = Backend.requests("/newnote/uploadfile").get(0);
        // The query string doubles as the failure message. It must name the note and end with the
        // "_audioUrl" item suffix.
        assertTrue(audio.query, audio.query.contains("noteid=" + noteId) && audio.query.endsWith("_audioUrl"));
        NoteInfo note = new NoteManager(app).getNoteById(noteId);
        assertEquals("u7", note.getUserId());
        // Status 2 after exit contrasts with the status 1 that DrawNoteModelImplTest expects right
        // after a note is started.
        assertEquals(2, note.getStatu());
        // the recorder stopped, and the note, done, is no unfinished recording for 录音笔记 to open
        assertFalse(RecorderService.isRecording);
        assertNull(new NoteManager(app).getLatestNote());
    }

    /**
     * Showing again after hide must re-attach the hint, which sits inside an inner container whose
     * parent is the guide itself.
     */
    @Test
    public void aHiddenGuideShowsAgainWithItsHint() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View hint = new View(activity);
        GuideView guide = GuideView.Builder.newInstance(activity).setHintView(hint).build();
        guide.show();
        guide.hide();
        guide.show();
        assertEquals(guide, hint.getParent().getParent());
    }

    /**
     * Places a 40x30 hint beside a 50x50 target for each direction. With the target at (x, y),
     * LEFT expects (x-40, y), TOP expects (x, y-30) and RIGHT expects (x+50, y). The target's
     * position is read from the window rather than from its margins, because the window position
     * includes the offset of the content frame.
     */
    @Test
    public void aGuideSitsBesideItsTargetOnTheSideOfItsDirection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View target = new View(activity);
        android.widget.FrameLayout.LayoutParams at = new android.widget.FrameLayout.LayoutParams(50, 50);
        at.setMargins(200, 300, 0, 0);
        activity.setContentView(target, at);
        // Lays out the content, so getLocationInWindow returns the target's real position.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] t = new int[2];
        target.getLocationInWindow(t);
        int[][] expected = {{t[0] - 40, t[1]}, {t[0], t[1] - 30}, {t[0] + 50, t[1]}};
        GuideView.Direction[] directions = {GuideView.Direction.LEFT, GuideView.Direction.TOP, GuideView.Direction.RIGHT};
        for (int i = 0; i < 3; i++) {
            View hint = new View(activity);
            hint.setLayoutParams(new ViewGroup.LayoutParams(40, 30));
            GuideView.Builder.newInstance(activity).setTargetView(target).setHintView(hint).setDirection(directions[i]).build().show();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            int[] h = new int[2];
            hint.getLocationInWindow(h);
            // Comparing "x,y" strings shows both coordinates on failure, with the direction name
            // as the message.
            assertEquals(directions[i].name(), expected[i][0] + "," + expected[i][1], h[0] + "," + h[1]);
        }
    }

    /** A board past its countdown, with a page drawn and recorded for 2 s, then 保存 from the back sheet. */
    private static SyncDrawBoardActivity drawnPageSaved() {
        SyncDrawBoardActivity activity = Robolectric.buildActivity(SyncDrawBoardActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.tv_time_jump).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // The touch draws a stroke, so the page has content to save.
        Wait.touch(activity.findViewById(R.id.draw_board_view));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // ll_small_save saves the board instead of exiting it, which is why the callers later see
        // encode intents for a saved page.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_small_save).performClick();
        return activity;
    }

    /**
     * Checks that a saved page's audio is encoded to a file named after the note and the page's
     * actionId, and that this file is uploaded. It also checks that no upload task is filed under
     * a null page id.
     */
    @Test
    public void aSavedPageKeepsItsRecordingInTheNote() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        SyncDrawBoardActivity activity = drawnPageSaved();

        // the page's segment is cut and encoded as the device runs the encode service
        Intent[] encode = new Intent[1];
        // An array holds the found intent because the lambda can only capture an effectively final
        // variable. Non-encode intents are discarded, and the loop stops at the first encode
        // intent, leaving later ones queued.
        Wait.until(() -> {
            for (Intent i; encode[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                encode[0] = i.getComponent().getClassName().equals(EncodeDrawNoteAudioService.class.getName()) ? i : null;
            }
            return encode[0] != null;
        });
        Robolectric.buildIntentService(EncodeDrawNoteAudioService.class, encode[0]).handleIntent();
        // The 500 ms idle lets the main-thread work that follows encoding write the audioUrl into
        // the note.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        String noteId = encode[0].getStringExtra("noteId");
        // The saved page is the first, and here the only, entry of dataUnits.
        JSONObject page = JSONObject.parseObject(new NoteManager(app).getNoteById(noteId).getContent()).getJSONArray("dataUnits").getJSONObject(0);
        assertTrue(page.toJSONString(), page.getString("audioUrl").endsWith(noteId + "_" + page.getString("actionId") + ".m4a"));
        Wait.until(() -> Backend.requests("/file-apis/upload").toString().contains(page.getString("actionId") + ".m4a"));
        // The key "null_audioUrl" is what a page id of null would produce with the "_audioUrl"
        // suffix, so this asserts that no audio was filed without its page.
        assertNull(new NoteManager(app).getUploadTask(noteId, "null_audioUrl"));
    }

    /**
     * After exit, opening the note list must start PlayerActivity for the unfinished note, and the
     * player must stay open rather than finish at once.
     */
    @Test
    public void anExitedNoteOpensInThePlayerNotTheRecorder() {
        SyncDrawBoardActivity activity = Robolectric.buildActivity(SyncDrawBoardActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.tv_time_jump).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_exit).performClick();

        // 录音笔记 at once: the list opens the unfinished note in the player, which hands it to no recorder
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class, new Intent().putExtra("userId", "u7").putExtra("userName", "张三")).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult open;
        // Skips the other screens started for result until one carries requestCodeMain. If none
        // does, open becomes null and the loop fails with a NullPointerException.
        do { // the list's permission thread asks its own screens besides
            open = shadowOf(list).getNextStartedActivityForResult();
        } while (open.requestCode != PlayerActivity.requestCodeMain);
        assertEquals(PlayerActivity.class.getName(), open.intent.getComponent().getClassName());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open.intent).setup().get();
        assertFalse(player.isFinishing());
    }

    /**
     * Page 1 is saved and encoded, then page 2 is created, recorded and exited without saving.
     * Every audio upload task must point to the file named after its own page, so page 2's segment
     * cannot be filed under page 1.
     */
    @Test
    public void anUnsavedPagesRecordingIsNotFiledUnderTheSavedPage() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        java.util.List<Intent> encodes = new java.util.ArrayList<>();
        // Drains all started services and keeps only encode intents. It runs once after saving and
        // again after exit to collect page 2's intents.
        Runnable started = () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(EncodeDrawNoteAudioService.class.getName())) {
                    encodes.add(i);
                }
            }
        };
        SyncDrawBoardActivity activity = drawnPageSaved();
        Wait.until(() -> {
            started.run();
            return !encodes.isEmpty();
        });
        // the device encodes page 1's segment at once
        Robolectric.buildIntentService(EncodeDrawNoteAudioService.class, encodes.get(0)).handleIntent();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // 新建草图 on the manage screen starts page 2, drawn and recorded, then the board is exited unsaved
        activity.onActivityResult(SyncDrawBoardManageActivity.requestCode, SyncDrawBoardManageActivity.resultCreateCode, null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Wait.touch(activity.findViewById(R.id.draw_board_view));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_exit).performClick();
        started.run();
        // subList(1, ...) skips page 1's intent, which has already run, so each segment is encoded
        // once.
        for (Intent i : encodes.subList(1, encodes.size())) {
            Robolectric.buildIntentService(EncodeDrawNoteAudioService.class, i).handleIntent();
        }
        String noteId = encodes.get(0).getStringExtra("noteId");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        int audio = 0;
        for (com.selnevio.recordereditor.entity.UploadTask task : new NoteManager(app).getUploadTasks(noteId)) {
            if (task.getItemId().endsWith("_audioUrl")) {
                audio++;
                // Item ids have the form pageId + "_audioUrl", so for "a1_audioUrl" the page is
                // "a1" and the file must end with noteId + "_a1.m4a".
                String page = task.getItemId().replace("_audioUrl", "");
                assertTrue(task.getItemId() + " " + task.getLocalFilePath(), task.getLocalFilePath().endsWith(noteId + "_" + page + ".m4a"));
            }
        }
        // Guards against an empty task list, which would let the loop pass without checking
        // anything.
        assertTrue(audio > 0);
    }

    /**
     * Saves two pages, each of which opens the manage screen. Deleting the first page there and
     * saving must leave the stored note with one data unit.
     */
    @Test
    public void aPageDeletedOnTheManageScreenIsGoneFromTheSavedNote() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        SyncDrawBoardActivity activity = Robolectric.buildActivity(SyncDrawBoardActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.tv_time_jump).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult[] manage = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        for (int page = 0; page < 2; page++) {
            if (page > 0) { // 新建草图 on the manage screen starts page 2
                activity.onActivityResult(SyncDrawBoardManageActivity.requestCode, SyncDrawBoardManageActivity.resultCreateCode, null);
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            Wait.touch(activity.findViewById(R.id.draw_board_view));
            // The test then waits for a manage-screen start, so this call with 4 leads the board
            // to start SyncDrawBoardManageActivity for result.
            activity.onSaveAction(4);
            // Cleared on each pass, so the second pass waits for page 2's manage start and not the
            // one found for page 1.
            manage[0] = null;
            Wait.until(() -> {
                for (org.robolectric.shadows.ShadowActivity.IntentForResult i; manage[0] == null && (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                    manage[0] = i.requestCode == SyncDrawBoardManageActivity.requestCode ? i : null;
                }
                return manage[0] != null;
            });
        }
        // 管理 lists both pages; the first is deleted and the list saved
        SyncDrawBoardManageActivity pages = Robolectric.buildActivity(SyncDrawBoardManageActivity.class, manage[0].intent).setup().get();
        android.support.v7.widget.RecyclerView list = pages.findViewById(R.id.recy);
        // The unspecified measure and the fixed layout make the RecyclerView bind its rows, so
        // getChildAt(0) is the first page's row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.page_delete).performClick();
        pages.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_small_save).performClick();
        // Delivers the manage screen's result code and intent to the board as the framework would,
        // which applies the deletion to the stored note.
        shadowOf(activity).receiveResult(manage[0].intent, shadowOf(pages).getResultCode(), shadowOf(pages).getResultIntent());

        String noteId = manage[0].intent.getStringExtra("noteId");
        // Two pages minus the deleted one leaves one data unit.
        assertEquals(1, JSONObject.parseObject(new NoteManager(app).getNoteById(noteId).getContent()).getJSONArray("dataUnits").size());
    }
}

/*
 * Tests PlayerActivity and WebPageActivity against replies registered for notes.example.
 * PlayerActivity loads note n1, a recording with two timed items, and plays it through the shared
 * PlayerUtils instance. It seeks with the bar and skip buttons, copies a link carrying the current
 * second, and praises at the play time. It also opens the editor and comment screens, shows
 * returned comments in a web view, and deletes the note after confirmation. With the "local" extra
 * a note loaded before is reused without a second getnote request. An unknown note shows the
 * no-data layout, and a missing class note closes the screen. WebPageActivity copies and shares
 * its link, reacts to user info from its JS bridge, and returns or forwards selected text.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnoren.mobile.Wait;
import com.selnevio.playerUtils.PlayerUtils;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.ElnorenPair;
import com.selnevio.recordereditor.service.RecorderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotePlayerPageTest {
    /**
     * The getnote reply; "content" is itself a JSON string, escaped twice, holding the recording
     * url and two items: text "Intro" at 0 ms and image slide.png at 20000 ms.
     */
    private static final String NOTE = "{\"statu\":true,\"data\":{\"noteId\":\"n1\",\"title\":\"Lecture\",\"noteType\":\"2\",\"userId\":\"u7\","
            + "\"content\":\"{\\\"recordFileUrl\\\":\\\"http://notes.example/files/a.mp3\\\",\\\"datas\\\":["
            + "{\\\"id\\\":\\\"i1\\\",\\\"fileType\\\":9,\\\"fileContent\\\":\\\"Intro\\\",\\\"time\\\":0},"
            + "{\\\"id\\\":\\\"i2\\\",\\\"fileType\\\":1,\\\"fileName\\\":\\\"slide.png\\\",\\\"time\\\":20000}]}\"}}";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start("notes.example");
        Backend.reset();
        app.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE).edit().putString("login_user_id", "u7").commit();
        // Every source lasts 60000 ms, which is why a loaded note shows the total time "01:00".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The PlayerUtils instance and the static isRecording flag survive between tests, so both
        // are reset to start unloaded and not recording.
        PlayerUtils.getInstance().release();
        RecorderService.isRecording = false;
    }

    /**
     * Registers the note reply, opens note n1 written by u7 with the given "local" flag, and waits
     * for "01:00", the point at which the note and its recording are loaded.
     */
    private PlayerActivity loadedPlayer(boolean local) {
        Backend.reply("notes.example/newnote/getnote", NOTE);
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("noteId", "n1").putExtra("writer", "u7").putExtra("noteType", "2")
                .putExtra("local", local);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Wait.until(() -> "01:00".contentEquals(((TextView) activity.findViewById(R.id.total_play_time)).getText()));
        return activity;
    }

    /**
     * Taps the first row of the latest popup whose text equals title, assuming every row is a
     * TextView; fails with the title when no row matches.
     */
    private static void menu(String title) {
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.contentEquals(((TextView) rows.getChildAt(i)).getText())) {
                Wait.tap(rows.getChildAt(i));
                return;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void aVoiceNoteLoadsPlaysSeeksItsLinkIsCopiedAndPraisedAndBackCloses() {
        Backend.reply("notes.example/newnote/addrecordnotepraise", "{\"statu\":true}");
        PlayerActivity activity = loadedPlayer(false);
        assertEquals("Lecture", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.note_item_list);
        Wait.until(() -> list.getChildCount() == 2);
        // The image item is expected to render as its type followed by its file name.
        assertEquals("IMAGE slide.png", ((TextView) list.getChildAt(1)).getText().toString());
        PlayerUtils player = PlayerUtils.getInstance();
        Wait.tap(activity.findViewById(R.id.play_btn));
        assertEquals(PlayerUtils.Status.PLAYING, player.getStatus());
        Wait.tap(activity.findViewById(R.id.pause_btn));
        assertEquals(PlayerUtils.Status.PAUSE, player.getStatus());
        SeekBar bar = activity.findViewById(R.id.player_duration);
        // The bar listener is called directly with fromUser true, as a drag would call it, so the
        // player seeks without a simulated touch.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        Wait.tap(activity.findViewById(R.id.next_seconds_icon));
        assertEquals(40000, player.getPosition());
        Wait.tap(activity.findViewById(R.id.prev_seconds_icon));
        Wait.until(() -> "00:30".contentEquals(((TextView) activity.findViewById(R.id.cur_play_time)).getText()));

        Wait.tap(activity.findViewById(R.id.top_menu_more));
        menu("复制链接");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link carries the note id in encoded form and the position in whole seconds:
        // 30000 ms gives duration=30.
        assertEquals("http://notes.example/viewRecordNote/bjE%3D%0A?duration=30", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Wait.tap(activity.findViewById(R.id.ll_fast_add_comment));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_fast_option).getVisibility());
        Wait.tap(activity.findViewById(R.id.tv_thumbs_up));
        // One praise raises the comment counter to "1".
        Wait.until(() -> "1".contentEquals(((TextView) activity.findViewById(R.id.tv_comment_num)).getText()));
        Backend.Request praise = Backend.requests("/newnote/addrecordnotepraise").get(0);
        assertEquals("1", praise.form.get("operatetype"));
        // The praise is sent at the current position in milliseconds, 30000.
        assertEquals("30000", praise.form.get("operatetime"));
        Wait.tap(activity.findViewById(R.id.top_menu_back));
        Wait.until(activity::isFinishing);
        assertEquals(PlayerActivity.resultCodeBack, shadowOf(activity).getResultCode());
    }

    @Test
    public void aKeptNoteLoadsLocallyAndItsOwnerEditsCommentsAndDeletes() {
        Backend.reply("notes.example/newnote/delrecordnotelist", "{\"statu\":true}");
        // The first load fetches n1 from the server; the second, with local true, is expected to
        // reuse it, so only one getnote request is recorded.
        loadedPlayer(false);
        PlayerActivity activity = loadedPlayer(true);
        assertEquals(1, Backend.requests("/newnote/getnote").size());
        ShadowActivity shadow = shadowOf(activity);
        Wait.tap(activity.findViewById(R.id.top_menu_more));
        menu("编辑");
        assertEquals(RecorderEditorActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        Wait.tap(activity.findViewById(R.id.ll_add_comment));
        Intent comment = shadow.getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        ArrayList<ElnorenPair> pairs = new ArrayList<>();
        pairs.add(new ElnorenPair("00:00", "ok"));
        pairs.add(new ElnorenPair("00:05", "why"));
        // Delivers two comments as if CommentActivity had returned them; the count becomes "2" and
        // the web view replaces the item list.
        shadow.receiveResult(comment, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXPORT_COMMENT_LIST", pairs));
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_comment_num)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_webview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.note_item_list).getVisibility());

        Wait.tap(activity.findViewById(R.id.top_menu_more));
        menu("删除");
        // Confirms deletion in the dialog's OK button.
        Wait.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn));
        Wait.until(activity::isFinishing);
        assertTrue(shadow.getResultIntent().getBooleanExtra("isDelete", false));
        // The note id is sent as the noteids query parameter; replaceAll drops everything up to
        // and including "noteids=".
        assertEquals("n1", Backend.requests("/newnote/delrecordnotelist").get(0).query.replaceAll(".*noteids=", ""));
    }

    @Test
    public void aFingerOnWriteCommentOpensTheCommentScreen() {
        PlayerActivity activity = loadedPlayer(false);
        TextView write = (TextView) ((ViewGroup) activity.findViewById(R.id.ll_add_comment)).getChildAt(0);
        assertEquals("写评论", write.getText().toString());
        // A real touch rather than performClick; it must open CommentActivity and send no praise.
        Wait.touch(write);
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CommentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Backend.requests("/newnote/addrecordnotepraise").isEmpty());
    }

    @Test
    public void playBeforeTheNoteIsReadyOnlyHintsAndAMissingClassNoteCloses() {
        // No getnote reply is registered for n404, and the test expects the no-data layout.
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("noteId", "n404").putExtra("writer", "u7");
        PlayerActivity failed = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Wait.until(() -> failed.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        // Play before a note is ready only shows a hint toast.
        Wait.tap(failed.findViewById(R.id.play_btn));
        assertEquals(failed.getString(R.string.play_loading_video_tips), ShadowToast.getTextOfLatestToast());

        Backend.reply("notes.example/newnote/getcdnote", "{\"statu\":false}");
        // With judgeClass the class note is fetched through getcdnote; statu false makes the
        // screen toast and finish.
        intent = new Intent(app, PlayerActivity.class).putExtra("judgeClass", true).putExtra("classId", "c9").putExtra("personId", "u7");
        PlayerActivity none = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Wait.until(none::isFinishing);
        assertEquals(none.getString(R.string.play_loading_video_tips8), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the reading page for note n5 of type 3; the tests use editType 2 to return a selection
     * and 1 to start a new note.
     */
    private WebPageActivity page(int editType) {
        Intent intent = new Intent(app, WebPageActivity.class).putExtra("url", "http://notes.example/viewnote/x").putExtra("title", "Reading")
                .putExtra("noteType", "3").putExtra("noteId", "n5").putExtra("editType", editType);
        return Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
    }

    /**
     * Calls callback(text, "title") on the "JSInterface" bridge by reflection, with setAccessible
     * so a non-public method can be reached, as the page's JavaScript would.
     */
    private static void select(WebPageActivity activity, String text) throws Exception {
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("JSInterface");
        Method callback = bridge.getClass().getDeclaredMethod("callback", String.class, String.class);
        callback.setAccessible(true);
        callback.invoke(bridge, text, "title");
    }

    @Test
    public void theNotePageCopiesSharesGivesTheUserAndReturnsASelection() throws Exception {
        WebPageActivity activity = page(2);
        Wait.tap(activity.findViewById(R.id.top_menu_more));
        menu("复制链接");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://notes.example/viewnote/x", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Wait.tap(activity.findViewById(R.id.top_menu_more));
        menu("分享");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing opens a chooser; the card JSON is an extra of the wrapped inner intent.
        JSONObject card = JSON.parseObject(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra("card"));
        assertEquals(50, card.getIntValue("attachmentType"));
        assertEquals("n5", card.getJSONObject("att_meeting_note").getString("noteid"));
        assertEquals("Reading", card.getJSONObject("cardInfo").getString("title"));

        WebView web = activity.findViewById(R.id.webview);
        ((WebPageActivity.UserInfoBridge) shadowOf(web).getJavascriptInterface("JsUtils")).getUserInfo("{\"userid\":\"u1\"}");
        // User id "u1" differs from the stored "u7", so the page is told to run prepareUserInfo();
        // the same id in the next test leaves the loaded url unchanged.
        assertEquals("javascript:prepareUserInfo();", shadowOf(web).getLastLoadedUrl());

        select(activity, "<b>quote</b>");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // With editType 2 the selection, HTML kept, is returned as insertContent wrapped in a
        // blockquote.
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("insertContent").contains("<blockquote><b>quote</b></blockquote>"));
    }

    @Test
    public void aSelectionOpensANewNoteAndNoneOnlyHintsAndTheSameUserIsKept() throws Exception {
        WebPageActivity activity = page(1);
        WebView web = activity.findViewById(R.id.webview);
        String loaded = shadowOf(web).getLastLoadedUrl();
        ((WebPageActivity.UserInfoBridge) shadowOf(web).getJavascriptInterface("JsUtils")).getUserInfo("{\"userid\":\"u7\"}");
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());

        select(activity, "");
        // An empty selection only shows a toast.
        assertEquals(activity.getString(R.string.recorder_loading_error), ShadowToast.getTextOfLatestToast());
        select(activity, "quote");
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(app, NewNoteActivity.class), note.getComponent());
        // With editType 1 the selection opens NewNoteActivity with the quote as insertContent.
        assertTrue(note.getStringExtra("insertContent").contains("<blockquote>quote</blockquote>"));
    }
}

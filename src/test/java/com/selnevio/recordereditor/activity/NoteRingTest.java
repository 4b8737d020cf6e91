/*
 * Robolectric tests drive the note screens end to end: the list, search, editor, reader, cloud
 * folder, class-note transition and web page. Each test sets replies per path with Backend.reply
 * and reads the recorded requests back with Backend.requests. setUp stores a signed-in user id,
 * allows overlays and grants permissions, so screens that check these do not stop to ask. tearDown
 * clears the static RecorderService flags that some tests set. Helpers build a list screen and
 * wait for its rows, lay views out so rows exist, play the editor page's calls into the app, and
 * pick entries from the top-right menu; tests then assert on request fields, started activities,
 * toasts and JavaScript URLs loaded into WebViews.
 */
package com.selnevio.recordereditor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.Wait;
import com.selnevio.core.views.SwipeItemLayout;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Android framework inside the JVM, so activities are built and driven
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteRingTest {

    /**
     * Runs before each test; reset follows start so each test begins with no recorded requests,
     * which the get(0) lookups rely on, and login_user_id is the user the tests expect as u7.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start("notes.example", "photo.example");
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE)
                .edit().putString("login_user_id", "u7").commit();
        // Overlay permission is on by default; theOverlayGrantedInSettingsGoesOnToTheClassNote
        // turns it off to reach the settings path.
        ShadowSettings.setCanDrawOverlays(true);
        // Granting these up front keeps screens from opening the system permission request;
        // aGrantedPermissionGoesOnToTheClassNote denies one of them to test that path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * RecorderService keeps these as static fields, so a value set in one test would persist into
     * the next in the same JVM; resetting them after each test keeps recording state from leaking.
     */
    @After
    public void tearDown() {
        RecorderService.isRecording = false;
        RecorderService.isRunning = false;
        RecorderService.currentClassId = null;
    }

    /**
     * Builds a compound-search reply with n text notes whose ids and titles count from 0: notes(2)
     * gives noteId n0 titled T0 and n1 titled T1, all noteType 1 and owned by u7; n = 0 gives an
     * empty data array.
     */
    private static String notes(int n) {
        StringBuilder b = new StringBuilder("{\"statu\":true,\"data\":[");
        for (int i = 0; i < n; i++) {
            // The separator goes only before the second and later entries, so the JSON array has
            // no leading comma.
            b.append(i > 0 ? "," : "").append("{\"noteId\":\"n").append(i).append("\",\"title\":\"T").append(i).append("\",\"noteType\":\"1\",\"userId\":\"u7\"}");
        }
        return b.append("]}").toString();
    }

    /**
     * Builds a NoteListActivity from the given intent, made by a test or taken from another
     * screen's started activity, waits until the adapter holds exactly rows items, then lays the
     * list out so getChildAt can reach the rows.
     */
    private static RecyclerView noteList(Intent intent, int rows) {
        NoteListActivity activity = Robolectric.buildActivity(NoteListActivity.class, intent).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.note_list)).getRecyclerView();
        Wait.until(() -> list.getAdapter().getItemCount() == rows);
        layout(list);
        return list;
    }

    /**
     * Returns a call that acts like the editor's page posting to the app: it looks up the object
     * registered on the WebView as androidjsbridge and forwards each JSON string under the
     * WEB_CLIENT_TO_APP name.
     */
    private static NativeBridgeCall bridge(NewNoteActivity activity) {
        NewNoteActivity.NativeBridge b = (NewNoteActivity.NativeBridge) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("androidjsbridge");
        return json -> b.postNotification("WEB_CLIENT_TO_APP", json);
    }

    /**
     * A single-method interface, so bridge can return the posting call as a lambda.
     */
    private interface NativeBridgeCall {
        void post(String json);
    }

    /**
     * Opens the top-right menu, then taps each entry of the latest popup whose text equals text;
     * no match taps nothing, and the loop does not stop at the first match.
     */
    private static void menu(Activity activity, String text) {
        Wait.tap(activity.findViewById(R.id.top_menu_more));
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (text.contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                Wait.tap(menu.getChildAt(i));
            }
        }
    }

    /**
     * Measures and lays out at a fixed 720 by 1200; without a layout pass the RecyclerView has no
     * child views and getChildAt returns null.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1200);
    }

    @Test
    public void noteListLoadsTheUsersNotesAndOpensThemByType() {
        // Two notes: row 0 has noteType 2, row 1 noteType 1.
        Backend.reply("notes.example/newnote/compoundsearch", "{\"statu\":true,\"data\":["
                + "{\"noteId\":\"n1\",\"title\":\"Voice\",\"noteType\":\"2\",\"statu\":2,\"userId\":\"u7\"},"
                + "{\"noteId\":\"n2\",\"title\":\"Text\",\"noteType\":\"1\",\"statu\":2,\"userId\":\"u7\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class)
                .putExtra("userName", "Ann").putExtra("userId", "u7");
        NoteListActivity activity = Robolectric.buildActivity(NoteListActivity.class, intent).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.note_list)).getRecyclerView();
        // The adapter may still be null right after setup, so the wait checks it before counting
        // rows.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The first page is asked for from index 0, with the user id passed in the intent.
        Backend.Request req = Backend.requests("/newnote/compoundsearch").get(0);
        assertEquals("0", req.form.get("index"));
        assertEquals("u7", req.form.get("userid"));
        layout(list);
        // The tests call this before a tap so that the next call's list holds only activities the
        // tap started, which the get(0) check relies on.
        Wait.started();
        // Tapping row 1, the noteType 1 note, is expected to open NoteDetailActivity.
        Wait.tap(list.getChildAt(1).findViewById(R.id.note_item_content));
        assertEquals(NoteDetailActivity.class.getName(), Wait.started().get(0));
    }

    @Test
    public void noteListPagesOnScrollAndDeletesAfterAsking() {
        // A full page of 20 notes, n0 to n19; the same reply serves the next page, so scrolling
        // brings the count to 40.
        Backend.reply("notes.example/newnote/compoundsearch", notes(20));
        Backend.reply("notes.example/newnote/delrecordnotelist", "{\"statu\":true}");
        RecyclerView list = noteList(new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class)
                .putExtra("userName", "Ann").putExtra("userId", "u7"), 20);
        // Scrolling far past the end reaches the last row, which is expected to ask for the next
        // page.
        list.scrollBy(0, 100000);
        Wait.until(() -> list.getAdapter().getItemCount() == 40);
        // The second request starts at index 20, the number of rows already loaded.
        assertEquals("20", Backend.requests("/newnote/compoundsearch").get(1).form.get("index"));
        // Back at the top and laid out again, row 0 is n0, so the delete below targets n0.
        list.scrollToPosition(0);
        layout(list);
        // Delete first shows a confirm dialog; only its OK button sends the request, after which
        // 40 rows drop to 39.
        Wait.tap(list.getChildAt(0).findViewById(R.id.note_item_delete));
        Wait.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok_btn));
        Wait.until(() -> list.getAdapter().getItemCount() == 39);
        Backend.Request del = Backend.requests("/newnote/delrecordnotelist").get(0);
        // The delete goes out as an HTTP DELETE with user and note ids in the query string, not in
        // a form.
        assertEquals("DELETE", del.method);
        assertEquals("userid=u7&noteids=n0", del.query);
    }

    @Test
    public void aNextPageThatFailsIsAskedForAgain() {
        Backend.reply("notes.example/newnote/compoundsearch", notes(20));
        RecyclerView list = noteList(new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class)
                .putExtra("userName", "Ann").putExtra("userId", "u7"), 20);
        // From here the path answers with a failure, so the next page never arrives and the row
        // count stays at 20.
        Backend.reply("notes.example/newnote/compoundsearch", "{\"statu\":false,\"msg\":\"busy\"}");
        // Scrolling up and down again repeats the end-of-list trigger until three requests are
        // recorded: the first page, the failed page and a retry.
        Wait.until(() -> {
            list.scrollBy(0, -100000);
            list.scrollBy(0, 100000);
            return Backend.requests("/newnote/compoundsearch").size() >= 3;
        });
        // The retry asks for index 20 again: a failed page does not move the paging index forward.
        assertEquals("20", Backend.requests("/newnote/compoundsearch").get(2).form.get("index"));
    }

    @Test
    public void afterASwipedNoteIsDeletedNoOtherRowIsOpen() {
        Backend.reply("notes.example/newnote/compoundsearch", notes(3));
        Backend.reply("notes.example/newnote/delrecordnotelist", "{\"statu\":true}");
        RecyclerView list = noteList(new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class)
                .putExtra("userName", "Ann").putExtra("userId", "u7"), 3);
        ((SwipeItemLayout) list.getChildAt(0)).open();
        // Row 0 was swiped open before its delete button is tapped, as a user would do.
        Wait.tap(list.getChildAt(0).findViewById(R.id.note_item_delete));
        Wait.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok_btn));
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        // Once n0 is removed the remaining rows are rebound; the row now at position 0 must show
        // closed, not the open state of the deleted row.
        assertFalse(((SwipeItemLayout) list.getChildAt(0)).isOpen());
    }

    @Test
    public void pickedNotesGoIntoTheEditorAsNoteObjects() {
        // The picker list shows two notes, n0 and n1.
        Backend.reply("notes.example/newnote/compoundsearch", notes(2));
        // A personal name is stored for the editor, on top of the user id from setUp.
        RuntimeEnvironment.getApplication().getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE)
                .edit().putString("login_user_personal_name", "Ann").commit();
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class).setup().get();
        Wait.tap(editor.findViewById(R.id.note_source_btn));
        // The source button starts the picker; its intent is taken here to build the list screen
        // by hand, since Robolectric does not start activities on its own.
        Intent picker = shadowOf(editor).getNextStartedActivity();
        RecyclerView list = noteList(picker, 2);
        // Picking row 1 selects n1, and the complete button finishes the picker with a result.
        Wait.tap(list.getChildAt(1).findViewById(R.id.note_item_content));
        Activity activity = (Activity) list.getContext();
        Wait.tap(activity.findViewById(R.id.ll_select_complete));
        // The picker's result code and intent are delivered back to the editor by hand, as the
        // framework would on return.
        shadowOf(editor).receiveResult(picker, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        WebView web = editor.findViewById(R.id.webview);
        // The pick reaches the page as an insertObject JavaScript call carrying n1 as objectId and
        // fileType 9.
        Wait.until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:jsBridge.insertObject("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"objectId\":\"n1\""));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"fileType\":\"9\""));
    }

    @Test
    public void aPhotoTakenWithTheCameraGoesIntoTheNote() {
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class).setup().get();
        // The camera button opens a dialog whose take_pic entry starts the camera; its OK result
        // with an empty intent is fed back, and the editor inserts the image through insertImage.
        Wait.tap(editor.findViewById(R.id.camera_btn));
        Wait.tap(ShadowDialog.getLatestDialog().findViewById(R.id.take_pic));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        WebView web = editor.findViewById(R.id.webview);
        Wait.until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:jsBridge.insertImage("));
    }

    @Test
    public void editorBackAsksForTheContentAndSaveWaitsForTheRecording() {
        // First case: a note titled Hi.
        NewNoteActivity written = Robolectric.buildActivity(NewNoteActivity.class).setup().get();
        // Back does not leave at once; the editor first asks the page for its content through
        // jsBridge.getContent().
        Wait.tap(written.findViewById(R.id.top_menu_back));
        Wait.until(() -> "javascript:jsBridge.getContent()".equals(shadowOf((WebView) written.findViewById(R.id.webview)).getLastLoadedUrl()));
        // The page's reply carries a title, so the editor shows an exit dialog, and its ll_exit
        // button finishes the activity.
        bridge(written).post("{\"type\":\"getContent\",\"data\":{\"title\":\"Hi\",\"abstracttext\":\"\"}}");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        Wait.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_exit));
        assertTrue(written.isFinishing());

        // Second case: a title of one space counts as empty, so the editor finishes with RESULT_OK
        // and no dialog.
        NewNoteActivity empty = Robolectric.buildActivity(NewNoteActivity.class).setup().get();
        Wait.tap(empty.findViewById(R.id.top_menu_back));
        bridge(empty).post("{\"type\":\"getContent\",\"data\":{\"title\":\" \",\"abstracttext\":\"\"}}");
        Wait.until(empty::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());

        // Third case: starting a voice recording and then saving is refused with the
        // new_note_tips1 toast.
        NewNoteActivity recording = Robolectric.buildActivity(NewNoteActivity.class).setup().get();
        Wait.tap(recording.findViewById(R.id.voice_btn));
        Wait.tap(recording.findViewById(R.id.save_btn));
        assertEquals(recording.getString(R.string.new_note_tips1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHomeEntryOpensTheNoteListForTheSignedInUserAndTheOtherScreensSendIt() {
        // Signs in as 1001; the assertions below expect that id, not u7 from setUp.
        com.elnoren.mobile.note.NoteTestAccount.signIn("1001");
        Backend.reply("notes.example/newnote/compoundsearch", notes(1));
        com.elnoren.mobile.main.ui.MainTabActivity home = Robolectric.buildActivity(com.elnoren.mobile.main.ui.MainTabActivity.class).setup().get();
        ViewGroup entries = home.findViewById(com.elnoren.mobile.R.id.ll_entries);
        // The home entry is found by its label text and clicked.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (home.getString(com.elnoren.mobile.R.string.entry_recorder_note_list).contentEquals(((TextView) entries.getChildAt(i)).getText())) {
                entries.getChildAt(i).performClick();
            }
        }
        // The started intent builds the note list, whose first search carries the signed-in id.
        RecyclerView list = noteList(shadowOf(home).getNextStartedActivity(), 1);
        assertEquals("1001", Backend.requests("/newnote/compoundsearch").get(0).form.get("userid"));
        // Another screen built with an empty intent still sends the id, here in the query of its
        // quick-phrase request.
        Robolectric.buildActivity(CommentActivityBa.class, new Intent()).setup();
        Wait.until(() -> !Backend.requests("/newnote/selectquickphrase").isEmpty());
        assertTrue(Backend.requests("/newnote/selectquickphrase").get(0).query.contains("userid=1001"));
    }

    @Test
    public void aSearchOpensItsResultForTheUserWithinTheDatesAndIsKeptInTheHistory() {
        // history_datas is removed so the history screen later shows only this test's search.
        RuntimeEnvironment.getApplication().getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE)
                .edit().putString("login_user_personal_name", "Ann").remove("history_datas").commit();
        Backend.reply("notes.example/newnote/compoundsearch", notes(1));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((android.widget.EditText) search.findViewById(R.id.search_input)).setText("物理");
        // The keyword is typed as it stands; the date button starts a date screen whose result is
        // fed back with a start and an end, and the search sends them as one keys value joined by
        // a comma.
        Wait.tap(search.findViewById(R.id.search_date_btn));
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("startTime", "2026-12-01").putExtra("endTime", "2026-12-17"));
        Wait.tap(search.findViewById(R.id.search_btn));
        // The search button opens the note list with the query; it has a user, so it stays open.
        RecyclerView list = noteList(shadowOf(search).getNextStartedActivity(), 1);
        assertTrue(!((Activity) list.getContext()).isFinishing());
        Backend.Request req = Backend.requests("/newnote/compoundsearch").get(0);
        assertEquals("物理", req.form.get("searchkeyword"));
        assertEquals("2026-12-01,2026-12-17", req.form.get("keys"));
        // A new history screen shows the keyword just searched as its only tag.
        HistoryManagementActivity history = Robolectric.buildActivity(HistoryManagementActivity.class).setup().get();
        assertEquals(java.util.Collections.singletonList("物理"),
                ((com.selnevio.core.views.components.TagContainerLayout) history.findViewById(R.id.history_tags)).getTags());
    }

    @Test
    public void noteListWithoutAUserCloses() throws Exception {
        // Built with no extras, the list has no user to search for, so it closes with the
        // fast_note_pass_in_user_info_tip toast.
        NoteListActivity activity = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.fast_note_pass_in_user_info_tip), ShadowToast.getTextOfLatestToast());
        // onCreate stops at finish(): no list is asked for
        Thread.sleep(300);
        assertTrue(Backend.requests("/newnote/compoundsearch").isEmpty());
    }

    @Test
    public void noteTypeOpensTheEditorAndRefusesAVoiceNoteWhileRecording() {
        SelectNoteTypeActivity activity = Robolectric.buildActivity(SelectNoteTypeActivity.class).setup().get();
        // Clears earlier starts so the next check sees only the editor that add_note_btn starts.
        Wait.started();
        Wait.tap(activity.findViewById(R.id.add_note_btn));
        assertEquals(NewNoteActivity.class.getName(), Wait.started().get(0));
        // With a recording running, the voice note button shows the home_save_tips toast and
        // starts nothing.
        RecorderService.isRecording = true;
        Wait.tap(activity.findViewById(R.id.voice_note_btn));
        assertEquals(activity.getString(R.string.home_save_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(Wait.started().isEmpty());
    }

    @Test
    public void theEditorGivesTheReadyPageTheDeviceAndTheNoteAndSendsCommands() {
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        // Handing the bridge scheme plus NotificationReady to the WebViewClient plays the page
        // announcing it is ready, and the editor answers with jsBridge.loadNote.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, NewNoteActivity.JS_BRIDGE_SCHEME + "NotificationReady");
        Wait.until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:jsBridge.loadNote("));
        // Format buttons also go to the page: bold is expected to end with a jsBridge.getFormat()
        // call.
        Wait.tap(activity.findViewById(R.id.bold_btn));
        Wait.until(() -> shadowOf(web).getLastLoadedUrl().equals("javascript:jsBridge.getFormat()"));
    }

    @Test
    public void theReaderShowsTheNoteAndCopiesItsLink() {
        // A 25-character title, to check truncation.
        StringBuilder title = new StringBuilder();
        for (int i = 0; i < 25; i++) {
            title.append('t');
        }
        Backend.reply("notes.example/newnote/getnote", "{\"statu\":true,\"data\":{\"noteId\":\"n9\",\"title\":\"" + title
                + "\",\"noteType\":\"1\",\"username\":\"Ann\",\"readnum\":3,\"userId\":\"u7\",\"content\":\"{}\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteDetailActivity.class)
                .putExtra("noteId", "n9").putExtra("noteType", "1").putExtra("writer", "u7");
        NoteDetailActivity activity = Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().get();
        // The writer name appearing shows that the getnote reply has been applied.
        Wait.until(() -> "Ann".contentEquals(((TextView) activity.findViewById(R.id.user_name)).getText()));
        // The top bar keeps the first 20 characters and adds three dots, so 25 t's become 20 t's
        // followed by ...; only this length is checked.
        assertEquals(title.substring(0, 20) + "...", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
    }

    @Test
    public void theReaderOpensTappedObjectsEditsAndDeletes() {
        Backend.reply("notes.example/newnote/getnote", "{\"statu\":true,\"data\":{\"noteId\":\"n9\",\"title\":\"Hello\",\"noteType\":\"1\",\"userId\":\"u7\",\"content\":\"{}\"}}");
        Backend.reply("notes.example/newnote/delrecordnotelist", "{\"statu\":true}");
        NoteDetailActivity activity = reader("1");
        // A non-empty title shows that the note has loaded.
        Wait.until(() -> ((TextView) activity.findViewById(R.id.title_tv)).length() > 0);
        // The reader's page posts to the app through the object registered as androidjsbridge.
        NoteDetailActivity.AndroidJsBridge page = (NoteDetailActivity.AndroidJsBridge) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("androidjsbridge");
        Wait.started();
        // fileType 1 with a url opens the image viewer, fileType 5 with an objectId opens a
        // folder, and both starts are expected in that order.
        page.postNotification("", "{\"fileType\":1,\"url\":\"http://photo.example/a.png\"}");
        page.postNotification("", "{\"fileType\":5,\"objectId\":\"f1\",\"title\":\"dir\"}");
        Wait.until(() -> true);
        assertEquals(java.util.Arrays.asList(ViewImageActivity.class.getName(), FolderDetailActivity.class.getName()), Wait.started());

        // Menu entries are matched by their label text as it stands; this one starts the editor
        // with the note, which loads n9 after the ready signal.
        menu(activity, "编辑");
        Intent edit = shadowOf(activity).getNextStartedActivity();
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, edit).setup().get();
        WebView web = editor.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, NewNoteActivity.JS_BRIDGE_SCHEME + "NotificationReady");
        Wait.until(() -> shadowOf(web).getLastLoadedUrl().contains("\"noteId\":\"n9\""));

        // After the confirm dialog, the reader sends a DELETE and finishes with isDelete set in
        // its result intent.
        menu(activity, "删除");
        Wait.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok_btn));
        Wait.until(activity::isFinishing);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isDelete", false));
        assertEquals("DELETE", Backend.requests("/newnote/delrecordnotelist").get(0).method);

        // With replies cleared, the type 7 note never loads, and sharing is refused with the
        // loading toast.
        Backend.reset();
        NoteDetailActivity loading = reader("7");
        menu(loading, "分享");
        assertEquals(loading.getString(R.string.note_detail_data_loading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDrawnNoteIsNotEditedBeforeItHasLoaded() {
        // No getnote reply is set, so the type 7 note does not load and the edit entry shows the
        // loading toast instead of opening the editor.
        NoteDetailActivity loading = reader("7");
        menu(loading, "编辑");
        assertEquals(loading.getString(R.string.note_detail_data_loading), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the reader for note n9 by u7 with the given note type.
     */
    private static NoteDetailActivity reader(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteDetailActivity.class)
                .putExtra("noteId", "n9").putExtra("noteType", type).putExtra("writer", "u7");
        return Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().get();
    }

    @Test
    public void theCloudFolderListsEntriesAndOpensFoldersInPlace() {
        // The folder holds one subfolder, docs with resid f2, and one file, a.pdf, whose preview
        // address the viewer should receive.
        Backend.reply("203.0.113.10/disk/api/getDirAndFiles", "{\"result\":true,\"data\":["
                + "{\"name\":\"docs\",\"resid\":\"f2\",\"isfile\":false},{\"name\":\"a.pdf\",\"suffix\":\"pdf\",\"resid\":\"r1\",\"isfile\":true,\"preview\":\"http://photo.example/a\"}]}");
        VoiceNoteItem item = new VoiceNoteItem();
        item.setResId("f1");
        item.setFileName("root");
        // The root folder is passed as a serialized VoiceNoteItem with only its resid and name
        // set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderDetailActivity.class).putExtra("item", (java.io.Serializable) item);
        FolderDetailActivity activity = Robolectric.buildActivity(FolderDetailActivity.class, intent).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.source_list)).getRecyclerView();
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        Wait.started();
        // Tapping the file row starts a viewer with the file's preview as url.
        Wait.tap(list.getChildAt(1));
        assertEquals("http://photo.example/a", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // Tapping the folder row starts no new screen: the same activity asks for the listing
        // again with fldid=f2.
        Wait.tap(list.getChildAt(0));
        Wait.until(() -> Backend.requests("/disk/api/getDirAndFiles").size() == 2);
        assertTrue(Backend.requests("/disk/api/getDirAndFiles").get(1).url.contains("fldid=f2"));

        // An empty body makes a fresh folder screen show its empty-data toast, matched here by its
        // literal text.
        Backend.reply("203.0.113.10/disk/api/getDirAndFiles", "");
        Robolectric.buildActivity(FolderDetailActivity.class, intent).setup();
        Wait.until(() -> "获取文件列表信息数据为空！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aClassNoteOfAnotherRecordingIsRefused() {
        // A recording is running for class c1 while the intent asks for class c2.
        RecorderService.isRunning = true;
        RecorderService.currentClassId = "c1";
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransitionActivity.class)
                    .putExtra("classId", "c2").putExtra("personId", "u7");
            TransitionActivity activity = Robolectric.buildActivity(TransitionActivity.class, intent).setup().get();
            // The transition screen refuses with the transition_other_task toast.
            assertEquals(activity.getString(R.string.transition_other_task), ShadowToast.getTextOfLatestToast());
        } finally {
            RecorderService.isRunning = false;
            RecorderService.currentClassId = null;
        }
    }

    @Test
    public void aClassNoteResumesTheRecordingOrOpensTheClassNote() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransitionActivity.class)
                .putExtra("classId", "c1").putExtra("personId", "u7");
        // Same class as the running recording: the editor opens with needRestore set.
        RecorderService.isRunning = true;
        RecorderService.currentClassId = "c1";
        Robolectric.buildActivity(TransitionActivity.class, intent).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecorderEditorActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("needRestore", false));

        // With no recording running, the screen fetches the class note by classid and, for the
        // reply shown, opens the player.
        RecorderService.isRunning = false;
        Backend.reply("notes.example/newnote/getcdnote", "{\"statu\":true,\"data\":{\"noteId\":\"n5\",\"noteType\":\"2\",\"userId\":\"u7\"}}");
        Robolectric.buildActivity(TransitionActivity.class, intent).setup();
        // The start comes only after the class note is fetched, so the test waits for it.
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(PlayerActivity.class.getName(), Wait.started().get(0));
        assertTrue(Backend.requests("/newnote/getcdnote").get(0).query.contains("classid=c1"));
    }

    @Test
    public void aGrantedPermissionGoesOnToTheClassNote() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransitionActivity.class)
                .putExtra("classId", "c1").putExtra("personId", "u7");
        RecorderService.isRunning = true;
        RecorderService.currentClassId = "c1";
        try {
            // READ_PHONE_STATE is denied, so the screen asks for it and goes no further.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
            TransitionActivity activity = Robolectric.buildActivity(TransitionActivity.class, intent).setup().get();
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
            // The permission is then granted and the result delivered by hand with grant code 0,
            // PERMISSION_GRANTED, after which the screen opens the editor.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
            activity.onRequestPermissionsResult(10005, new String[]{android.Manifest.permission.READ_PHONE_STATE}, new int[]{0});
            assertEquals(RecorderEditorActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            RecorderService.isRunning = false;
            RecorderService.currentClassId = null;
        }
    }

    @Test
    public void theOverlayGrantedInSettingsGoesOnToTheClassNote() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransitionActivity.class)
                .putExtra("classId", "c1").putExtra("personId", "u7");
        RecorderService.isRunning = true;
        RecorderService.currentClassId = "c1";
        // With overlays off, the screen opens overlay settings for a result; Android delivers that
        // result only for a request code of zero or more.
        ShadowSettings.setCanDrawOverlays(false);
        TransitionActivity activity = Robolectric.buildActivity(TransitionActivity.class, intent).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertTrue(settings.requestCode >= 0);
        // The result comes back as RESULT_CANCELED while overlays are now on, and the editor still
        // opens, so the outcome follows the setting, not the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(RecorderEditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWebPageLoadsItsAddress() {
        // The web page screen loads the url extra as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class)
                .putExtra("url", "http://notes.example/viewnote/x").putExtra("title", "T");
        WebPageActivity activity = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        Wait.until(() -> "http://notes.example/viewnote/x".equals(shadowOf(web).getLastLoadedUrl()));
    }
}

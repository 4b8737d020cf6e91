/*
 * Robolectric tests for the resource pickers: cloud files, question bank, note resources, document
 * preview and video playback. Each test registers canned replies with Backend.reply before
 * building the activity, because the activities send their first request during setup(). The test
 * then drives views by tapping, clicking rows or calling listeners directly. It checks the result
 * intent, toasts, shown views or the requests that Backend.requests recorded. setUp stores the
 * login user id that request forms are expected to carry.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.elnoren.mobile.Wait;
import com.selnevio.core.views.pullToRefreshRecyclerView.PullToRefreshRecyclerView;
import com.selnevio.recordereditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResourcePickersTest {

    /**
     * Runs before every test. It starts Backend for the hosts these screens call and resets it, so
     * indexes such as requests(...).get(0) count only this test's requests. It commits "u7" as
     * login_user_id, which the note search form must send back as userid.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start("notes.example", "notes-api.example", "pan.example", "files.cdn-host.example");
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE)
                .edit().putString("login_user_id", "u7").commit();
    }

    /**
     * Robolectric does not lay views out on its own, so list children exist only after this exact
     * 720x1200 measure and layout. Without it, getChildAt returns nothing to tap.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1200);
    }

    @Test
    public void cloudFilesOpenFoldersAndReturnTheTickedFiles() {
        // This key carries the full root query (page 1, size 20, empty fldid), while the next key
        // has only the path. The test relies on the root listing getting this two-row reply and
        // the folder request getting the one-file reply.
        Backend.reply("203.0.113.10/cloud-pan/api/getDirAndFiles?puid=u7&orderby=d&order=desc&page=1&size=20&fldid=",
                "{\"result\":true,\"data\":[{\"name\":\"课件\",\"resid\":\"f1\",\"isfile\":false},"
                        + "{\"name\":\"a.pdf\",\"suffix\":\"pdf\",\"resid\":\"r1\",\"isfile\":true}]}");
        Backend.reply("203.0.113.10/cloud-pan/api/getDirAndFiles",
                "{\"result\":true,\"data\":[{\"name\":\"b.doc\",\"suffix\":\"doc\",\"resid\":\"r2\",\"isfile\":true}]}");
        NetResourceActivity activity = Robolectric.buildActivity(NetResourceActivity.class).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.source_list)).getRecyclerView();
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        // The file row r1 is ticked before the folder at row 0 is opened, so the final result
        // shows that ticks survive a folder change.
        Wait.tap(list.getChildAt(1).findViewById(R.id.resource_check));
        Wait.tap(list.getChildAt(0));
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        // The second listing request must name the opened folder: everything up to "fldid=" is
        // stripped, and the remainder must equal the folder's resid f1.
        assertEquals("f1", Backend.requests("/cloud-pan/api/getDirAndFiles").get(1).query.replaceAll(".*fldid=", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_up_folder).getVisibility());

        // Submitting returns RESULT_OK with a JSON array under "1101". Only r1 was ticked, so
        // b.doc from the opened folder is absent and the array size is 1.
        Wait.tap(activity.findViewById(R.id.net_select_submit_btn));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONArray picked = JSON.parseArray(shadowOf(activity).getResultIntent().getStringExtra("1101"));
        assertEquals(1, picked.size());
        assertEquals("r1", picked.getJSONObject(0).getString("resId"));
    }

    @Test
    public void aSearchWithoutAWordOnlyHints() {
        NetResourceActivity activity = Robolectric.buildActivity(NetResourceActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.search_word_et);
        // A search action with an empty box sets the hint to the enter-keywords text and sends no
        // searchByName request.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.comment_enter_keywords), search.getHint().toString());
        assertTrue(Backend.requests("/cloud-pan/api/searchByName").isEmpty());
    }

    @Test
    public void questionBankRowsToggleAndThePickedOnesAreReturned() {
        // The reply nests the rows under data.gsd_baidutiku.documentcontent with statu true. Each
        // row gives documentId, which comes back as resId, and basic_title.
        Backend.reply("notes-api.example/newnote/search2", "{\"statu\":true,\"data\":{\"gsd_baidutiku\":{\"documentcontent\":["
                + "{\"documentId\":\"d1\",\"basic_title\":\"勾股定理\"},{\"documentId\":\"d2\",\"basic_title\":\"三角形\"}]}}}");
        SubjectResourceActivity activity = Robolectric.buildActivity(SubjectResourceActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.subject_res_listview_all);
        Wait.until(() -> list.getAdapter() != null);
        // The first page is asked for as pagenum=0 with pagesize=10.
        assertTrue(Backend.requests("/newnote/search2").get(0).query.contains("pagenum=0&pagesize=10"));
        layout(list);
        // Clicks go to row 0, then row 1, then row 0 again. Row 0 toggles off, so only d2 remains
        // picked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Wait.tap(activity.findViewById(R.id.subject_select_submit_btn));
        JSONArray picked = JSON.parseArray(shadowOf(activity).getResultIntent().getStringExtra("1101"));
        assertEquals(1, picked.size());
        assertEquals("d2", picked.getJSONObject(0).getString("resId"));
    }

    @Test
    public void aRecycledQuestionBankRowShowsItsOwnPick() {
        Backend.reply("notes-api.example/newnote/search2", "{\"statu\":true,\"data\":{\"gsd_baidutiku\":{\"documentcontent\":["
                + "{\"documentId\":\"d1\",\"basic_title\":\"勾股定理\"},{\"documentId\":\"d2\",\"basic_title\":\"三角形\"}]}}}");
        SubjectResourceActivity activity = Robolectric.buildActivity(SubjectResourceActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.subject_res_listview_all);
        Wait.until(() -> list.getAdapter() != null);
        layout(list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Row 1 is rendered into the view that currently shows row 0. Row 0 was just picked, so
        // the adapter must reset the recycled view's radio button to GONE rather than keep the old
        // state.
        View row1 = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals(View.GONE, row1.findViewById(R.id.radioButton1).getVisibility());
        // The reverse case: row 0 rendered into another row's view must show its own pick as
        // VISIBLE.
        View row0 = list.getAdapter().getView(0, list.getChildAt(1), list);
        assertEquals(View.VISIBLE, row0.findViewById(R.id.radioButton1).getVisibility());
    }

    @Test
    public void theListEndAsksTheNextPageAndAnEmptyReplyStopsPaging() throws Exception {
        // Exactly 10 rows are built, matching pagesize 10, so the first page counts as full and
        // reaching its end asks for the next page.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            rows.append(i == 0 ? "" : ",").append("{\"documentId\":\"d").append(i).append("\",\"basic_title\":\"题").append(i).append("\"}");
        }
        Backend.reply("notes-api.example/newnote/search2", "{\"statu\":true,\"data\":{\"gsd_baidutiku\":{\"documentcontent\":[" + rows + "]}}}");
        // The page-1 request gets an empty body, which must produce the subject_data_is_null toast
        // and end paging.
        Backend.reply("notes-api.example/newnote/search2?indexnames=gsd_baidutiku&content=&field=&pagenum=1&pagesize=10", "");
        SubjectResourceActivity activity = Robolectric.buildActivity(SubjectResourceActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.subject_res_listview_all);
        Wait.until(() -> list.getAdapter() != null);
        layout(list);
        // AbsListView keeps its scroll listener in a private field, read here by reflection. The
        // test calls the listener directly because Robolectric performs no real scrolling. All 10
        // rows fit in 1200 px, so an idle state counts as being at the list end.
        java.lang.reflect.Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        android.widget.AbsListView.OnScrollListener scroll = (android.widget.AbsListView.OnScrollListener) f.get(list);
        scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.subject_data_is_null), ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests("/newnote/search2").get(1).query.contains("pagenum=1"));
        // A second idle event after the empty page must send nothing. The 300 ms sleep gives any
        // background request time to arrive before the count is checked: still 2.
        scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Thread.sleep(300);
        assertEquals(2, Backend.requests("/newnote/search2").size());
    }

    @Test
    public void anEmptyNoteResourceReplyIsToldOf() {
        // An empty body from the note search must show the note_resource_data_null toast. The
        // request must be a POST whose form has userid u7 and limit 20.
        Backend.reply("notes.example/newnote/compoundsearch", "");
        NoteResourceActivity activity = Robolectric.buildActivity(NoteResourceActivity.class).setup().get();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.note_resource_data_null), ShadowToast.getTextOfLatestToast());
        Backend.Request r = Backend.requests("/newnote/compoundsearch").get(0);
        assertEquals("POST", r.method);
        assertEquals("u7", r.form.get("userid"));
        assertEquals("20", r.form.get("limit"));
    }

    @Test
    public void aPreviewLoadsTheConvertedAddressOrElseTheGivenOne() {
        // The status reply is keyed by the last segment of the download address, abc. Its "http"
        // field is the address the web view must load instead of the given one.
        Backend.reply("203.0.113.10/file-apis//status/abc", "{\"status\":\"success\",\"http\":\"http://files.cdn-host.example/view/abc.html\"}");
        Intent intent = new Intent().putExtra("url", "http://files.cdn-host.example/download/abc").putExtra("title", "讲义");
        ViewSourceWebActivity activity = Robolectric.buildActivity(ViewSourceWebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://files.cdn-host.example/view/abc.html", shadowOf(web).getLastLoadedUrl());

        // For zzz no status reply is registered, so the preview falls back to loading the address
        // passed in the "url" extra.
        intent.putExtra("url", "http://files.cdn-host.example/download/zzz");
        ViewSourceWebActivity other = Robolectric.buildActivity(ViewSourceWebActivity.class, intent).setup().get();
        WebView web2 = other.findViewById(R.id.webview);
        Wait.until(() -> shadowOf(web2).getLastLoadedUrl() != null);
        assertEquals("http://files.cdn-host.example/download/zzz", shadowOf(web2).getLastLoadedUrl());
    }

    @Test
    public void aVideoPlaysAndTheLoadingDialogGoesWhenPrepared() {
        // The "url" extra becomes the video path and playback starts at once. A loading dialog
        // stays showing until the prepared listener fires, here with a null player, and then it is
        // dismissed.
        Intent intent = new Intent().putExtra("url", "/sdcard/v.mp4");
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        VideoView video = activity.findViewById(R.id.videoView);
        assertEquals("/sdcard/v.mp4", shadowOf(video).getVideoPath());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Drives the EPUB reader activity end to end under Robolectric. setUp writes a small two-chapter
 * book into a temporary zip, and open() launches the reader on it and waits until pagination is
 * done and the pager holds pages. The tests then tap, drag and press to check page turns, the
 * catalog drawer, settings, bookmarks, notes, backend sync, the guide and closing. Shared helpers
 * collect text from the view tree, send synthetic touch events and advance the main looper by
 * fixed amounts so that posted and delayed work runs. A test checks what was persisted by tearing
 * the activity down through pause, stop and destroy and then opening a fresh one.
 */
package com.elnoren.reader.epub;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.Wait;
import com.elnoren.reader.R;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EpubActivityTest {

    /**
     * JUnit gives each test a fresh directory for the generated book and any extra files, and
     * removes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by setUp; its path is also the key the bookmarks helper uses when the reader is opened
     * by file.
     */
    private File book;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted up front so the reader can load the book; the test that
        // needs it denied revokes it itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reloads the current account before any activity reads it.
        AccountManager.getInstance().refreshAccount();
        book = folder.newFile("book.epub");
        // try-with-resources closes the stream, which finishes the zip before any test opens the
        // file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            // The container entry points at the package document, whose manifest lists two chapter
            // files and whose spine reads a before b.
            put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/book.opf\"/></rootfiles></container>");
            put(zip, "OEBPS/book.opf", "<package><metadata><dc:title>Test Book</dc:title></metadata><manifest>"
                    + "<item id=\"a\" href=\"a.xhtml\"/><item id=\"b\" href=\"b.xhtml\"/></manifest><spine><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>");
            // "Alpha words. " has 13 characters, so 300 copies give 3900 characters of body text
            // under the first heading; "Beta words. " has 12, giving 3600 under the second.
            put(zip, "OEBPS/a.xhtml", "<html><body><h1>Chapter One</h1><p>" + repeat("Alpha words. ", 300) + "</p></body></html>");
            put(zip, "OEBPS/b.xhtml", "<html><body><h1>Chapter Two</h1><p>" + repeat("Beta words. ", 300) + "</p></body></html>");
        }
    }

    /**
     * Joins n copies of s; an n of zero or less gives an empty string.
     */
    private static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(s);
        }
        return b.toString();
    }

    /**
     * ZipOutputStream takes one entry at a time, so each entry is opened, written as UTF-8 and
     * closed before the next one starts.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    /**
     * Goes through the activity-scoped provider, so it returns the same view model the activity
     * itself uses and tests can read its state. Any activity that is not an EpubActivity fails the
     * cast.
     */
    static EpubViewModel model(Activity activity) {
        return ViewModelProviders.of((EpubActivity) activity).get(EpubViewModel.class);
    }

    /**
     * setup() runs the activity through create, start and resume on a VIEW intent for the book
     * file.
     */
    private ActivityController<EpubActivity> open() {
        ActivityController<EpubActivity> controller = Robolectric.buildActivity(EpubActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(book))).setup();
        EpubActivity activity = controller.get();
        // The wait ends only when pagination has finished and the pager adapter holds at least one
        // item, which pageNumber needs in order to find a visible page.
        Wait.until(() -> model(activity).getState().isAllPagesCounted() && ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.document_pager)).getAdapter().getItemCount() > 0);
        return controller;
    }

    /**
     * Depth-first walk that appends the text of every TextView, each followed by a newline. The
     * children of a TextView are not searched, and other leaf views add nothing.
     */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Returns the first TextView, in depth-first order, whose text starts with the prefix, or null
     * when none matches.
     */
    static View find(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A synthetic tap is a DOWN and an UP at the same point, 50 ms apart, sent straight to the
     * view. It then runs 400 ms of looper time so that work the tap posts is done before the
     * caller reads the page.
     */
    static void tapAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs the tasks that fall due within it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /**
     * Reads the page-number label, such as "1/N", of the first visible item in the pager. It
     * throws if no item is laid out, which the wait in open() prevents.
     */
    private static String pageNumber(EpubActivity activity) {
        View pager = activity.findViewById(R.id.document_pager);
        android.support.v7.widget.LinearLayoutManager lm = (android.support.v7.widget.LinearLayoutManager) ((android.support.v7.widget.RecyclerView) pager).getLayoutManager();
        View page = lm.findViewByPosition(lm.findFirstVisibleItemPosition());
        return ((TextView) page.findViewById(R.id.tv_page_number)).getText().toString();
    }

    @Test
    public void anEpubOpensWithTitlePageAndChapters() {
        EpubActivity activity = open().get();
        TextView title = activity.findViewById(R.id.tv_title);
        // The title bar is expected to show the file name, not the title given in the package
        // metadata.
        assertEquals("book.epub", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertTrue(pageNumber(activity).startsWith("1/"));
        assertTrue(text(activity.findViewById(R.id.catalog_view)).contains("Chapter Two"));
    }

    @Test
    public void anUnsupportedFileOrNoFileToastsAndCloses() throws Exception {
        File doc = folder.newFile("a.doc");
        // A .doc file is refused with the format toast, and an intent with no data is refused with
        // the missing-file toast; both cases must finish the activity.
        EpubActivity activity = Robolectric.buildActivity(EpubActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(doc))).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("不支持的图书格式", ShadowToast.getTextOfLatestToast());

        activity = Robolectric.buildActivity(EpubActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("图书文件不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sideTapsTurnPagesAndTheMiddleShowsTheBars() {
        EpubActivity activity = open().get();
        View page = activity.findViewById(R.id.document_pager);
        // Taps 5 px inside the right and left edges turn forward and back, and a tap at the
        // horizontal centre brings up the bottom bar; y stays at 300 throughout.
        int width = page.getWidth();
        tapAt(page, width - 5, 300);
        assertTrue(pageNumber(activity), pageNumber(activity).startsWith("2/"));
        tapAt(page, 5, 300);
        assertTrue(pageNumber(activity).startsWith("1/"));
        tapAt(page, width / 2f, 300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar).getVisibility());
    }

    @Test
    public void aChapterOpensAndTheNextOpenLandsWhereReadingStopped() {
        ActivityController<EpubActivity> controller = open();
        EpubActivity activity = controller.get();
        // Right after opening, no settings change is waiting to be applied.
        assertTrue(!model(activity).getState().hasPendingSettings());
        Wait.tap(activity.findViewById(R.id.tv_catalog));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // 60 steps of 16 ms give the drawer close to a second of looper time to finish sliding.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll(); // no frames are drawn here, and the drawer slides as it draws
            idle(16);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        View chapter = find(activity.findViewById(R.id.catalog_view), "Chapter Two");
        ((android.widget.ListView) activity.findViewById(R.id.catalog_view)).performItemClick(chapter, 1, 1);
        idle(500);
        // The jump has to leave page 1; the message shows the actual label if it fails.
        assertTrue(pageNumber(activity), !pageNumber(activity).startsWith("1/"));
        // resting on the next page saves it
        Wait.tap(activity.findViewById(R.id.tv_next));
        idle(1000);
        String at = pageNumber(activity);
        // After full teardown, a freshly opened reader must show the same page label as the one
        // the first reader stopped on.
        controller.pause().stop().destroy();
        assertEquals(at, pageNumber(open().get()));
    }

    @Test
    public void aPageReachedByTapsIsWhereTheNextOpenLands() {
        ActivityController<EpubActivity> controller = open();
        EpubActivity activity = controller.get();
        View page = activity.findViewById(R.id.document_pager);
        // Two right-edge taps from page 1 are expected to reach page 3.
        tapAt(page, page.getWidth() - 5, 300);
        tapAt(page, page.getWidth() - 5, 300);
        idle(500);
        String at = pageNumber(activity);
        assertTrue(at, at.startsWith("3/"));
        controller.pause().stop().destroy();
        assertEquals(at, pageNumber(open().get()));
    }

    @Test
    public void settingsChangeThePagesAndApplyAtTheNextOpen() {
        ActivityController<EpubActivity> controller = open();
        EpubActivity activity = controller.get();
        Wait.tap(activity.findViewById(R.id.tv_style_3));
        // The style button switches the page container's background to the night colour from
        // resources.
        assertEquals(activity.getResources().getColor(R.color.lib_reader_page_background_night),
                ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.page_container).getBackground()).getColor());
        android.widget.SeekBar brightness = activity.findViewById(R.id.sb_brightness);
        // Calls the brightness listener directly as if the user moved the bar to 60; the window
        // brightness is then expected to be 0.6 within 0.001.
        shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 60, true);
        assertEquals(0.6f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        View page = activity.findViewById(R.id.document_pager);
        tapAt(page, page.getWidth() - 5, 300);
        tapAt(page, page.getWidth() - 5, 300);
        String before = pageNumber(activity);
        assertTrue(before, before.startsWith("3/"));
        Wait.tap(activity.findViewById(R.id.tv_text_bigger));
        // If before is "3/12", substring(1) is "/12", so the wait ends once pagination has
        // finished and the total no longer ends in that suffix, that is, once the larger text has
        // changed the page count.
        Wait.until(() -> model(activity).getState().isAllPagesCounted() && !pageNumber(activity).endsWith(before.substring(1)));
        // the relayout keeps the page being read
        assertTrue(pageNumber(activity), !pageNumber(activity).startsWith("1/"));
        Wait.tap(activity.findViewById(R.id.tv_simulation));
        // The simulation page style makes pageView visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pageView).getVisibility());
        controller.pause().stop().destroy();

        // A new reader must come up with the settings changed above: style 3, text level 4 after
        // the one tap on the bigger-text button, and page style 1.
        ReaderSettings settings = model(open().get()).getState().getSettings();
        assertEquals(3, settings.getStyle());
        assertEquals(4, settings.getTextLevel());
        assertEquals(1, settings.getPageStyle());
    }

    /**
     * A downward drag at x 300 from y 100 through 200 to 500 over 150 ms, released at 500,
     * followed by 300 ms of looper time; the tests use it to add a bookmark by pulling.
     */
    static void pull(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 300, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 300, 500, 0));
        idle(300);
    }

    private java.util.List<com.elnoren.reader.epub.mark.BookMarks> bookmarks(Context context) {
        // Reads the bookmarks stored under the book's file path for the current user's puid.
        return com.elnoren.reader.epub.db.EpubDbHelper.get(context).getBookMarks(book.getPath(), com.elnoren.reader.CReader.get().getUserPuid());
    }

    @Test
    public void pullingBookmarksThePageAndAReturnedNoteStoresAMark() {
        EpubActivity activity = open().get();
        pull(activity.findViewById(R.id.dropdown_bookmark_view));
        assertEquals(1, bookmarks(activity).size());
        // The one bookmark made on the opening page holds text that starts with the first chapter
        // heading.
        assertTrue(bookmarks(activity).get(0).getContent().startsWith("Chapter One"));

        // a long press marks the page; the float button writes a note on it
        View pager = activity.findViewById(R.id.document_pager);
        // A DOWN, 800 ms of looper time, then an UP stamped 800 ms later at the same spot make up
        // a long press.
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        idle(800);
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, 300, 300, 0));
        Wait.started();
        Wait.tap(activity.findViewById(R.id.floatView));
        // The note editor is started for a result. The test answers in the editor's place with a
        // note id and the page mark it was given.
        Intent note = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra("noteId", "n1").putExtra("pageMark", (android.os.Parcelable) note.getParcelableExtra("pageMark"));
        shadowOf(activity).receiveResult(note, Activity.RESULT_OK, result);
        java.util.List<com.elnoren.reader.epub.mark.PageMark> stored = com.elnoren.reader.epub.db.EpubDbHelper.get(activity)
                .getPageMarks(book.getPath(), com.elnoren.reader.CReader.get().getUserPuid());
        // The page mark stored from that result carries the note id.
        assertEquals("n1", stored.get(0).getNoteCid());
        DashView marks = activity.findViewById(R.id.dash_view);
        // Feeds the stored marks to the dash view directly, so position 0 is the mark with the
        // note.
        marks.setPageMarkList(stored);

        // a mark with a note asks first; cancel keeps it
        marks.getOnItemLongClickListener().onItemLongClick(marks, null, 0, 0);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Wait.tap(dialog.findViewById(R.id.tv_cancel));
        assertEquals(1, com.elnoren.reader.epub.db.EpubDbHelper.get(activity).getPageMarks(book.getPath(), com.elnoren.reader.CReader.get().getUserPuid()).size());
    }

    @Test
    public void withSyncOnMarksGoToTheBackendAndAnAcceptedOneIsModified() throws Exception {
        // The stub backend is started for the reader host and cleared; the list call answers with
        // no marks and the single-mark call answers with id 7.
        host.Backend.start("reader.readerhub.example");
        host.Backend.reset();
        host.Backend.reply("reader.readerhub.example/api/epub/bookmarks", "{\"result\":1,\"list\":[]}");
        host.Backend.reply("reader.readerhub.example/api/epub/bookmark", "{\"result\":1,\"id\":7}");
        // Storing an account with puid p1 and refreshing gives the reader a signed-in user. The
        // CBook extra opens the book under the id "s1", so local marks are keyed by "s1" instead
        // of the file path.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"p1\"}").commit();
        AccountManager.getInstance().refreshAccount();
        Intent intent = new Intent().putExtra("cBook", new com.elnoren.router.reader.bean.CBook("s1", book.getPath()));
        EpubActivity activity = Robolectric.buildActivity(EpubActivity.class, intent).setup().get();
        Wait.until(() -> model(activity).getState().isAllPagesCounted() && !host.Backend.requests("/api/epub/bookmarks").isEmpty());
        // The first list request is expected to carry an empty lastId parameter.
        assertTrue(host.Backend.requests("/api/epub/bookmarks").get(0).query.endsWith("lastId="));

        pull(activity.findViewById(R.id.dropdown_bookmark_view));
        Wait.until(() -> host.Backend.requests("/api/epub/bookmark").size() == 1);
        // Once the upload is answered, the local bookmark's operation becomes 1 and the highest
        // stored bookmark id for "s1" becomes the 7 from the reply.
        Wait.until(() -> com.elnoren.reader.epub.db.EpubDbHelper.get(activity).getBookMarks("s1", "p1").get(0).getOperation() == 1);
        assertEquals(7, com.elnoren.reader.epub.db.EpubDbHelper.get(activity).getMaxId("book_mark", "s1"));
    }

    @Test
    public void withSyncOffAMarkSavesAndNothingIsSent() throws Exception {
        host.Backend.start("reader.readerhub.example");
        host.Backend.reset();
        // This reader is opened by file URI, not with a CBook extra; after a pulled bookmark and
        // 500 ms, no request may have reached the reader host.
        EpubActivity activity = open().get();
        pull(activity.findViewById(R.id.dropdown_bookmark_view));
        assertEquals(1, bookmarks(activity).size());
        idle(500);
        assertTrue(host.Backend.requests().stream().noneMatch(r -> r.host.equals("reader.readerhub.example")));
    }

    @Test
    public void backWhileStorageIsStillAskedForCloses() {
        // With storage denied, back must still finish the reader with RESULT_CANCELED.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EpubActivity activity = Robolectric.buildActivity(EpubActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(book))).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void theGuideShowsOnceAndLeavingCancels() {
        EpubActivity activity = open().get();
        // The guide is expected in the first report of started activities and absent from the
        // next, so each start is reported only once.
        assertTrue(Wait.started().contains(GuideActivity.class.getName()));
        assertTrue(!Wait.started().contains(GuideActivity.class.getName()));

        // a new intent restarts the open reader; back closes it at once
        ActivityController<EpubActivity> second = open();
        Wait.started();
        // The same book is delivered again to the already open second reader.
        second.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(book)).setClass(second.get(), EpubActivity.class));
        assertTrue(second.get().isFinishing());
        assertEquals(java.util.Collections.singletonList(EpubActivity.class.getName()), Wait.started());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // before the book opens, a new intent is ignored and back waits a second
        ActivityController<EpubActivity> early = Robolectric.buildActivity(EpubActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(book))).create();
        early.newIntent(new Intent());
        assertTrue(!early.get().isFinishing());
        early.get().onBackPressed();
        assertTrue(!early.get().isFinishing());
        // The reader finishes only after 1000 ms of looper time.
        idle(1000);
        assertTrue(early.get().isFinishing());
    }
}

/*
 * Exercises the PDF reader activity under Robolectric on a three-page document built with PDFBox,
 * where each page has one line of text and an outline entry pointing at it. open() launches the
 * reader on a VIEW intent and waits until the bottom-bar tip shows a total of 3 and the menu lists
 * the last chapter. The tests check the title, catalog jumps, the restored place after reopening,
 * side-tap paging and bookmark toggling. They also check finishing on a file of another format and
 * on a broken file, and a teardown while storage permission is denied. Helpers collect view-tree
 * text, find views by text prefix and send taps.
 */
package com.elnoren.reader.pdz;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.Wait;
import com.elnoren.reader.R;
import com.elnoren.reader.pdz.widget.PageRecyclerView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdgActivityTest {

    /**
     * JUnit gives each test a fresh directory for the generated PDF and any other files, and
     * removes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File pdf;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pdf = folder.newFile("book.pdf");
        // A default PDPage is US Letter with its origin at the bottom left, so the offset 50, 700
        // puts each line near the top-left corner.
        try (PDDocument doc = new PDDocument()) {
            doc.getDocumentInformation().setTitle("Test Book");
            PDDocumentOutline outline = new PDDocumentOutline();
            doc.getDocumentCatalog().setDocumentOutline(outline);
            for (int i = 1; i <= 3; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                    text.beginText();
                    text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    text.newLineAtOffset(50, 700);
                    text.showText("Text of page " + i);
                    text.endText();
                }
                // Each outline item fits its own page, and items are appended in page order, so
                // the catalog reads Chapter 1 to Chapter 3.
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle("Chapter " + i);
                PDPageFitDestination dest = new PDPageFitDestination();
                dest.setPage(page);
                item.setDestination(dest);
                outline.addLast(item);
            }
            // Saving before the document closes writes the finished file that the tests open.
            doc.save(pdf);
        }
    }

    private ActivityController<PdgActivity> open() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf));
        ActivityController<PdgActivity> controller = Robolectric.buildActivity(PdgActivity.class, intent).setup();
        PdgActivity activity = controller.get();
        // The tip reads like "1/3"; the menu check makes sure the outline has loaded as well as
        // the page count.
        Wait.until(() -> readTip(activity).contains("/3") && text(activity.findViewById(R.id.pdg_menu)).contains("Chapter 3"));
        return controller;
    }

    @Test
    public void aPdfOpensWithTitleAndCatalogAndComesBackAtTheSavedPlace() {
        ActivityController<PdgActivity> first = open();
        PdgActivity activity = first.get();
        assertTrue(text(activity.findViewById(R.id.pdg_top_bar)).contains("Test Book"));
        assertEquals("1/3", readTip(activity));
        // The page text shows up inside the recycler's views; the test waits for it instead of
        // asserting at once.
        Wait.until(() -> text(activity.findViewById(R.id.rvBookView)).contains("Text of page 1"));

        // the catalog jumps to chapter 3; leaving keeps the place
        Wait.tap(find(activity.findViewById(R.id.pdg_menu), "Chapter 3"));
        assertEquals("3/3", readTip(activity));
        first.pause().stop().destroy();

        assertEquals("3/3", readTip(open().get()));
    }

    @Test
    public void aSideTapTurnsThePageAndTheBookmarkButtonMarksAndUnmarksIt() {
        PdgActivity activity = open().get();
        PageRecyclerView pages = activity.findViewById(R.id.rvBookView);
        View page = pages.getChildAt(0);
        // The x coordinate is 10 px inside the right edge of the display, sent to the first page
        // child; the wait ends once scrolling is idle and only page 2's text is on screen.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        tapAt(page, width - 10, 300);
        Wait.until(() -> pages.getScrollState() == 0 && text(pages).contains("Text of page 2")
                && !text(pages).contains("Text of page 1"));

        // The bookmark button is found by its label; the first tap selects it and adds a menu
        // entry for page 2, and the second tap clears the selection.
        View mark = find(activity.findViewById(R.id.pdg_top_bar), "书签");
        Wait.tap(mark);
        assertTrue(mark.isSelected());
        assertTrue(text(activity.findViewById(R.id.pdg_menu)).contains("书签 第2页 "));
        Wait.tap(mark);
        assertTrue(!mark.isSelected());
    }

    @Test
    public void aFileOfAnotherFormatToastsAndCloses() throws Exception {
        File txt = folder.newFile("notes.txt");
        PdgActivity activity = Robolectric.buildActivity(PdgActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(txt))).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("不支持的图书格式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBookThatFailsToOpenToastsAndCloses() throws Exception {
        File broken = folder.newFile("broken.pdf");
        // The file has a .pdf name but holds plain text, and the reader is expected to show the
        // open-failure toast instead of the format toast. Finishing is awaited rather than checked
        // at once.
        java.nio.file.Files.write(broken.toPath(), "not a pdf".getBytes());
        PdgActivity activity = Robolectric.buildActivity(PdgActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(broken))).setup().get();
        Wait.until(activity::isFinishing);
        assertEquals("打开失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReaderPausedWhileStorageIsStillAskedForDoesNotCrash() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<PdgActivity> controller = Robolectric.buildActivity(PdgActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf))).setup();
        // A full teardown while permission is denied must complete and leave the activity
        // destroyed.
        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    /**
     * Unlike the EPUB helper, this tap runs no looper time, so callers wait for the result
     * themselves.
     */
    private static void tapAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The tip is the bottom bar's first child; the cast fails if that child is not a TextView.
     */
    private static String readTip(PdgActivity activity) {
        ViewGroup bar = activity.findViewById(R.id.pdg_bottom_bar);
        return ((TextView) bar.getChildAt(0)).getText().toString();
    }

    private static String text(View view) {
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

    private static View find(View view, String start) {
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
}

/*
 * Holds the list of page resources and the current index for the page view's style, and moves that
 * index either by jumping or by turning one step. Both moves end in showCurrent. It tells the flip
 * listener, asks the touch listener to load a page whose bitmap is missing or recycled, then
 * redraws the page view. The builder writes straight into one controller instance, so its lists
 * stay the very objects the caller passed. A page view and a touch listener must be set before any
 * page is shown, since both are used without null checks.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.view.View;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.widget.BookPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the page list and the current position of the simulation style and turns its pages on
 * the page view.
 */
public class PageController {

    public interface PageFlipListener {
        void onPageChanged(int index);
    }

    private Context context;
    private int position;
    private PageTouchListener touchListener;
    private BookPageView pageView;
    private EpubViewModel viewModel;
    private List<Resource<EpubPage>> items = new ArrayList<>();
    private List<PageMark> pageMarks = new ArrayList<>();
    private List<PageMark> currentPageMarks = new ArrayList<>();
    private List<BookMarks> bookMarks = new ArrayList<>();
    private View loadingView;
    private PageFlipListener pageFlipListener;
    private boolean scrolling;

    public static class PageControllerBuilder {
        private final PageController controller = new PageController();

        public void setContext(Context context) { controller.context = context; }
        /**
         * Negative start positions become 0; setItems below sets the position with no such clamp.
         */
        public void setPosition(int position) { controller.position = Math.max(0, position); }
        public void setTouchListener(PageTouchListener l) { controller.touchListener = l; }
        public void setPageView(BookPageView pageView) { controller.pageView = pageView; }
        public void setViewModel(EpubViewModel viewModel) { controller.viewModel = viewModel; }
        public void setItems(List<Resource<EpubPage>> items) { controller.items = items; }
        public void setPageMarks(List<PageMark> marks) { controller.pageMarks = marks; }
        public void setCurrentPageMarks(List<PageMark> marks) { controller.currentPageMarks = marks; }
        public void setBookMarks(List<BookMarks> marks) { controller.bookMarks = marks; }

        public PageController build() {
            return controller;
        }
    }

    public PageTouchListener getTouchListener() { return touchListener; }
    public void setLoadingView(View loadingView) { this.loadingView = loadingView; }
    public void setPageFlipListener(PageFlipListener l) { this.pageFlipListener = l; }
    public void setPageMarks(List<PageMark> marks) { this.pageMarks = marks; }
    public void setCurrentPageMarks(List<PageMark> marks) { this.currentPageMarks = marks; }
    public void setBookMarks(List<BookMarks> marks) { this.bookMarks = marks; }
    public void setScrolling(boolean scrolling) { this.scrolling = scrolling; }
    public List<Resource<EpubPage>> getItems() { return items; }
    public int getCount() { return items.size(); }
    public Resource<EpubPage> getItem(int index) { return items.get(index); }
    public int getCurrentPosition() { return position; }

    /**
     * Returns null instead of throwing when the position is outside the list, e.g. position 0 on
     * an empty list.
     */
    public Resource<EpubPage> getCurrentItem() {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setItems(List<Resource<EpubPage>> items, int position) {
        this.items = items;
        this.position = position;
    }

    /**
     * Writes the item into the given list when the index is inside it, then redraws only if that
     * index is the page now shown.
     */
    public void setItem(List<Resource<EpubPage>> list, int index, Resource<EpubPage> item) {
        if (index >= 0 && index < list.size()) {
            list.set(index, item);
        }
        if (index == position) {
            refresh();
        }
    }

    /** The page before the current one must be redrawn when it has marks. */
    public boolean needsPrevRefresh() {
        // True whenever either mark list is non-empty; the lists are not filtered by page here,
        // and needsNextRefresh gives the same answer.
        return !pageMarks.isEmpty() || !bookMarks.isEmpty();
    }

    public boolean needsNextRefresh() {
        return !pageMarks.isEmpty() || !bookMarks.isEmpty();
    }

    public void invalidateMarks() {
        refresh();
    }

    public void refresh() {
        pageView.refresh();
    }

    /** Shows the page at index without turning. */
    public void jumpTo(int index) {
        // Unlike turnTo, the current index is accepted again, so jumping to the page already shown
        // still notifies the listener and redraws.
        if (index < 0 || index >= items.size()) {
            return;
        }
        position = index;
        showCurrent();
    }

    /** Turns to the page at index, one step back or forth. */
    public void turnTo(int index) {
        // An out-of-range index or the page already shown changes nothing, so the flip listener
        // hears of no non-change.
        if (index < 0 || index >= items.size() || index == position) {
            return;
        }
        BookPageView.TouchCallback callback = pageView.getTouchCallback();
        // The direction is taken before position is overwritten: from 5 to 4 back is true and the
        // view runs its previous-page turn, from 5 to 6 its next-page turn.
        boolean back = index < position;
        // Position is updated before the callback runs, so anything it triggers already sees the
        // new index.
        position = index;
        if (callback != null) {
            if (back) {
                callback.onPrePage();
            } else {
                callback.onNextPage();
            }
        }
        showCurrent();
    }

    private void showCurrent() {
        if (pageFlipListener != null) {
            pageFlipListener.onPageChanged(position);
        }
        // getData may be null, since a resource can carry no data; then no load is asked and the
        // view is only redrawn.
        EpubPage page = items.get(position).getData();
        if (page != null && (page.getBitmap() == null || page.getBitmap().isRecycled())) {
            touchListener.loadPage(page);
        }
        refresh();
    }
}

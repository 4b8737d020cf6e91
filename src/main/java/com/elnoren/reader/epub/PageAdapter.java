/*
 * Binds the pager's page entries, each a Resource<EpubPage>, to views from one page layout.
 * Binding chooses the number text from the entry's error state and page type, and shows the
 * bookmark icon for positions in the bookmarked set. It then asks the touch listener either to
 * recycle other pages, when this bitmap is ready, or to load this page. Each holder's gesture
 * detector routes touches to the same listener and tags the view with the holder's page first.
 * setState and setTouchListener must be called before any bind, because both are used without a
 * null check.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The pager's pages: each shows its rendered bitmap with the chapter title and the page
 * number; a page without a bitmap asks for it when bound. Touches go to the touch listener.
 */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {

    private final Context context;
    private ReaderState state;
    private PageTouchListener touchListener;
    /**
     * Kept by reference from setItems; setItem changes the list in place, and calling notify is
     * left to the caller.
     */
    private List<Resource<EpubPage>> items = new ArrayList<>();
    private List<BookMarks> bookMarks = new ArrayList<>();
    private List<PageMark> pageMarks = new ArrayList<>();
    private List<PageMark> currentPageMarks = new ArrayList<>();
    /**
     * Holds adapter positions, not page identities.
     */
    private final Set<Integer> bookmarked = new HashSet<>();
    /**
     * While true, binding hides the bookmark icon on every page.
     */
    private boolean scrolling;

    public PageAdapter(Context context) {
        this.context = context;
    }

    public void setState(ReaderState state) { this.state = state; }
    public void setTouchListener(PageTouchListener touchListener) { this.touchListener = touchListener; }
    public List<Resource<EpubPage>> getItems() { return items; }
    public void setItems(List<Resource<EpubPage>> items) { this.items = items; }
    public Resource<EpubPage> getItem(int position) { return items.get(position); }
    public void setItem(int position, Resource<EpubPage> item) { items.set(position, item); }
    public List<BookMarks> getBookMarks() { return bookMarks; }
    public void setBookMarks(List<BookMarks> bookMarks) { this.bookMarks = bookMarks; }
    public List<PageMark> getPageMarks() { return pageMarks; }
    public void setPageMarks(List<PageMark> pageMarks) { this.pageMarks = pageMarks; }
    public List<PageMark> getCurrentPageMarks() { return currentPageMarks; }
    public void setCurrentPageMarks(List<PageMark> currentPageMarks) { this.currentPageMarks = currentPageMarks; }
    public void setScrolling(boolean scrolling) { this.scrolling = scrolling; }

    public void setBookmarked(int position, boolean marked) {
        if (marked) {
            bookmarked.add(position);
        } else {
            bookmarked.remove(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(context).inflate(R.layout.lib_reader_epub_item_page, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        Resource<EpubPage> item = items.get(position);
        EpubPage page = item.getData();
        holder.page = page;
        Bitmap bitmap = page.getBitmap();
        // A recycled bitmap counts as missing, so the page is shown blank and is loaded again.
        boolean ready = bitmap != null && !bitmap.isRecycled();
        holder.image.setImageBitmap(ready ? bitmap : null);
        holder.image.setBackgroundColor(state.getSettings().getBackgroundColor());
        holder.title.setText(touchListener.getPageTitle(page));
        holder.title.setTextColor(state.getSettings().getTextColor());
        holder.number.setTextColor(state.getSettings().getTextColor());
        // An error shows its message; a FILE entry shows nothing; a PAGE entry shows its number
        // within its file until all pages are counted, and after that its place in the whole list.
        // Example: the 8th item of 240, once all are counted, shows "8/240".
        if (item.isError()) {
            holder.number.setText(item.getMessage());
        } else if (page.getType() == EpubPage.PageType.FILE || !touchListener.isAllPagesCounted()) {
            holder.number.setText(page.getType() == EpubPage.PageType.FILE ? "" : String.valueOf(page.getPageNumber()));
        } else {
            holder.number.setText((position + 1) + "/" + items.size());
        }
        // The icon shows only when not scrolling and only when this position is in the bookmarked
        // set.
        holder.mark.setVisibility(!scrolling && bookmarked.contains(position) ? View.VISIBLE : View.GONE);
        // A ready page lets the listener free the bitmaps of other pages. A page without a bitmap
        // asks for one, except after an error, so a failed render is not retried on every bind.
        if (ready) {
            touchListener.recyclePages(page);
        } else if (!item.isError()) {
            touchListener.loadPage(page);
        }
    }

    class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView number;
        final View mark;
        /**
         * Set on each bind; the touch handlers read this field when an event arrives, so they
         * report whichever page is bound at that moment.
         */
        EpubPage page;

        PageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_page);
            title = view.findViewById(R.id.tv_page_title);
            number = view.findViewById(R.id.tv_page_number);
            mark = view.findViewById(R.id.iv_page_bookmark);
            // One detector per holder, created once; it forwards down, confirmed tap, long press,
            // scroll (with only the current event) and fling to the listener.
            GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    touchListener.onDown(view, e);
                    // Returning true on down keeps the gesture coming to this view; without it no
                    // tap, scroll or fling would follow.
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    touchListener.onSingleTapConfirmed(view, e);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    touchListener.onLongPress(view, e);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    return touchListener.onScroll(view, e2);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                    return touchListener.onFling(view, e1, e2, vx, vy);
                }
            });
            view.setOnTouchListener((v, event) -> {
                // Tagging before the detector runs lets the listener read the page from the view.
                v.setTag(page);
                boolean handled = detector.onTouchEvent(event);
                // onUp is sent after the detector on every ACTION_UP, whether or not the gesture
                // was handled, and it does not change the return value.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    touchListener.onUp(v, event);
                }
                return handled;
            });
            // A click without a touch (accessibility, keys) is a tap in the page's middle.
            view.setOnClickListener(v -> {
                long now = SystemClock.uptimeMillis();
                // obtain takes the event from a shared pool, so it is recycled once the listener
                // returns and must not be kept by it.
                MotionEvent tap = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0);
                v.setTag(page);
                touchListener.onSingleTapConfirmed(v, tap);
                tap.recycle();
            });
        }
    }
}

/*
 * Shows each page of the shared list as a full-size text view with its number and text, and draws
 * its note strokes over it. Binding a page tells the listener the page is visible, and asks it to
 * load the page or its notes when they are missing. Taps go to the listener along with the page
 * position. While the page's note config is editing, touches instead build a stroke, which becomes
 * a note when the finger lifts.
 */
package com.elnoren.reader.pdz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.PageWrapper;
import com.elnoren.reader.pdz.note.model.NoteData;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One screen-sized view a page: its number and text, and the notes drawn on it. A tap goes to the
 * page listener; while notes are edited, a stroke becomes a note.
 */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {

    private final Context context;
    /**
     * The list is kept as given, not copied, so changes to it need an adapter notify before they
     * show.
     */
    private final List<PageWrapper<BookPageInfo>> pages;
    private PageListener pageListener;
    private int orientation = LinearLayoutManager.VERTICAL;

    public PageAdapter(Context context, List<PageWrapper<BookPageInfo>> pages) {
        this.context = context;
        this.pages = pages;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PageView view = new PageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        PageWrapper<BookPageInfo> wrapper = pages.get(position);
        BookPageInfo page = wrapper.getData();
        holder.page.info = page;
        // Page 12 with text "abc" shows "- 12 -", a blank line, then "abc"; null text shows only
        // the number.
        holder.page.setText("- " + page.getPageNo() + " -\n\n" + (page.text == null ? "" : page.text));
        holder.page.invalidate();
        // Without a listener, the page shows only the data it already has and requests nothing.
        if (pageListener == null) {
            return;
        }
        pageListener.onPageVisible(wrapper, position);
        if (!page.isLoadSuccess()) {
            // A page that is already loading is not requested again, so rebinding during a load
            // does not start a second one.
            if (!wrapper.isLoading()) {
                pageListener.onPageNeedLoad(wrapper, position);
            }
        } else if (page.noteList == null) {
            pageListener.onPageNeedNotes(wrapper, position);
        }
    }

    class PageHolder extends RecyclerView.ViewHolder {
        final PageView page;

        PageHolder(PageView page) {
            super(page);
            this.page = page;
        }
    }

    private class PageView extends TextView {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector detector;
        /**
         * Holds the stroke being drawn, as x,y pairs in view coordinates; it lasts across events
         * until a lift turns it into a note.
         */
        private float[] stroke = new float[0];
        BookPageInfo info;

        PageView(Context context) {
            super(context);
            setTextColor(Color.BLACK);
            setBackgroundColor(0xFFFAF6EC);
            setPadding(32, 96, 32, 32);
            paint.setStyle(Paint.Style.STROKE);
            // A click without a touch (keyboard, accessibility) taps the middle of the page.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageListener != null) pageListener.onPageTouch(MotionEvent.obtain(0, 0,
                            MotionEvent.ACTION_UP, getWidth() / 2f, getHeight() / 2f, 0), getAdapterPositionOf());
                }
            });
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // The detector must claim the down to see the rest of the gesture and report a
                    // single tap.
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (pageListener != null) pageListener.onPageTouch(e, getAdapterPositionOf());
                    return true;
                }
            });
        }

        private int getAdapterPositionOf() {
            // Treats the parent as the RecyclerView; during layout changes the holder may report
            // RecyclerView.NO_POSITION, which is -1.
            RecyclerView.ViewHolder holder = ((RecyclerView) getParent()).getChildViewHolder(this);
            return holder.getAdapterPosition();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (info == null || info.noteConfig == null || !info.noteConfig.isEditing()) {
                return detector.onTouchEvent(event);
            }
            // Each event (down, move or up) adds one point by copying the array two floats longer,
            // so three events give six floats.
            float[] next = java.util.Arrays.copyOf(stroke, stroke.length + 2);
            next[stroke.length] = event.getX();
            next[stroke.length + 1] = event.getY();
            stroke = next;
            // The stroke is closed only by a lift while a listener is set; otherwise points keep
            // adding to the same stroke.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && pageListener != null) {
                NoteData note = new NoteData();
                note.id = UUID.randomUUID().toString();
                note.pageType = info.getPageType();
                note.pageNo = info.getPageNo();
                note.noteType = info.noteConfig.noteType;
                note.penColor = info.noteConfig.penColor;
                note.penWidth = info.noteConfig.penWidth;
                note.points = stroke;
                note.date = DateFormat.format("yyyy-MM-dd", new Date()).toString();
                stroke = new float[0];
                // The note joins the page's list only when notes are loaded, and is then drawn
                // with the others; the listener hears of it either way.
                if (info.noteList != null) info.noteList.add(note);
                pageListener.onNoteAdd(note);
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (info != null && info.noteList != null) {
                for (NoteData note : info.noteList) {
                    draw(canvas, note.points, note.penColor, note.penWidth);
                }
            }
            // The open stroke is drawn last, in translucent blue at width 5, over the saved notes.
            draw(canvas, stroke, 0x800000FF, 5);
        }

        private void draw(Canvas canvas, float[] points, int color, int width) {
            paint.setColor(color);
            paint.setStrokeWidth(width);
            // Each point is joined to the next: six floats, which are three points, make two
            // lines, and fewer than four floats draw nothing.
            for (int i = 0; points != null && i + 3 < points.length; i += 2) {
                canvas.drawLine(points[i], points[i + 1], points[i + 2], points[i + 3], paint);
            }
        }
    }
}

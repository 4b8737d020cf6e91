/*
 * Builds a white, scrolling side menu in code with three sections under blue headers: catalog,
 * notes and bookmarks. Each setter clears its section and adds one text row per entry. A tap on a
 * row goes to the matching listener method, and for notes and bookmarks a long press goes to the
 * delete method. Catalog entries are also kept in a list, so selectPage can highlight the last
 * entry at or before the page being read. The note header shows whatever count reaches
 * setNoteCount.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.reader.pdz.bean.BookMark;
import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.pdz.bean.Catalog;
import com.elnoren.reader.pdz.bean.RotationObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu: catalog, notes and bookmarks. A tap on an entry jumps there; a long press on a
 * note or bookmark deletes it.
 */
public class BookMenuView extends FrameLayout {

    public interface MenuItemListener {
        void onCatalogClick(RotationObserver item);

        void onNoteClick(BookNote item);

        void onNoteDelete(BookNote note);

        void onBookmarkClick(BookMark item);

        void onBookmarkDelete(BookMark item);
    }

    /**
     * The three section containers are kept so the setters can clear and refill them in place.
     */
    private final LinearLayout catalogList, noteList, markList;
    private final TextView noteHeader;
    /**
     * Filled in the same order as the catalog rows, so an index here is also that row's child
     * index.
     */
    private final List<RotationObserver> catalogItems = new ArrayList<>();
    private MenuItemListener listener;

    public BookMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        ScrollView scroll = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(header("目录"));
        catalogList = list(content);
        noteHeader = header("批注(0)");
        content.addView(noteHeader);
        noteList = list(content);
        content.addView(header("书签列表"));
        markList = list(content);
        scroll.addView(content);
        addView(scroll);
    }

    private TextView header(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xFF0099FF);
        view.setPadding(24, 24, 24, 8);
        return view;
    }

    /**
     * The new container is added to the parent at once, so sections appear in the order of these
     * calls.
     */
    private LinearLayout list(LinearLayout parent) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        parent.addView(list);
        return list;
    }

    /**
     * A null long-click listener leaves the row with no long-press action, which is how catalog
     * rows are built.
     */
    private TextView item(LinearLayout list, String text, OnClickListener click, OnLongClickListener longClick) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setPadding(32, 16, 24, 16);
        view.setOnClickListener(click);
        view.setOnLongClickListener(longClick);
        list.addView(view);
        return view;
    }

    public void setOnMenuItemClickListener(MenuItemListener listener) {
        this.listener = listener;
    }

    /** Narrower in landscape. */
    public void setOrientation(int orientation) {
        android.view.ViewGroup.LayoutParams params = getLayoutParams();
        // Without layout params nothing is changed.
        if (params != null) {
            // Orientation 0 gives the full screen width and any other value four fifths: 1080
            // pixels gives 1080 or 864.
            params.width = getResources().getDisplayMetrics().widthPixels * (orientation == 0 ? 1 : 4) / 5;
            setLayoutParams(params);
        }
    }

    public void setCatalog(Catalog catalog) {
        catalogList.removeAllViews();
        catalogItems.clear();
        for (final RotationObserver entry : catalog.getItems()) {
            catalogItems.add(entry);
            item(catalogList, entry.getTitle() + "  " + entry.getPageNo(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onCatalogClick(entry);
                }
            }, null);
        }
    }

    public void setNotes(List<BookNote> notes) {
        noteList.removeAllViews();
        for (final BookNote note : notes) {
            // A note without a date shows no date text.
            item(noteList, "批注 第" + note.getPageNo() + "页 " + (note.date == null ? "" : note.date), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onNoteClick(note);
                }
            }, new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) listener.onNoteDelete(note);
                    // Returning true consumes the long press, so the tap action does not also
                    // fire.
                    return true;
                }
            });
        }
        // The header count follows the list given here; setNoteCount can update it alone later.
        setNoteCount(notes.size());
    }

    public void setNoteCount(int count) {
        noteHeader.setText("批注(" + count + ")");
    }

    public void setBookmarks(List<BookMark> marks) {
        markList.removeAllViews();
        for (final BookMark mark : marks) {
            item(markList, "书签 第" + mark.getPageNo() + "页 " + mark.date, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onBookmarkClick(mark);
                }
            }, new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) listener.onBookmarkDelete(mark);
                    return true;
                }
            });
        }
    }

    /** Marks the catalog entry of the page being read. */
    public void selectPage(int pageType, int pageNo) {
        int selected = -1;
        for (int i = 0; i < catalogItems.size(); i++) {
            RotationObserver entry = catalogItems.get(i);
            // Each entry of the same type at or before the page overwrites the choice, so the last
            // such entry in list order wins. Example: entries at pages 1, 5 and 9 with page 7
            // select the one at 5.
            if (entry.getPageType() == pageType && entry.getPageNo() <= pageNo) {
                selected = i;
            }
        }
        for (int i = 0; i < catalogList.getChildCount(); i++) {
            // With no match, selected stays -1 and every row is cleared.
            catalogList.getChildAt(i).setBackgroundColor(i == selected ? 0xFFDDEEFF : Color.TRANSPARENT);
        }
    }
}

/*
 * Lists the page marks by their content text; a tap hands the mark to onPageMarkClick and a long
 * press hands it to onPageMarkDelete. setPageMarkList replaces the list that row positions index
 * into and also the adapter's rows, so the two stay in step. The callback must be set before any
 * tap. The settings listener and the page number callback are handed out for the owner to
 * register.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * The book's page marks: a tap opens the mark's note, a long press deletes the mark.
 */
public class DashView extends ListView {

    public interface DashViewCallback {
        ReaderState getState();

        int getPageNumber(Bookmark bookmark);

        void calcPageNumber(Bookmark bookmark);

        void onBookmarkClick(Bookmark bookmark);

        int onPageMarkDelete(PageMark pageMark);

        void onPageMarkClick(PageMark pageMark);
    }

    private DashViewCallback callback;
    /**
     * Adapter row i shows the content of pageMarkList.get(i).
     */
    private List<PageMark> pageMarkList = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    /**
     * Repaints the list background in the settings' color whenever the registered settings change.
     */
    private final SettingsListener settingsListener = settings -> setBackgroundColor(settings.getBackgroundColor());

    private final PageNumberCallback pageNumberCallback = new PageNumberCallback() {
        @Override
        public void onPageNumberCalculated(Bookmark bookmark) {
        }

        @Override
        public void onPageNumberFailed(Bookmark bookmark) {
        }
    };

    public DashView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> callback.onPageMarkClick(pageMarkList.get(position)));
        // Returning true consumes the long press, so no click follows it on the same row.
        setOnItemLongClickListener((parent, view, position, id) -> {
            // The count the callback returns is not used here; the rows change only when
            // setPageMarkList is called again.
            callback.onPageMarkDelete(pageMarkList.get(position));
            return true;
        });
    }

    public void setOnDashViewCallBack(DashViewCallback callback) {
        this.callback = callback;
    }

    public SettingsListener getOnSettingsChangedListener() {
        return settingsListener;
    }

    public PageNumberCallback getCalcPageNumberCallback() {
        return pageNumberCallback;
    }

    public void setPageMarkList(List<PageMark> list) {
        // The list is kept by reference, not copied.
        pageMarkList = list;
        adapter.clear();
        for (PageMark m : list) {
            adapter.add(m.getContent());
        }
    }
}

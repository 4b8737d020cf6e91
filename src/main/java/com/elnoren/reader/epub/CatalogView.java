/*
 * Lists the book's catalog entries by title and hands a tapped entry to the callback. refresh
 * rebuilds two parallel lists from the structure in the callback's ReaderState: catalogs holds the
 * Catalog objects and the adapter holds their titles, so a row position indexes straight into
 * catalogs. The callback must be set before refresh, scrollToCurrent or any tap, because each of
 * them calls it.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of the book; a tap opens one.
 */
public class CatalogView extends ListView {

    public interface CatalogViewCallback {
        ReaderState getState();

        void onCatalogClick(Catalog catalog);
    }

    private CatalogViewCallback callback;
    /**
     * Same order and size as the adapter's rows, so a row position is an index here.
     */
    private final List<Catalog> catalogs = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    /**
     * Handed out by getOnSettingsChangedListener so the owner can register it; it repaints the
     * list background in the settings' color.
     */
    private final SettingsListener settingsListener = settings -> setBackgroundColor(settings.getBackgroundColor());

    public CatalogView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        // The position comes from the adapter, which refresh fills in step with catalogs, so
        // get(position) returns the tapped entry.
        setOnItemClickListener((parent, view, position, id) -> callback.onCatalogClick(catalogs.get(position)));
    }

    public void setCatalogViewCallback(CatalogViewCallback callback) {
        this.callback = callback;
    }

    public SettingsListener getOnSettingsChangedListener() {
        return settingsListener;
    }

    public void refresh() {
        // Both lists are cleared together so they stay in step; with no structure yet, the list
        // ends empty.
        catalogs.clear();
        adapter.clear();
        DanmakuFragment structure = callback.getState().getStructure();
        if (structure != null) {
            for (Catalog c : structure.getCatalogList()) {
                catalogs.add(c);
                adapter.add(c.title);
            }
        }
    }

    /** Selects the chapter of the reading position. */
    public void scrollToCurrent() {
        Bookmark bookmark = callback.getState().getRecordBookmark();
        // Walks back from the last entry and selects the first one whose file is at or before the
        // bookmark's file. Example: entries in files 0, 2 and 5 with a bookmark in file 3 select
        // row 1. With no bookmark, or no entry at or before it, the selection is left as it was.
        for (int i = catalogs.size() - 1; i >= 0 && bookmark != null; i--) {
            if (catalogs.get(i).fileId <= bookmark.fileId) {
                setSelection(i);
                break;
            }
        }
    }
}

/*
 * Inflates the drawer's layout into this vertical LinearLayout, finds the catalog, bookmark and
 * mark lists inside it, and switches between them with three tab labels. The three lists are
 * exposed for the owner to wire up to its data. The callback is stored, and the settings listener
 * is handed out for the owner to register.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.reader.R;

/**
 * The drawer: tabs for the catalog, the bookmarks and the marks.
 */
public class NaviView extends LinearLayout {

    public interface NaviViewCallback {
        ReaderState getState();

        DrawerLayout getDrawerLayout();
    }

    private NaviViewCallback callback;
    private final CatalogView catalogView;
    private final BookmarkView bookmarkView;
    private final DashView dashView;

    /**
     * Repaints the drawer background in the settings' color whenever the registered settings
     * change.
     */
    private final SettingsListener settingsListener = settings -> setBackgroundColor(settings.getBackgroundColor());

    public NaviView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to the root puts the layout's children directly in this view, so the lookups
        // below find them; the layout must contain all six ids used here.
        LayoutInflater.from(context).inflate(R.layout.lib_reader_epub_navi, this, true);
        catalogView = findViewById(R.id.catalog_view);
        bookmarkView = findViewById(R.id.bookmark_view);
        dashView = findViewById(R.id.dash_view);
        // One listener serves all three tabs: the tapped tab's id shows its own list and hides the
        // other two. Until a tab is tapped, visibility is whatever the layout sets.
        View.OnClickListener tabs = v -> {
            catalogView.setVisibility(v.getId() == R.id.tv_tab_catalog ? VISIBLE : GONE);
            bookmarkView.setVisibility(v.getId() == R.id.tv_tab_bookmark ? VISIBLE : GONE);
            dashView.setVisibility(v.getId() == R.id.tv_tab_mark ? VISIBLE : GONE);
        };
        findViewById(R.id.tv_tab_catalog).setOnClickListener(tabs);
        findViewById(R.id.tv_tab_bookmark).setOnClickListener(tabs);
        findViewById(R.id.tv_tab_mark).setOnClickListener(tabs);
    }

    public void setNavigationViewCallback(NaviViewCallback callback) {
        this.callback = callback;
    }

    public SettingsListener getOnSettingsChangedListener() {
        return settingsListener;
    }

    public CatalogView getCatalogView() {
        return catalogView;
    }

    public BookmarkView getBookmarkView() {
        return bookmarkView;
    }

    public DashView getDashView() {
        return dashView;
    }
}

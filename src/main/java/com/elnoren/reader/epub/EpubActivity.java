/*
 * Runs a paged book reader. Once storage permission is granted, it takes the book from the intent,
 * loads the saved preference, initializes and opens the shared EpubDocument, and reads the saved
 * position from the reading record. It then builds a list of page Resources and shows them either
 * in a snapping horizontal RecyclerView (documentPager with PageAdapter) or, in the simulation
 * style, through a PageController that draws into BookPageView. Settings edits are staged as
 * pending settings in ReaderState and committed by applyPendingSettings only when the view model
 * has no tasks running. A commit can clear and rebuild the pages. Async results come back as
 * LiveData Resources, and work that would touch the adapter during a layout pass is posted to
 * uiHandler. Document events reach handleDocumentEvent through MessageHandler, while bookmarks and
 * page marks are stored with EpubDbHelper, optionally synced to the cloud and reloaded through
 * view model observers.
 */
package com.elnoren.reader.epub;

import android.Manifest;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.SnapHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.reader.CReader;
import com.elnoren.reader.CloudBookmarkSync;
import com.elnoren.reader.CloudMarkSync;
import com.elnoren.reader.CloudReadingSync;
import com.elnoren.reader.NoteDialogFactory;
import com.elnoren.reader.R;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.epub.db.EpubDbHelper;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.util.BookMarkUtil;
import com.elnoren.reader.epub.widget.BookPageView;
import com.elnoren.reader.epub.widget.DocumentPager;
import com.elnoren.reader.epub.widget.PagerLayoutManager;
import com.elnoren.reader.epub.widget.PullDownBookMarksView;
import com.elnoren.reader.util.FileUtil;
import com.elnoren.reader.util.FontUtil;
import com.elnoren.reader.util.ReadingProgressUtil;
import com.elnoren.reader.util.ScreenUtil;
import com.elnoren.reader.util.StringUtil;
import com.elnoren.reader.util.SyncUtil;
import com.elnoren.reader.util.ToastUtil;
import com.elnoren.reader.util.UuidUtil;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EpubActivity extends AppCompatActivity implements PageController.PageFlipListener, BookPageView.TouchCallback {

    public static final String TAG = "EPUB_READER";


    /**
     * Request code for FontSettingActivity. onActivityResult matches it, reads the returned
     * "fontId" extra and applies it as the Chinese font.
     */
    private static final int FONT_REQUEST_CODE = 6;

    /**
     * Receives document events from documentEventListener. It is created in initViews, so events
     * that arrive before that are dropped by the null check in onEvent.
     */
    private MessageHandler messageHandler;
    /**
     * Main-thread handler with two jobs. Work that must wait for a RecyclerView layout pass to
     * finish is posted to it. It is also the reply target passed to the cloud mark sync calls,
     * whose replies MarkSyncHandler writes back to the database.
     */
    private MarkSyncHandler uiHandler;

    /**
     * Built only by setupPageController, for the simulation page style. Several simulation-only
     * paths read it without a null check, so they depend on it having been built whenever the
     * style is simulation.
     */
    private PageController pageController;
    private BookPageView pageView;

    private EpubViewModel viewModel;
    private DrawerLayout drawerLayout;
    private View toolbar;
    private ImageButton backButton;
    private TextView titleView;
    private View pageContainer;
    private BottomBar bottomBar;
    private NaviView naviView;
    private DocumentPager documentPager;
    private PageAdapter pageAdapter;
    private ToolbarController toolbarController;

    private com.elnoren.reader.epub.mark.MarkManager markManager;

    /**
     * The page the reader is on. updateCurrentPage and onScrolled take it from the pager or the
     * controller, and onPageChanged takes it from the controller. It is null until a page is shown
     * and is reset to null when a relayout clears the pages. The bookmark header refuses to act
     * while it is null or has no page info.
     */
    private EpubPage currentPage;
    /**
     * Set only by the bottom bar's seek. showBookmarkHeader uses it as the adapter position to
     * flag as bookmarked in the slide style.
     */
    private int currentPageIndex;

    // time of the last progress refresh, used to throttle refreshes while loading
    private long lastRefreshTime;

    private com.elnoren.reader.NoteDialog noteDialog;

    /**
     * True right after a document opens, which makes the first current-page mark result reach the
     * controller 200 ms late. onPageChanged clears it when a page turn loads marks.
     */
    private boolean firstLoad = true;

    /**
     * Restyles the chrome to match the colour style. Style 3 selects the night toolbar, page
     * background, back icon and a dark status bar. Styles 1 and 2 have their own backgrounds, and
     * any other value uses the default set.
     */
    private SettingsListener settingsListener = new SettingsListener() {
        @Override
        public void onSettingsChanged(ReaderSettings settings) {
            int style = settings.getStyle();
            Context context = getApplicationContext();
            if (style == 1) {
                titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                toolbar.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg_1);
                pageContainer.setBackgroundColor(context.getResources().getColor(R.color.lib_reader_page_background_1));
            } else if (style == 2) {
                titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                toolbar.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg_2);
                pageContainer.setBackgroundColor(context.getResources().getColor(R.color.lib_reader_page_background_2));
            } else if (style == 3) {
                titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                toolbar.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg_night);
                pageContainer.setBackgroundColor(context.getResources().getColor(R.color.lib_reader_page_background_night));
            } else {
                titleView.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                toolbar.setBackgroundResource(R.mipmap.lib_reader_toolbar_bg);
                pageContainer.setBackgroundColor(context.getResources().getColor(R.color.lib_reader_page_background));
            }

            if(style == 3){
                ScreenUtil.setLightStatusBar(EpubActivity.this, false);
                backButton.setImageResource(R.mipmap.lib_reader_ic_toolbar_back_left_night);
            }else{
                ScreenUtil.setLightStatusBar(EpubActivity.this, true);
                backButton.setImageResource(R.mipmap.lib_reader_ic_toolbar_back_left);
            }

            // In the simulation style the page is painted by the controller rather than by pager
            // item views, so it has to redraw to pick up the new colours.
            if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal() && pageController != null) {
                pageController.refresh();
            }
        }
    };

    /**
     * Handles each reload of the BookMarks list. It hands the list to the drawer's bookmark view,
     * the adapter and, in the simulation style, the controller, then updates the header mark for
     * the current page. Loading results, errors and null data are ignored.
     */
    private Observer<Resource<PageData>> bookmarkLoadObserver = new Observer<Resource<PageData>>() {
        @Override
        public void onChanged(@Nullable Resource<PageData> result) {
            if (result.isSuccess()) {
                PageData data = result.getData();
                if (data != null) {
                    List<BookMarks> list = data.getBookMarks();
                    naviView.getBookmarkView().setMarkList(list);
                    pageAdapter.setBookMarks(list);

                    if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal() && pageController != null) {
                        pageController.setBookMarks(list);
                    }

                    updateBookmarkIcon();
                }
            }
        }
    };

    /**
     * Spreads the book's page marks to the adapter, the controller (simulation style only) and the
     * drawer's dash view.
     */
    private Observer<Resource<PageData>> pageMarkLoadObserver = new Observer<Resource<PageData>>() {
        @Override
        public void onChanged(@Nullable Resource<PageData> result) {
            if (result.isSuccess()) {
                PageData data = result.getData();
                if (data != null) {
                    List<PageMark> list = data.getPageMarks();
                    if (pageAdapter != null) {
                        pageAdapter.setPageMarks(list);
                        pageAdapter.notifyDataSetChanged();
                    }

                    if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal() && pageController != null) {
                        pageController.setPageMarks(list);
                    }

                    naviView.getDashView().setPageMarkList(list);
                }

                // Runs on every successful result, including one with null data, so a reload of
                // all marks always triggers a reload of the current page's marks and
                // bookmarkListObserver runs next.
                viewModel.loadCurrentPageMarks();
            }
        }
    };

    /**
     * Receives the page marks of the current page only and passes them to the adapter and, in the
     * simulation style, to the controller, which then redraws its marks.
     */
    private Observer<Resource<PageData>> bookmarkListObserver = new Observer<Resource<PageData>>() {
        @Override
        public void onChanged(@Nullable Resource<PageData> result) {
            if (result.isSuccess()) {
                PageData data = result.getData();
                if (data != null) {
                    List<PageMark> list = data.getPageMarks();
                    if (pageAdapter != null) {
                        pageAdapter.setCurrentPageMarks(list);
                        pageAdapter.notifyDataSetChanged();
                    }

                    if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal() && pageController != null) {
                        // Right after a document opens, the marks are handed to the controller
                        // after a 200 ms delay. Once onPageChanged has cleared firstLoad, later
                        // results are applied at once.
                        if (firstLoad) {
                            uiHandler.postDelayed(() -> {
                                pageController.setCurrentPageMarks(list);
                                pageController.invalidateMarks();
                            }, 200);
                        } else {
                            pageController.setCurrentPageMarks(list);
                            pageController.invalidateMarks();
                        }
                    }
                }
            }
        }
    };

    /**
     * Observes the view model's page mark sync data. On success, and only when SyncUtil allows
     * syncing, it asks CloudBookmarkSync for entries after the highest local page mark id. It
     * sends an empty string instead of "0" when that id is 0 and routes replies to uiHandler.
     */
    private Observer<Resource<PageData>> bookmarkSyncObserver = new Observer<Resource<PageData>>() {
        @Override
        public void onChanged(@Nullable Resource<PageData> result) {
            if (result.isSuccess()) {
                PageData data = result.getData();
                if (data != null && SyncUtil.canSync(viewModel)) {
                    long maxLocalId = ReadingProgressUtil.getMaxPageMarkId(EpubActivity.this, viewModel.getState().getBook().getId());
                    CloudBookmarkSync.get(EpubActivity.this).fetch(EpubActivity.this, maxLocalId == 0 ? "" : String.valueOf(maxLocalId), viewModel.getState().getBook().getId(), uiHandler);
                }
            }
        }
    };

    /**
     * Observes the book mark sync data and does the same for CloudMarkSync, starting after the
     * highest local book mark id. An id of 0 is again sent as an empty string.
     */
    private Observer<Resource<PageData>> pageMarkSyncObserver = new Observer<Resource<PageData>>() {
        @Override
        public void onChanged(@Nullable Resource<PageData> result) {
            if (result.isSuccess()) {
                PageData data = result.getData();
                if (data != null && SyncUtil.canSync(viewModel)) {
                    long maxLocalId = ReadingProgressUtil.getMaxBookMarkId(EpubActivity.this, viewModel.getState().getBook().getId());
                    CloudMarkSync.get(EpubActivity.this).fetch(EpubActivity.this, maxLocalId == 0 ? "" : String.valueOf(maxLocalId), viewModel.getState().getBook().getId(), uiHandler);
                }
            }
        }
    };

    /**
     * Turns a pager size change into a settings change, because width and height are part of
     * ReaderSettings and are passed to updateSettings. Before the document is open nothing happens
     * here; applyPreference reads the pager size directly instead.
     */
    private DocumentPager.SizeChangedListener sizeChangedListener = new DocumentPager.SizeChangedListener() {
        @Override
        public void onSizeChanged(View view) {
            if (view == documentPager) {
                int width = view.getWidth();
                int height = view.getHeight();
                Log.i(TAG, String.format("onSizeChanged : width  %d height = %d", width, height));
                if (viewModel.getState().isDocumentOpened()) {
                    ReaderState state = viewModel.getState();
                    ReaderSettings current = state.getSettings();
                    ReaderSettings pending = state.getPendingSettings();
                    // With nothing staged, a copy of the current settings carrying the new size is
                    // staged, but only if the size differs. With something already staged, the new
                    // size is written into it and applying is retried in every case, so a size
                    // change is not lost behind an earlier pending edit.
                    if (pending == null) {
                        if (current.getWidth() != width || current.getHeight() != height) {
                            ReaderSettings settings = current.copy();
                            settings.setWidth(width);
                            settings.setHeight(height);
                            state.setPendingSettings(settings);
                            applyPendingSettings();
                        }
                    } else {
                        if (pending.getWidth() != width || pending.getHeight() != height) {
                            pending.setWidth(width);
                            pending.setHeight(height);
                        }

                        applyPendingSettings();
                    }
                }
            }
        }
    };

    /**
     * Handles two views: the toolbar's back button runs the normal back handling, and the empty
     * cover, shown while there are no pages, toggles the toolbars.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ib_left) {
                onBackPressed();
            } else if (id == R.id.empty_cover) {
                toolbarController.toggle();
            }
        }
    };

    /**
     * Covers the page area while the adapter holds no items. updateEmptyCover keeps it in step
     * with the adapter, and tapping it toggles the toolbars.
     */
    private View emptyCover;
    /**
     * Spinner shown while the document opens and while pages load. The page controller receives it
     * as well.
     */
    private View loadingView;
    /**
     * Shows the error text when initializing or opening the document fails.
     */
    private TextView messageView;

    /**
     * Keeps the drawer and its contents in step with the bars. On opening, it scrolls the catalog
     * to the current chapter and tells the bottom bar; on closing, it tells the bottom bar again.
     * Any drag or settle hides the toolbars.
     */
    private DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            naviView.getCatalogView().scrollToCurrent();
            bottomBar.onDrawerOpened();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            bottomBar.onDrawerClosed();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            if (newState == DrawerLayout.STATE_DRAGGING || newState == DrawerLayout.STATE_SETTLING) {
                toolbarController.hide();
            }
        }
    };

    private BottomBar.BottomBarCallback bottomBarCallback = new BottomBar.BottomBarCallback() {
        @Override
        public ReaderState getState() {
            return viewModel.getState();
        }

        @Override
        public void onCatalogClick() {
            // The catalog drawer does not open or close while settings are staged.
            // applyPendingSettings also closes the drawer whenever it runs.
            if (viewModel.getState().hasPendingSettings()) {
                return;
            }

            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                closeDrawer();
            } else {
                openDrawer();
            }
        }

        @Override
        public void onSeek(int index) {
            // Clearing both selections stops a later page list build from jumping back to an old
            // drawer target. The index is then recorded and the pager jumps to it without
            // animation.
            selectedCatalog = null;
            selectedBookmark = null;
            currentPageIndex = index;
            scrollToPage(index, false);
        }

        // Drops any drawer selection, then turns back one page with smooth scrolling in the pager
        // style.
        @Override
        public void onPrev() {
            selectedCatalog = null;
            selectedBookmark = null;
            scrollBackward(true);
        }

        // Drops any drawer selection, then turns forward one page with smooth scrolling in the
        // pager style.
        @Override
        public void onNext() {
            selectedCatalog = null;
            selectedBookmark = null;
            scrollForward(true);
        }

        @Override
        public float getProgress() {
            return viewModel.getState().getDocumentEvent().getProgress();
        }

        @Override
        public void onBrightnessChanged(int brightness) {
            // Brightness is treated as a percentage and scaled to the window's 0.0–1.0 range, so
            // 60 becomes 0.6. It is written straight into the current settings, bypassing the
            // pending path. It reaches the preference only when onSettingsSave runs.
            WindowManager.LayoutParams params = EpubActivity.this.getWindow().getAttributes();
            params.screenBrightness = brightness * 0.01f;
            EpubActivity.this.getWindow().setAttributes(params);

            ReaderState state = viewModel.getState();
            state.getSettings().setBrightness(brightness);
        }

        @Override
        public void onSettingsSave() {
            viewModel.savePreference();
        }

        // Stages a colour style change and derives the text and background colours from the new
        // style so they travel with it. Before the document is open the change only stays staged;
        // openDocument applies it on success.
        @Override
        public void onBackgroundStyleChanged(int style) {
            Log.i(TAG, "set background style : " + style);

            ReaderState state = viewModel.getState();
            ReaderSettings current = state.getSettings();
            ReaderSettings pending = state.getPendingSettings();
            if (pending == null) {
                if (current.getStyle() != style) {
                    ReaderSettings settings = current.copy();
                    settings.setStyle(style);
                    settings.setTextColor(ReaderSettings.getTextColor(getApplicationContext(), settings.getStyle()));
                    settings.setBackgroundColor(ReaderSettings.getBackgroundColor(getApplicationContext(), settings.getStyle()));

                    state.setPendingSettings(settings);

                    if (state.isDocumentOpened()) {
                        applyPendingSettings();
                    }
                }
            } else {
                // With an edit already staged, applying is retried here only if the style actually
                // changed. The text level and page style handlers retry every time instead.
                if (pending.getStyle() != style) {
                    pending.setStyle(style);
                    pending.setTextColor(ReaderSettings.getTextColor(getApplicationContext(), pending.getStyle()));
                    pending.setBackgroundColor(ReaderSettings.getBackgroundColor(getApplicationContext(), pending.getStyle()));

                    if (state.isDocumentOpened()) {
                        applyPendingSettings();
                    }
                }
            }
        }

        // Follows the common staging rule. If nothing is staged, a changed level is staged on a
        // copy of the current settings. Otherwise the staged copy is edited and applying is
        // retried even when the level is unchanged, which lets an earlier staged edit go through.
        @Override
        public void onTextLevelChanged(int level) {
            Log.i(TAG, "set text level : " + level);

            ReaderState state = viewModel.getState();
            ReaderSettings current = state.getSettings();
            ReaderSettings pending = state.getPendingSettings();
            if (pending == null) {
                if (current.getTextLevel() != level) {
                    ReaderSettings settings = current.copy();
                    settings.setTextLevel(level);
                    state.setPendingSettings(settings);

                    if (state.isDocumentOpened()) {
                        applyPendingSettings();
                    }
                }
            } else {
                if (pending.getTextLevel() != level) {
                    pending.setTextLevel(level);
                }

                if (state.isDocumentOpened()) {
                    applyPendingSettings();
                }
            }
        }

        @Override
        public EpubPage getPage(int position) {
            // Out-of-range positions give null instead of throwing; for example, position 5 with 5
            // items returns null.
            if (position < 0 || position >= pageAdapter.getItemCount()) {
                return null;
            }

            return pageAdapter.getItem(position).getData();
        }

        @Override
        public void onFontClick(String fontId) {
            openFontSettings(fontId);
        }

        // Switches the visible surface before staging the change. For simulation, a new controller
        // is built at the pager's first visible position over the adapter's current list. For any
        // other style, the pager is shown at the controller's position, or at 0 if no controller
        // was ever built, and the page view is hidden.
        @Override
        public void onPageStyleChanged(int pageStyle) {
            Log.i(TAG, "updatePageStyle : " + pageStyle);

            if (pageStyle == PageMode.SIMULATION.ordinal()) {
                RecyclerView.LayoutManager manager = documentPager.getLayoutManager();
                int firstVisibleItemPosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                List<Resource<EpubPage>> pages = pageAdapter.getItems();
                setupPageController(firstVisibleItemPosition, pages, pageStyle);
            } else {
                documentPager.setVisibility(View.VISIBLE);
                if (pageController != null) {
                    documentPager.scrollToPosition(pageController.getCurrentPosition());
                } else {
                    documentPager.scrollToPosition(0);
                }
                pageView.setVisibility(View.GONE);
            }

            // The style is also staged so that it is saved and passed to updateSettings.
            // ReaderSettings.needsRelayout decides whether the pages are rebuilt because of it.
            ReaderState state = viewModel.getState();
            ReaderSettings current = state.getSettings();
            ReaderSettings pending = state.getPendingSettings();
            if (pending == null) {
                if (current.getPageStyle() != pageStyle) {
                    ReaderSettings settings = current.copy();
                    settings.setPageStyle(pageStyle);
                    state.setPendingSettings(settings);

                    if (state.isDocumentOpened()) {
                        applyPendingSettings();
                    }
                }
            } else {
                if (pending.getPageStyle() != pageStyle) {
                    pending.setPageStyle(pageStyle);
                }

                if (state.isDocumentOpened()) {
                    applyPendingSettings();
                }
            }
        }
    };

    /**
     * The drawer target waiting to be reached. A page list build jumps to it when its page exists
     * and then clears both selections. Page turns, seeks and scroll starts also clear them, so a
     * stale target cannot pull the reader back.
     */
    private Bookmark selectedBookmark;
    private Catalog selectedCatalog;
    /**
     * Gives the navigation drawer access to the reader state and the DrawerLayout.
     */
    private NaviView.NaviViewCallback naviCallback = new NaviView.NaviViewCallback() {
        @Override
        public ReaderState getState() {
            return viewModel.getState();
        }

        @Override
        public DrawerLayout getDrawerLayout() {
            return drawerLayout;
        }
    };

    /**
     * Lets staged settings that applyPendingSettings skipped while view model tasks were running
     * go in once the view model reports all tasks finished.
     */
    private EpubViewModel.ViewModelCallback viewModelCallback = new EpubViewModel.ViewModelCallback() {
        @Override
        public void onTasksFinished() {
            if (viewModel.getState().hasPendingSettings()) {
                applyPendingSettings();
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Both the start of a drag and coming to rest refresh currentPage, hide the toolbars,
            // drop drawer selections, reset the pull-down header and mark the adapter as
            // scrolling. updateHeaderVisibility later clears that scrolling flag.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                updateCurrentPage();

                toolbarController.hide();

                selectedCatalog = null;
                selectedBookmark = null;
                bookmarkDropdown.reset();
                markIcon.setVisibility(View.INVISIBLE);

                pageAdapter.setScrolling(true);
                pageAdapter.notifyDataSetChanged();

                // The reading record is saved only when the pager comes to rest, and only for a
                // page whose bookmark has a page number above 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (currentPage != null) {
                        PageInfo info = currentPage.getPageInfo();
                        if (info != null && info.bookmark != null && info.bookmark.pageNumber > 0) {
                            viewModel.saveReadingRecord();
                        }
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Tracks the first visible position on every scroll step. It moves the bottom bar
            // slider and records that page's bookmark as current, while saving waits for the idle
            // state. NO_POSITION, or a position past the end of the adapter, is ignored.
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            int firstVisibleItemPosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            if (firstVisibleItemPosition == RecyclerView.NO_POSITION || firstVisibleItemPosition >= pageAdapter.getItemCount()) {
                return;
            }

            bottomBar.setPagePosition(firstVisibleItemPosition);

            currentPage = pageAdapter.getItem(firstVisibleItemPosition).getData();
            if (currentPage != null) {
                PageInfo info = currentPage.getPageInfo();
                if (info != null && info.bookmark != null && info.bookmark.pageNumber > 0) {
                    viewModel.setCurrentBookmark(currentPage.getPageInfo().bookmark);
                }
            }
        }
    };

    private CatalogView.CatalogViewCallback catalogCallback = new CatalogView.CatalogViewCallback() {
        @Override
        public ReaderState getState() {
            return viewModel.getState();
        }

        @Override
        public void onCatalogClick(Catalog catalog) {
            // The drawer closes on every tap, even when the tap is then ignored because settings
            // are staged.
            closeDrawer();

            if (viewModel.getState().hasPendingSettings()) {
                return;
            }

            // Tapping the entry that is already being navigated to does nothing.
            if (selectedCatalog != null && selectedCatalog.index == catalog.index) {
                return;
            }

            selectedCatalog = catalog;
            selectedBookmark = null;

            // An entry without a resolved bookmark is located first through loadCatalog. An entry
            // that already has one is jumped to directly.
            if (catalog.bookmark == null) {
                loadCatalog(catalog);
            } else {
                seekToBookmark(catalog.bookmark);
            }
        }
    };

    private DashView.DashViewCallback dashCallback = new DashView.DashViewCallback() {
        @Override
        public ReaderState getState() {
            return viewModel.getState();
        }

        // Finds the cached bookmark in ReaderState that matches this one and returns its page
        // number. It returns 0 when no match is cached, and the view can then call calcPageNumber
        // to have it computed.
        @Override
        public int getPageNumber(Bookmark bookmark) {
            ReaderState state = viewModel.getState();
            Bookmark updated = state.findBookmark(bookmark);
            if (updated != null) {
                return state.getPageNumber(updated);
            }
            return 0;
        }

        @Override
        public void calcPageNumber(Bookmark bookmark) {
            openBookmark(bookmark);
        }

        @Override
        public void onBookmarkClick(Bookmark bookmark) {
            closeDrawer();
            if (viewModel.getState().hasPendingSettings()) {
                return;
            }

            // A second tap on the bookmark already being navigated to is ignored.
            // Bookmark.location decides whether two bookmarks match.
            if (selectedBookmark != null && selectedBookmark.location(bookmark)) {
                return;
            }

            selectedBookmark = bookmark;
            selectedCatalog = null;

            seekToBookmark(bookmark);
        }

        // A mark with a note id is deleted only after confirmation in a dialog, because deleting
        // it also deletes the note. A mark without one is deleted at once. The return value is
        // always 0.
        @Override
        public int onPageMarkDelete(PageMark pageMark) {
            if (!TextUtils.isEmpty(pageMark.getNoteCid())) {
                noteDialog = NoteDialogFactory.get().showDeleteDialog(EpubActivity.this, v -> onNoteDelete(pageMark, v));
            } else {
                onDoNoteDelete(pageMark);
            }
            return 0;
        }

        // Any dialog button closes the dialog; only the confirm button goes on to delete.
        private void onNoteDelete(PageMark pageMark, View v) {
            noteDialog.dismiss();
            if (v.getId() == R.id.tv_confirm) {
                onDoNoteDelete(pageMark);
            }
        }

        // Deletion is soft. The note, if any, is removed, and the mark stays in the database
        // flagged DELETE with a new modify time. When syncing is allowed it is sent to
        // CloudBookmarkSync, and the page marks are reloaded so every view drops it.
        private void onDoNoteDelete(PageMark pageMark) {
            if (!TextUtils.isEmpty(pageMark.getNoteCid())) {
                CReader.get().deleteNote(EpubActivity.this, viewModel.getState().getBook(), pageMark);
            }
            pageMark.setOperation(PageMark.OPERATION.DELETE.ordinal());
            pageMark.setModifyTime(System.currentTimeMillis());
            EpubDbHelper.get(EpubActivity.this).updatePageMark(pageMark);
            if (SyncUtil.canSync(viewModel)) {
                CloudBookmarkSync.get(EpubActivity.this).sync(pageMark, uiHandler);
            }

            viewModel.loadPageMarks();
        }

        @Override
        public void onPageMarkClick(PageMark pageMark) {
            CReader.get().openNote(EpubActivity.this, viewModel.getState().getBook(), pageMark, 2);
        }
    };

    /**
     * Gives the drawer's bookmark list the same lookup and navigation rules as dashCallback.
     * Deleting an entry is handed to deleteBookmark.
     */
    private BookmarkView.BookmarkViewCallback bookmarkCallback = new BookmarkView.BookmarkViewCallback() {
        @Override
        public ReaderState getState() {
            return viewModel.getState();
        }

        @Override
        public int getPageNumber(Bookmark bookmark) {
            ReaderState state = viewModel.getState();
            Bookmark updated = state.findBookmark(bookmark);
            if (updated != null) {
                return state.getPageNumber(updated);
            }
            return 0;
        }

        @Override
        public void calcPageNumber(Bookmark bookmark) {
            openBookmark(bookmark);
        }

        @Override
        public void onBookmarkClick(Bookmark bookmark) {
            closeDrawer();

            if (viewModel.getState().hasPendingSettings()) {
                return;
            }

            if (selectedBookmark != null && selectedBookmark.location(bookmark)) {
                return;
            }

            selectedBookmark = bookmark;
            selectedCatalog = null;

            seekToBookmark(bookmark);
        }

        @Override
        public int onBookMarksDelete(BookMarks bookMarks) {
            deleteBookmark(bookMarks);
            return 0;
        }
    };

    /**
     * Shared by the adapter's page views, MarkManager and the page controller. Mark handling gets
     * the first chance at each gesture, and only gestures it does not claim turn pages or toggle
     * the toolbars.
     */
    private PageTouchListener touchCallback = new PageTouchListener() {
        @Override
        public boolean isComputingLayout() {
            return documentPager.isComputingLayout();
        }

        @Override
        public void onDown(View view, MotionEvent event) {
            if (markManager != null) {
                markManager.onDown(view, event);
            }
        }

        @Override
        public void onSingleTapConfirmed(View view, MotionEvent event) {
            // A claimed tap only hides the toolbars.
            if (markManager.onSingleTapConfirmed(view, event)) {
                toolbarController.hide();
                return;
            }

            // Tap zones: the left fifth turns back and the right fifth turns forward, but only
            // while the bottom bar is hidden; any tap in these zones also hides the toolbars. On a
            // 1000 px wide page, x below 200 goes back and x of 800 or more goes forward. Taps in
            // the middle toggle the toolbars.
            if (getLeftTouchArea().contains((int) event.getX(), (int) event.getY())) {
                if (bottomBar.getVisibility() != View.VISIBLE) {
                    scrollBackward(false);
                }

                toolbarController.hide();
            } else if (getRightTouchArea().contains((int) event.getX(), (int) event.getY())) {
                if (bottomBar.getVisibility() != View.VISIBLE) {
                    scrollForward(false);
                }

                toolbarController.hide();
            } else {
                toolbarController.toggle();
            }
        }

        @Override
        public void onSingleTapUp(View view, MotionEvent event) {
            // Uses the same edge zones as onSingleTapConfirmed, but a tap in the middle does
            // nothing here.
            if (markManager.onSingleTapUp(view, event)) {
                toolbarController.hide();
                return;
            }

            if (getLeftTouchArea().contains((int) event.getX(), (int) event.getY())) {
                if (bottomBar.getVisibility() != View.VISIBLE) {
                    scrollBackward(false);
                }

                toolbarController.hide();
            } else if (getRightTouchArea().contains((int) event.getX(), (int) event.getY())) {
                if (bottomBar.getVisibility() != View.VISIBLE) {
                    scrollForward(false);
                }

                toolbarController.hide();
            }
        }

        @Override
        public boolean onFling(View view, MotionEvent down, MotionEvent up, float x, float y) {
            // Flings are never consumed here.
            return false;
        }

        @Override
        public void onLongPress(View view, MotionEvent event) {
            if (markManager.onLongPress(view, event)) {
                toolbarController.hide();
            }
        }

        @Override
        public boolean onScroll(View view, MotionEvent event) {
            // When mark handling takes the scroll, the toolbars are hidden and true tells the
            // caller the gesture is used.
            boolean result = markManager.onScroll(view, event);
            if (result) {
                toolbarController.hide();
            }
            return result;
        }

        @Override
        public void onUp(View view, MotionEvent event) {
            markManager.onUp(view, event);
        }

        @Override
        public String getPageTitle(EpubPage page) {
            // The page title is its chapter's catalog title. It falls back to the book title when
            // the page has no catalog entry or the entry's title is null.
            ReaderState state = viewModel.getState();
            Catalog catalog = state.findCatalog(page);
            String title = null;
            if (catalog != null) {
                title = catalog.title;
            }

            if (title == null) {
                title = state.getBook().getTitle();
            }

            return title;
        }

        @Override
        public void loadPage(EpubPage page) {
            // A FILE-type entry makes the activity count that file's pages. Any other entry is
            // rendered through the activity's loadPage.
            if (page.getType() == EpubPage.PageType.FILE) {
                loadFilePageCount(page.getFile());
            } else {
                EpubActivity.this.loadPage(page);
            }
        }

        @Override
        public void recyclePages(EpubPage page) {
            // Bitmaps are trimmed around the controller's position in the simulation style and
            // around the pager's visible items otherwise.
            if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal()) {
                recycleSimulationPageIfNeeded(page);
            } else {
                recyclePageIfNeeded(page);
            }
        }

        @Override
        public float getProgress() {
            return viewModel.getState().getDocumentEvent().getProgress();
        }

        @Override
        public boolean isAllPagesCounted() {
            return viewModel.getState().isAllPagesCounted();
        }

        @Override
        public void openBookmark(Bookmark bookmark) {
            seekToBookmark(bookmark);
        }
    };

    /**
     * Holds the bookmark view and the dash view. Both are told after openBookmark computes, or
     * fails to compute, a page number.
     */
    private List<PageNumberCallback> pageNumberCallbacks = new ArrayList<>();

    /**
     * Makes sure only one updateSettings call is in flight. It is cleared when that call succeeds
     * or fails, and calls that arrive meanwhile return early.
     */
    private boolean settingsUpdating;

    /**
     * Notified in registration order each time settings are applied. addSettingsListener skips
     * duplicates, and finish clears the list.
     */
    private List<SettingsListener> settingsListeners = new ArrayList<>();

    /**
     * Pull-down view over the page that adds or removes a bookmark for the current page and
     * reports its drag state through pullDownCallback.
     */
    private PullDownBookMarksView bookmarkDropdown;
    /**
     * Header area above the page that holds the bookmark icon and the tip text.
     */
    private LinearLayout headerContainer;
    private TextView headTipsView;
    private ImageView markIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // viewModel is still null here, so updateStatusBar uses the non-night look. The rest of
        // the setup waits for the storage permission.
        CReader.get().getCallback().statisticalAnalysis();
        updateStatusBar(true);
        super.onCreate(savedInstanceState);
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        // The layout is set before asking for permission so the views exist when startBook runs
        // after the grant. RxPermissions.requestEach emits one Permission per requested
        // permission.
        setContentView(R.layout.lib_reader_activity_epub);
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe((Permission permission) -> {
            onPermissionResult(permission);
        });
    }

    /**
     * A refusal only shows a toast, and the activity stays on the bare layout. A grant that
     * arrives while the activity is finishing is ignored.
     */
    private void onPermissionResult(Permission permission) throws Exception {
        if (permission.granted) {
            if (!isFinishing()) {
                startBook();
            }
        } else if (!isFinishing()) {
            ToastUtil.show(EpubActivity.this, R.string.lib_reader_permission_write_external_storage);
        }
    }

    private void updateStatusBar(boolean animation) {
        // Night mode is checked defensively because this runs from onCreate before the view model
        // exists and again on every focus change. With animation true it enters full screen; with
        // false it only updates the full-screen state.
        boolean night = (viewModel != null && viewModel.getState() != null && viewModel.getState().getSettings() != null && viewModel.getState().getSettings().getStyle() == 3);
        if (animation) {
            ScreenUtil.enterFullScreen(this, night);
        } else {
            ScreenUtil.updateFullScreen(this, false, night);
        }
    }

    private void updateCurrentPage() {
        // Where the current page comes from depends on what is visible: the pager's first visible
        // item, or the controller's current item when the pager is hidden in the simulation style.
        // If neither yields a valid item, currentPage keeps its previous value.
        if (documentPager.getVisibility() == View.VISIBLE) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) documentPager.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            if (first != RecyclerView.NO_POSITION && first < pageAdapter.getItemCount() && last != RecyclerView.NO_POSITION && last < pageAdapter.getItemCount()) {
                currentPage = pageAdapter.getItem(first).getData();
            }
        } else {
            if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal()) {
                if (pageController != null && pageController.getCurrentItem() != null) {
                    currentPage = pageController.getCurrentItem().getData();
                }
            }
        }
    }

    private void startBook() {
        // initViews must run first because openBook reads viewModel, which initViews creates.
        initViews();
        openBook();
    }

    private void openBook() {
        // A book already in the view model's state means the activity was recreated while the view
        // model survived, so only the observers and the event listener are attached again.
        // Otherwise the book comes from the intent's data URI or from its "cBook" extra.
        if (viewModel.getState().getBook() == null) {
            CBook book = null;
            Uri uri = getIntent().getData();
            if (uri != null) {
                String path = FileUtil.getPathFromUri(EpubActivity.this, uri);
                if (!TextUtils.isEmpty(path)) {
                    // The file type is the path's suffix from the last dot; for example,
                    // "/sdcard/a.epub" gives ".epub", which BookFormat.get maps. Only epub, txt
                    // and pdzx formats are accepted. A path without a dot leaves book null and
                    // ends in the file-not-exists toast.
                    int index = path.lastIndexOf(".");
                    if (index >= 0) {
                        String fileType = path.substring(index);
                        BookFormat format = BookFormat.get(fileType);
                        if (format == null || !(format.isEpub() || format.isTxt() || format.isPdzx())) {
                            ToastUtil.show(this, R.string.lib_reader_not_support_book_format);
                            finish();
                            return;
                        }

                        book = new CBook();
                        book.setFormat(format);
                        book.setPath(path);
                        // A book opened from a URI has no stored title, so the last path segment
                        // is used.
                        book.setTitle(uri.getLastPathSegment());
                    }
                }
            } else {
                book = getIntent().getParcelableExtra("cBook");
            }
            viewModel.getState().setBook(book);

            if (book == null || book.getPath() == null) {
                ToastUtil.show(this, R.string.lib_reader_file_not_exists);
                finish();
                return;
            }

            // Any document still open in the shared EpubDocument is closed first. If closing
            // throws, the activity finishes.
            if (!closeDocument2()) {
                finish();
                return;
            }

            // The observers and the event listener are attached before the preference loads.
            // Loading the preference starts the chain preference → initDocument → reading record →
            // openDocument.
            observeDocumentState();
            EpubDocument.get().setOnEventListener(documentEventListener);

            observePreference();
        } else {
            observeDocumentState();
            EpubDocument.get().setOnEventListener(documentEventListener);
        }
    }

    protected void initViews() {
        // Creates the handlers and the view model and wires every view to its callback. openBook
        // depends on this having run.
        messageHandler = new MessageHandler(EpubActivity.this);
        viewModel = ViewModelProviders.of(this).get(EpubViewModel.class);
        uiHandler = new MarkSyncHandler(this);

        pageView = findViewById(R.id.pageView);

        bookmarkDropdown = findViewById(R.id.dropdown_bookmark_view);

        headerContainer = findViewById(R.id.headerContentContainer);
        headTipsView = findViewById(R.id.headTipsTv);
        markIcon = findViewById(R.id.markIconIv);
        bookmarkDropdown.setOnScrollChangedListener(pullDownCallback);

        ImageView floatView = findViewById(R.id.floatView);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The drawer starts locked closed so it cannot be swiped open. Only openDrawer moves it to
        // locked open, and closeDrawer locks it closed again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(drawerListener);
        drawerLayout.setOnTouchListener(touchListener);
        pageContainer = findViewById(R.id.page_container);

        toolbar = findViewById(R.id.toolbar);
        View placeHolder = findViewById(R.id.place_holder_view);
        backButton = toolbar.findViewById(R.id.ib_left);
        backButton.setOnClickListener(clickListener);
        titleView = toolbar.findViewById(R.id.tv_title);
        titleView.setVisibility(View.GONE);

        bottomBar = findViewById(R.id.bottom_bar);
        // The bottom bar and each drawer view register to be told of applied settings. The
        // activity's own chrome listener is added last.
        addSettingsListener(bottomBar.getOnSettingsChangedListener());
        bottomBar.setBottomBarCallback(bottomBarCallback);

        naviView = findViewById(R.id.navigation_view);
        naviView.setNavigationViewCallback(naviCallback);

        addSettingsListener(naviView.getOnSettingsChangedListener());
        addSettingsListener(naviView.getCatalogView().getOnSettingsChangedListener());
        addSettingsListener(naviView.getBookmarkView().getOnSettingsChangedListener());
        addSettingsListener(naviView.getDashView().getOnSettingsChangedListener());

        naviView.getCatalogView().setCatalogViewCallback(catalogCallback);
        naviView.getDashView().setOnDashViewCallBack(dashCallback);
        naviView.getBookmarkView().setBookmarkViewCallback(bookmarkCallback);

        // These are the targets of the page number results from applyOpenedBookmark and
        // applyBookmarkFailure.
        pageNumberCallbacks.add(naviView.getBookmarkView().getCalcPageNumberCallback());
        pageNumberCallbacks.add(naviView.getDashView().getCalcPageNumberCallback());

        documentPager = findViewById(R.id.document_pager);
        documentPager.setOnSizeChangedListener(sizeChangedListener);
        // A horizontal PagerLayoutManager plus a PagerSnapHelper makes the RecyclerView settle on
        // one page at a time. The view cache size of 1 limits how many off-screen page views are
        // kept.
        documentPager.setLayoutManager(new PagerLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        documentPager.setHasFixedSize(true);
        SnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(documentPager);
        documentPager.setItemViewCacheSize(1);

        pageAdapter = new PageAdapter(this);
        pageAdapter.setState(viewModel.getState());
        pageAdapter.setTouchListener(touchCallback);
        documentPager.setAdapter(pageAdapter);
        documentPager.addOnScrollListener(scrollListener);

        // All item animations are set to zero and change animations are turned off. Replacing a
        // page's Resource after it loads then swaps the view in place with no fade.
        documentPager.getItemAnimator().setAddDuration(0);
        documentPager.getItemAnimator().setChangeDuration(0);
        documentPager.getItemAnimator().setMoveDuration(0);
        documentPager.getItemAnimator().setRemoveDuration(0);

        RecyclerView.ItemAnimator animator = documentPager.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        emptyCover = findViewById(R.id.empty_cover);
        emptyCover.setVisibility(View.VISIBLE);
        emptyCover.setOnClickListener(clickListener);

        loadingView = findViewById(R.id.pb_loading);
        loadingView.setVisibility(View.GONE);

        messageView = findViewById(R.id.tv_message);
        messageView.setVisibility(View.GONE);

        // In full screen, the toolbar placeholder takes the status bar's height and the bottom bar
        // is padded for a navigation bar, keeping content clear of the system bars.
        if (ScreenUtil.isFullScreenSupported()) {
            int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
            ViewGroup.LayoutParams params = placeHolder.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            }
            params.height = statusBarHeight;
            placeHolder.setLayoutParams(params);

            if (ScreenUtil.hasNavigationBar(this)) {
                int navigationBarHeight = ScreenUtil.getNavigationBarHeight(this);
                bottomBar.setPlaceHolderViewHeight(navigationBarHeight);
            }
        }

        // Both bars start hidden. ToolbarController shows and hides them and asks isNightMode for
        // the theme.
        toolbar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        toolbarController = new ToolbarController(this, toolbar, bottomBar);
        toolbarController.setNightModeProvider(() -> {
            return isNightMode();
        });

        viewModel.setCallback(viewModelCallback);

        // MarkManager handles text marking on the pages. While marking, markCallback turns pager
        // scrolling off.
        markManager = new com.elnoren.reader.epub.mark.MarkManager(viewModel);
        markManager.setFloatView(floatView);
        markManager.setTouchListener(touchCallback);
        markManager.setCallback(markCallback);

        addSettingsListener(settingsListener);
    }

    /**
     * Style 3 is the night style here, as it is in the status bar and chrome code. A missing view
     * model or missing settings count as day.
     */
    private boolean isNightMode() {
        return (viewModel != null && viewModel.getState().getSettings() != null && viewModel.getState().getSettings().getStyle() == 3);
    }

    private void observePreference() {
        // The observer removes itself on the first value, so the preference is applied once per
        // open even if the LiveData emits again.
        MediatorLiveData<Preference> liveData = viewModel.loadPreference(CReader.get().getCallback().getUserId());
        liveData.observe(EpubActivity.this, new Observer<Preference>() {
            @Override
            public void onChanged(@Nullable Preference preference) {
                liveData.removeObserver(this);
                applyPreference(preference);
            }
        });
    }

    /**
     * Builds the first settings from the saved preference, or from defaults when there is none,
     * publishes them to the listeners and moves on to initializing the document.
     */
    protected void applyPreference(Preference preference) {
        ReaderState state = viewModel.getState();
        state.setPreference(preference);

        int textLevel = FontUtil.getDefaultTextLevel();
        int brightness = 60;
        try {
            // Without a preference, brightness defaults to the system brightness rescaled from
            // 0–255 to a percentage, so 153 gives 153 / 255 × 100 = 60. If the system value cannot
            // be read, the default of 60 stays.
            brightness = (int) ((float) Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f * 100.0f);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        int style = 0;
        int pageStyle = 0;
        String fontIdChinese = null;
        String fontIdEnglish = null;

        if (preference != null) {
            style = preference.getStyle();
            textLevel = preference.getTextLevel();
            brightness = preference.getBrightness();
            fontIdChinese = preference.getFontId_ZH();
            fontIdEnglish = preference.getFontId_EN();
            pageStyle = preference.getPageStyle();
        }

        ReaderSettings settings = new ReaderSettings();
        settings.setFontIdZh(fontIdChinese);
        settings.setFontIdEn(fontIdEnglish);
        settings.setStyle(style);
        settings.setPageStyle(pageStyle);
        settings.setTextColor(ReaderSettings.getTextColor(getApplicationContext(), settings.getStyle()));
        settings.setBackgroundColor(ReaderSettings.getBackgroundColor(getApplicationContext(), settings.getStyle()));
        settings.setTextLevel(textLevel);
        settings.setBrightness(brightness);
        settings.setDensity(getResources().getDisplayMetrics().density);
        // Width and height come straight from the pager and are 0 if it has not been laid out yet.
        // sizeChangedListener corrects them once the document is open.
        settings.setWidth(documentPager.getWidth());
        settings.setHeight(documentPager.getHeight());

        // The content rect is the page inset by the padding dimensions, with right and bottom
        // given as coordinates. For example, a 1080×1920 page with 40 px padding on every side
        // gives (40, 40, 1040, 1880).
        int left = (int) getResources().getDimension(R.dimen.lib_reader_page_padding_left);
        int top = (int) getResources().getDimension(R.dimen.lib_reader_page_padding_top);
        int right = settings.getWidth() - (int) getResources().getDimension(R.dimen.lib_reader_page_padding_right);
        int bottom = settings.getHeight() - (int) getResources().getDimension(R.dimen.lib_reader_page_padding_bottom);
        Rect rect = new Rect(left, top, right, bottom);
        settings.setContentRect(rect);

        state.setSettings(settings);

        // Clearing anything staged makes these the baseline that later edits are compared against.
        state.setPendingSettings(null);

        notifySettingsChanged(viewModel.getState().getSettings());

        observeDocumentReady();
    }

    private void observeDocumentReady() {
        // On success the chain moves on to the reading record. On error the message replaces the
        // spinner and the chain stops. Loading emissions keep the observer attached.
        MediatorLiveData<Resource<Boolean>> liveData = viewModel.initDocument();
        liveData.observe(EpubActivity.this, new Observer<Resource<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource<Boolean> result) {
                if (result.isSuccess()) {
                    liveData.removeObserver(this);
                    observeReadingRecord();
                } else if (result.isError()) {
                    liveData.removeObserver(this);
                    Log.i(TAG, "init document failed, message : " + result.getMessage());
                    loadingView.setVisibility(View.GONE);
                    messageView.setText(result.getMessage());
                    messageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void observeReadingRecord() {
        CBook book = viewModel.getState().getBook();
        // The record can be null; openDocument then keeps whatever record bookmark the state
        // already has.
        MediatorLiveData<ReadingRecord> liveData = viewModel.loadReadingRecord(CReader.get().getCallback().getUserId(), book.getId());
        liveData.observe(EpubActivity.this, new Observer<ReadingRecord>() {
            @Override
            public void onChanged(@Nullable ReadingRecord record) {
                liveData.removeObserver(this);
                openDocument(record);
            }
        });
    }

    public void addSettingsListener(SettingsListener l) {
        // A listener already in the list is not added twice, so wiring the same view again does
        // not double its notifications.
        if (!settingsListeners.contains(l)) {
            settingsListeners.add(l);
        }
    }

    public void notifySettingsChanged(ReaderSettings settings) {
        for (SettingsListener listener : settingsListeners) {
            // Null entries are skipped. Each listener receives the same settings object.
            if (listener != null) {
                listener.onSettingsChanged(settings);
            }
        }
    }

    private void showGuideIfNeeded() {
        // Runs after each successful structure load. The guide opens while the stored guide flag
        // is 0, with no transition animation.
        if (ReadingProgressUtil.getGuideFlag(this) == 0) {
            Intent intent = new Intent(this, GuideActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    private void closeDrawer() {
        // Closing also relocks the drawer so it cannot be swiped open again.
        drawerLayout.closeDrawers();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void openDrawer() {
        // Locking it open keeps the drawer from being swiped shut; closeDrawer or any touch down
        // on the drawer layout closes it.
        drawerLayout.openDrawer(GravityCompat.START);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
    }

    /**
     * Closes the shared native document. Any Throwable, errors included, is logged and reported as
     * false. It is called before opening a book and from finish.
     */
    private boolean closeDocument2() {
        try {
            Log.i(TAG, "close document");
            EpubDocument.get().closeDocument();
            return true;
        } catch (Throwable t) {
            Log.e(TAG, Log.getStackTraceString(t));
            return false;
        }
    }

    private void observeDocumentState() {
        // The pairing is exactly as written: bookmarkSyncObserver listens to the page mark sync
        // data and pageMarkSyncObserver to the book mark sync data.
        viewModel.getBookMarksData().observe(EpubActivity.this, bookmarkLoadObserver);
        viewModel.getPageMarksData().observe(EpubActivity.this, pageMarkLoadObserver);
        viewModel.getCurrentPageMarksData().observe(EpubActivity.this, bookmarkListObserver);
        viewModel.getPageMarkSyncData().observe(EpubActivity.this, bookmarkSyncObserver);
        viewModel.getBookMarkSyncData().observe(EpubActivity.this, pageMarkSyncObserver);
    }

    private void openDocument(ReadingRecord record) {
        ReaderState state = viewModel.getState();
        if (record != null) {
            // The saved position is a Bookmark stored as JSON in the record's mark and parsed with
            // Gson. It becomes the record bookmark that the page list builders fall back to.
            String mark = record.getMark();
            if (!StringUtil.isEmpty(mark)) {
                Gson gson = new Gson();
                Bookmark bookmark = gson.fromJson(mark, Bookmark.class);
                state.setRecordBookmark(bookmark);
            }
        }

        MediatorLiveData<Resource<Object[]>> liveData = viewModel.openDocument();
        liveData.observe(EpubActivity.this, new Observer<Resource<Object[]>>() {
            @Override
            public void onChanged(@Nullable Resource<Object[]> result) {
                if (result.isLoading()) {
                    Log.i(TAG, "open document, path : " + viewModel.getState().getBook().getPath());
                    loadingView.setVisibility(View.VISIBLE);
                    messageView.setVisibility(View.GONE);
                } else if (result.isSuccess()) {
                    liveData.removeObserver(this);
                    state.setDocumentOpened(true);
                    Log.i(TAG, "open document success");
                    loadingView.setVisibility(View.GONE);

                    // The success payload is a two-element array: the document structure (a
                    // DanmakuFragment) and the bookmark to start at. That bookmark replaces the
                    // one parsed from the record.
                    DanmakuFragment danmakuFragment = (DanmakuFragment) result.getData()[0];
                    Bookmark bookmark = (Bookmark) result.getData()[1];

                    ReaderState state = viewModel.getState();
                    CBook book = state.getBook();
                    state.setStructure(danmakuFragment);
                    state.setRecordBookmark(bookmark);
                    titleView.setText(book.getTitle());
                    titleView.setVisibility(View.VISIBLE);

                    // Page info starts at 0 of 0 until counting finishes.
                    bottomBar.setPageInfo(0, 0);
                    bottomBar.refreshSettings();

                    bottomBar.setPageStyle(viewModel.getState().getSettings().getPageStyle());

                    refreshProgress();
                    naviView.getCatalogView().refresh();

                    // Settings staged before the document opened go through applyPendingSettings
                    // instead of an immediate page list build.
                    if (viewModel.getState().hasPendingSettings()) {
                        applyPendingSettings();
                    } else {
                        buildPageList();
                    }

                    // With syncing enabled, both mark sets and the reading record are fetched from
                    // the cloud. An empty string is sent instead of "0" when there is no local
                    // record id.
                    if (SyncUtil.isSyncEnabled()) {
                        viewModel.syncPageMarks();
                        viewModel.syncBookMarks();

                        long maxLocalId = ReadingProgressUtil.getMaxRecordId(EpubActivity.this, viewModel.getState().getBook().getId());
                        CloudReadingSync.get(EpubActivity.this).fetch(viewModel.getState().getBook().getId(), maxLocalId == 0 ? "" : String.valueOf(maxLocalId));
                    }

                    viewModel.loadPageMarks();
                    // Set just before loading the current page's marks, so the first result
                    // reaches the controller after bookmarkListObserver's 200 ms delay.
                    firstLoad = true;
                    viewModel.loadCurrentPageMarks();
                    viewModel.loadBookMarks();

                    // A type 3 event that arrived before the open finished set this flag instead
                    // of loading the chapter structure, so the load happens now.
                    if (state.isStructureLoadPending()) {
                        state.setStructureLoadPending(false);
                        loadChapters();
                    }
                } else if (result.isError()) {
                    liveData.removeObserver(this);
                    // The document is marked opened even on error, so a back press finishes at
                    // once and onNewIntent restarts the activity. The message replaces the
                    // spinner.
                    state.setDocumentOpened(true);

                    Log.i(TAG, "open document failed, message : " + result.getMessage());
                    loadingView.setVisibility(View.GONE);
                    messageView.setText(result.getMessage());
                    messageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateEmptyCover() {
        // The cover shows whenever the adapter has no items, including before it exists.
        if (pageAdapter == null || pageAdapter.getItemCount() == 0) {
            emptyCover.setVisibility(View.VISIBLE);
        } else {
            emptyCover.setVisibility(View.GONE);
        }
    }

    private void refreshAdapter() {
        // RecyclerView throws if its adapter is notified during a layout pass, so in that case the
        // notification is posted to run after the pass. The same check guards every deferred
        // helper below.
        if (documentPager.isComputingLayout()) {
            uiHandler.post(this::notifyAdapterChanged);
        } else {
            pageAdapter.notifyDataSetChanged();
        }
    }

    private void notifyAdapterChanged() {
        pageAdapter.notifyDataSetChanged();
    }

    private void scrollToPage(int pageIndex, boolean animation) {
        // Style value 0 moves the pager and ignores out-of-range indices. The simulation style
        // asks the controller to jump. Any other style only schedules the bookmark refresh.
        if (viewModel.getState().getSettings().getPageStyle() == 0) {
            if (pageIndex >= 0 && pageIndex < pageAdapter.getItemCount()) {
                if (animation) {
                    documentPager.smoothScrollToPosition(pageIndex);
                } else {
                    documentPager.scrollToPosition(pageIndex);
                }
            }
        } else if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal()) {
            if (pageController != null) {
                pageController.jumpTo(pageIndex);
            }
        }

        scheduleBookmarkUpdate();
    }

    private void scheduleBookmarkUpdate() {
        // refreshBookmarks runs 150 ms after the jump is requested and reads the current page from
        // wherever the pager or the controller then is.
        uiHandler.postDelayed(() -> {
            refreshBookmarks();
        }, 150);
    }

    /**
     * A jump produces no scroll that comes to rest, so this finishes the work the scroll listener
     * would otherwise do. It takes the current page, saves its bookmark and reading record,
     * reloads the page's marks and updates the bookmark header.
     */
    private void refreshBookmarks() {
        updateCurrentPage();

        // A jump makes no scroll that comes to rest, so the page reached is saved here.
        if (currentPage != null) {
            PageInfo info = currentPage.getPageInfo();
            if (info != null && info.bookmark != null && info.bookmark.pageNumber > 0) {
                viewModel.setCurrentBookmark(info.bookmark);
                viewModel.saveReadingRecord();
            }
        }

        viewModel.loadCurrentPageMarks();

        BookMarks bookMarks = BookMarkUtil.get().findBookMarks(currentPage, naviView.getBookmarkView().getMarkList());
        updateBookmarkHeader(bookMarks);
    }

    /**
     * Any touch down on the drawer layout closes the drawer. Returning false lets the touch
     * continue to the views below.
     */
    private View.OnTouchListener touchListener = (view, event) -> {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeDrawer();
        }
        return false;
    };

    public void updateFont(String zh, String en) {
        ReaderState state = viewModel.getState();
        ReaderSettings current = state.getSettings();
        ReaderSettings pending = state.getPendingSettings();
        if (pending == null) {
            // StringUtil.isEqual compares each language's font id. A change in either one stages a
            // copy, and an existing staged edit is updated and applied again.
            if (!StringUtil.isEqual(current.getFontIdZh(), zh) || !StringUtil.isEqual(current.getFontIdEn(), en)) {
                ReaderSettings settings = current.copy();
                settings.setFontIdZh(zh);
                settings.setFontIdEn(en);
                state.setPendingSettings(settings);

                if (state.isDocumentOpened()) {
                    applyPendingSettings();
                }
            }
        } else {

            if (!StringUtil.isEqual(pending.getFontIdZh(), zh) || !StringUtil.isEqual(pending.getFontIdEn(), en)) {
                pending.setFontIdZh(zh);
                pending.setFontIdEn(en);
            }

            if (state.isDocumentOpened()) {
                applyPendingSettings();
            }
        }
    }

    private void openFontSettings(String fontId) {
        Intent intent = new Intent(EpubActivity.this, FontSettingActivity.class);
        intent.putExtra("font_object_id", fontId);
        // The result comes back to onActivityResult under FONT_REQUEST_CODE.
        startActivityForResult(intent, FONT_REQUEST_CODE);
    }

    /**
     * Commits staged settings. Early returns leave them staged, and later calls pick them up, such
     * as onTasksFinished, page and structure completions and the success handler below.
     */
    private void applyPendingSettings() {
        ReaderState state = viewModel.getState();
        if (!state.hasPendingSettings()) {
            return;
        }

        Log.i(TAG, "notify settings changed");

        // The drawer closes even when this call returns early.
        closeDrawer();

        // Nothing is applied while view model tasks are running. viewModelCallback retries when
        // they finish.
        if (viewModel.getPendingTaskCount() != 0) {
            return;
        }

        Log.i(TAG, "notify settings changed execute");

        // Only one update runs at a time. Edits that arrive meanwhile change the staged settings,
        // and the success handler notices and applies again.
        if (settingsUpdating) {
            return;
        }
        settingsUpdating = true;

        ReaderSettings current = state.getSettings();
        ReaderSettings pending = state.getPendingSettings();
        // The current settings become a copy of the pending ones at once, so code running
        // meanwhile reads the new values. The pending object stays set until updateSettings
        // confirms it.
        state.setSettings(pending.copy());

        // A change that needs a new layout throws away all counting, structure, progress and
        // position state and empties the pager. The record bookmark keeps its file and location
        // but its page number becomes 0, so it is located again after the relayout.
        boolean pageBuilding = ReaderSettings.needsRelayout(current, pending);
        if (pageBuilding) {
            state.setAllPagesCounted(false);
            state.setStructureLoaded(false);
            state.setDocumentEvent(DocumentEvent.createInitial());
            state.getStructure().clear();

            Bookmark bookmark = state.getRecordBookmark();
            if (bookmark != null) {
                bookmark.pageNumber = 0;
            }

            currentPage = null;

            selectedCatalog = null;
            selectedBookmark = null;

            state.resetPages();
            bottomBar.resetProgress();
            if (documentPager.isComputingLayout()) {
                uiHandler.post(this::clearPages);
            } else {
                int count = pageAdapter.getItemCount();
                pageAdapter.setItems(new ArrayList<>());
                pageAdapter.notifyItemRangeRemoved(0, count);
            }
            updateEmptyCover();
        } else {
            // Without a relayout the pages keep their places, but every rendered bitmap is
            // detached and recycled. ensurePageLoaded then renders each page again with the new
            // settings when it is next needed.
            for (int i = 0; i < pageAdapter.getItemCount(); i++) {
                EpubPage page = pageAdapter.getItem(i).getData();
                Bitmap bitmap = page.getBitmap();
                page.setBitmap(null);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            refreshAdapter();
        }

        // The update is given the before and after settings as a pair, and comparing them decides
        // what to do once it returns.
        MediatorLiveData<Resource<Object[]>> liveData = viewModel.updateSettings(current.copy(), pending.copy());
        liveData.observe(EpubActivity.this, new Observer<Resource<Object[]>>() {
            @Override
            public void onChanged(@Nullable Resource<Object[]> result) {
                if (result.isSuccess()) {
                    Log.i(TAG, "update settings complete");
                    settingsUpdating = false;

                    liveData.removeObserver(this);

                    ReaderState state = viewModel.getState();
                    // The result array holds the old settings, the new settings, an optional
                    // FileInfo and an optional bookmark, in that order.
                    ReaderSettings oldSettings = (ReaderSettings) result.getData()[0];
                    ReaderSettings newSettings = (ReaderSettings) result.getData()[1];
                    FileInfo fileInfo = (FileInfo) result.getData()[2];
                    Bookmark bookmark = (Bookmark) result.getData()[3];
                    updateBookmarkTint(state.getSettings().getStyle());

                    DanmakuFragment danmakuFragment = state.getStructure();
                    // A returned FileInfo replaces the structure's entry at its file id, provided
                    // that id is inside the file list.
                    if (fileInfo != null && danmakuFragment != null && danmakuFragment.getFiles() != null && danmakuFragment.getFiles().size() > fileInfo.getFileId()) {
                        state.getStructure().getFiles().set(fileInfo.getFileId(), fileInfo);
                    }

                    if (bookmark != null) {
                        viewModel.setCurrentBookmark(bookmark);
                    }

                    ReaderSettings pending2 = state.getPendingSettings();
                    // If the staged settings still equal what was just applied, the change is
                    // complete: it is cleared, the listeners are told and the preference is saved.
                    // If the staged settings changed while the update ran, for example through a
                    // second text-level tap, applying starts again with the newer values.
                    if (newSettings.equals(pending2)) {
                        state.setPendingSettings(null);
                        notifySettingsChanged(pending2);

                        viewModel.savePreference();

                        // After a relayout the chapter structure is reloaded. Without one, a fully
                        // counted book only redraws, and a partly counted book reloads the
                        // structure only once the document event reports completion.
                        boolean pageBuilding = ReaderSettings.needsRelayout(oldSettings, newSettings);
                        if (pageBuilding) {
                            Log.i(TAG, "update settings success 1");
                            loadChapters();
                        } else {
                            if (state.isAllPagesCounted()) {
                                Log.i(TAG, "update settings success 2");
                                refreshAdapter();
                            } else {
                                if (viewModel.getState().getDocumentEvent().isCompleted()) {
                                    Log.i(TAG, "update settings success 3");
                                    loadChapters();
                                }
                            }
                        }
                    } else {
                        Log.i(TAG, "update settings continue");
                        applyPendingSettings();
                    }
                } else if (result.isError()) {
                    Log.i(TAG, "update settings failed");
                    settingsUpdating = false;
                    liveData.removeObserver(this);
                }
            }
        });
    }

    /**
     * Used when clearing the pages had to wait for a layout pass to end. It empties the adapter
     * with a full data-set change.
     */
    private void clearPages() {
        pageAdapter.setItems(new ArrayList<>());
        pageAdapter.notifyDataSetChanged();
    }

    private void loadFilePageCount(FileInfo file) {
        ReaderState state = viewModel.getState();
        // No file is counted while settings are staged. loadPageCount may return null, in which
        // case there is nothing to observe.
        if (state.hasPendingSettings()) {
            return;
        }

        MediatorLiveData<Resource<FileInfo>> liveData = viewModel.loadPageCount(file);
        if (liveData != null) {
            liveData.observe(EpubActivity.this, new Observer<Resource<FileInfo>>() {
                @Override
                public void onChanged(@Nullable Resource<FileInfo> result) {
                    FileInfo fileInfo = result.getData();
                    if (result.isSuccess()) {
                        liveData.removeObserver(this);
                        Log.i(TAG, "load page count by file success, file id = " + fileInfo.getFileId() + " page count = " + fileInfo.getPageCount());
                        // Only a positive page count is shown. A successful count of zero leaves
                        // the placeholder as it is.
                        if (fileInfo.getPageCount() > 0) {
                            showFilePagesDeferred(result);
                        }
                    } else if (result.isError()) {
                        liveData.removeObserver(this);
                        Log.i(TAG, "load page count by file failed, file id = " + fileInfo.getFileId());
                        dispatchFileCountLoaded(result);
                    }
                }
            });
        }
    }

    private void dispatchFileCountLoaded(Resource<FileInfo> result) {
        if (documentPager.isComputingLayout()) {
            uiHandler.post(() -> applyFileCountNow(result));
        } else {
            applyFileCount(result);
        }
    }

    private void applyFileCountNow(Resource result) {
        applyFileCount(result);
    }

    /**
     * On a count failure the view model is told the file task ended, and the structure is reloaded
     * if the document event is completed. The file's FILE placeholder is then replaced with an
     * error Resource carrying the message in the adapter, and at the same index in the controller.
     */
    private void applyFileCount(Resource<FileInfo> result) {
        FileInfo fileInfo = result.getData();
        viewModel.onFileTaskFinished(fileInfo.getFileId());
        if (viewModel.getState().getDocumentEvent().isCompleted()) {
            loadChapters();
        }

        for (int i = 0; i < pageAdapter.getItemCount(); i++) {
            EpubPage epubPage = pageAdapter.getItem(i).getData();
            if (epubPage != null) {
                if (epubPage.getType() == EpubPage.PageType.FILE && epubPage.getFile().getFileId() == fileInfo.getFileId()) {
                    Resource<EpubPage> resource = Resource.error(result.getMessage(), epubPage);
                    pageAdapter.setItem(i, resource);
                    pageAdapter.notifyItemChanged(i);
                    updatePageAt(i, resource);
                    break;
                }
            }
        }
    }

    private void showFilePagesDeferred(Resource<FileInfo> result) {
        if (documentPager.isComputingLayout()) {
            uiHandler.post(() -> showFilePagesNow(result));
        } else {
            showFilePages(result);
        }
    }

    private void showFilePagesNow(Resource result) {
        showFilePages(result);
    }

    /**
     * Records the counted pages in the structure, then rebuilds the list. A fully counted book
     * gets the flat rebuild; otherwise the list is built around the current position and now
     * includes this file's real pages.
     */
    private void showFilePages(Resource<FileInfo> result) {
        FileInfo fileInfo = result.getData();

        viewModel.onFileTaskFinished(fileInfo.getFileId());
        if (viewModel.getState().getDocumentEvent().isCompleted()) {
            loadChapters();
        }

        viewModel.getState().getStructure().setPageCount(fileInfo.getFileId(), fileInfo.getPageCount());

        if (viewModel.getState().isAllPagesCounted()) {
            rebuildPageList();
        } else {
            buildPageList();
        }
    }

    private void loadPage(EpubPage initial) {
        ReaderState state = viewModel.getState();
        // Rendering is skipped while settings are staged, because the pages are about to be
        // redrawn with the new settings anyway.
        if (state.hasPendingSettings()) {
            return;
        }

        MediatorLiveData<Resource<EpubPage>> liveData = viewModel.loadPage(initial);
        if (liveData != null) {
            liveData.observe(EpubActivity.this, new Observer<Resource<EpubPage>>() {
                @Override
                public void onChanged(@Nullable Resource<EpubPage> result) {
                    EpubPage page = result.getData();

                    if (result.isSuccess()) {
                        loadingView.setVisibility(View.GONE);

                        liveData.removeObserver(this);
                        Log.i(TAG, String.format("load page success, file id = %d page number = %d", page.getFile().getFileId(), page.getPageNumber()));

                        onPageLoaded(result);

                        // After each page loads, the next unloaded page near the reader is
                        // requested. Pages therefore render one after another, starting around the
                        // current position.
                        if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal()) {
                            scheduleSimulationScroll();
                        } else {
                            scheduleScrollCheck();
                        }
                    } else if (result.isError()) {
                        liveData.removeObserver(this);
                        Log.i(TAG, String.format("load page failed, file id = %d page number = %d", page.getFile().getFileId(), page.getPageNumber()));

                        placePageDeferred(result);
                    }
                }
            });
        }
    }

    private void placePageDeferred(Resource<EpubPage> result) {
        if (documentPager.isComputingLayout()) {
            uiHandler.post(() -> placePageNow(result));
        } else {
            placePage(result);
        }
    }

    private void placePageNow(Resource result) {
        placePage(result);
    }

    /**
     * Ends a failed page render. The view model forgets the task, staged settings take priority,
     * and otherwise the matching page entry, found by file id and page number, is replaced with an
     * error Resource in the list for the active style.
     */
    private void placePage(Resource<EpubPage> result) {
        EpubPage epubPage = result.getData();
        if (epubPage != null) {
            viewModel.onPageTaskFinished(new PageKey(epubPage.getFile().getFileId(), epubPage.getPageNumber()));

            if (viewModel.getState().hasPendingSettings()) {
                applyPendingSettings();
                return;
            }

            if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal()) {
                for (int i = 0; i < pageController.getCount(); i++) {
                    EpubPage cachePage = pageController.getItem(i).getData();
                    if (cachePage != null) {
                        if (cachePage.getFile().getFileId() == epubPage.getFile().getFileId() && cachePage.getPageNumber() == epubPage.getPageNumber()) {
                            Resource<EpubPage> resource = Resource.error(result.getMessage(), cachePage);
                            updatePageAt(i, resource);
                            break;
                        }
                    }
                }
            } else {

                for (int i = 0; i < pageAdapter.getItemCount(); i++) {
                    EpubPage cachePage = pageAdapter.getItem(i).getData();
                    if (cachePage != null) {
                        if (cachePage.getFile().getFileId() == epubPage.getFile().getFileId() && cachePage.getPageNumber() == epubPage.getPageNumber()) {
                            Resource<EpubPage> resource = Resource.error(result.getMessage(), cachePage);
                            pageAdapter.setItem(i, resource);
                            pageAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the controller's entry at index with result. Without a controller this does
     * nothing.
     */
    private void updatePageAt(int index, Resource<EpubPage> result) {
        if (pageController != null) {
            pageController.setItem(pageController.getItems(), index, result);
        }
    }

    private void onPageLoaded(Resource<EpubPage> result) {
        if (documentPager.isComputingLayout()) {
            uiHandler.post(() -> applyLoadedPageNow(result));
        } else {
            applyLoadedPage(result);
        }
    }

    private void applyLoadedPageNow(Resource result) {
        applyLoadedPage(result);
    }

    /**
     * Copies the rendered page info and bitmap into the matching page object already in the list,
     * matched by file id and page number. It marks that entry a success so the view at that
     * position redraws.
     */
    private void applyLoadedPage(Resource<EpubPage> result) {
        EpubPage epubPage = result.getData();
        if (epubPage != null) {
            viewModel.onPageTaskFinished(new PageKey(epubPage.getFile().getFileId(), epubPage.getPageNumber()));

            ReaderState state = viewModel.getState();

            // If the rendered page is the one the reader is on, its now-known bookmark becomes the
            // current one.
            if (currentPage != null && currentPage.getFile().getFileId() == epubPage.getFile().getFileId() && currentPage.getPageNumber() == epubPage.getPageNumber()) {
                if (epubPage.getPageInfo().bookmark != null) {
                    viewModel.setCurrentBookmark(epubPage.getPageInfo().bookmark);
                }
            }

            // Staged settings win over showing the page, because the bitmap is about to be
            // invalidated anyway.
            if (state.hasPendingSettings()) {
                applyPendingSettings();
                return;
            }
        }


        if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal()) {
            for (int i = 0; i < pageController.getCount(); i++) {
                EpubPage cachePage = pageController.getItem(i).getData();
                if (cachePage != null) {
                    if (cachePage.getFile().getFileId() == epubPage.getFile().getFileId() && cachePage.getPageNumber() == epubPage.getPageNumber()) {
                        cachePage.setPageInfo(epubPage.getPageInfo());
                        cachePage.setBitmap(epubPage.getBitmap());
                        Log.i(TAG, "loadPage2 position=" + i);
                        updatePageAt(i, Resource.success(cachePage));
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < pageAdapter.getItemCount(); i++) {
                EpubPage cachePage = pageAdapter.getItem(i).getData();
                if (cachePage != null) {
                    if (cachePage.getFile().getFileId() == epubPage.getFile().getFileId() && cachePage.getPageNumber() == epubPage.getPageNumber()) {
                        cachePage.setPageInfo(epubPage.getPageInfo());
                        cachePage.setBitmap(epubPage.getBitmap());
                        Log.i(TAG, "loadPage position=" + i);
                        Resource<EpubPage> resource = Resource.success(cachePage);
                        pageAdapter.setItem(i, resource);
                        pageAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    private void scheduleSimulationScroll() {
        uiHandler.post(() -> seekSimulationPage());
    }

    // loads the current page first, then the next one, then the previous one
    private void seekSimulationPage() {
        int scrollIndex = pageController.getCurrentPosition();

        if (scrollIndex != RecyclerView.NO_POSITION && scrollIndex < pageController.getCount()) {
            EpubPage visiblePage = pageController.getItem(scrollIndex).getData();
            if (ensurePageLoaded(visiblePage)) {
                Log.i(TAG, "position = " + scrollIndex);
                return;
            }

            // At most one load is issued per call, and the method stops at the first page that
            // needed a request. For example, if the current page is drawn and the next is not,
            // only the next is requested.
            scrollIndex++;
            if (scrollIndex < pageController.getCount()) {
                visiblePage = pageController.getItem(scrollIndex).getData();

                if (visiblePage != null && ensurePageLoaded(visiblePage)) {
                    Log.i(TAG, "position = " + scrollIndex);
                    return;
                }
            }

            // Two steps back from the next position lands one before the starting position. Only
            // that page is checked last.
            scrollIndex -= 2;
            if (scrollIndex >= 0 && scrollIndex < pageController.getCount()) {
                visiblePage = pageController.getItem(scrollIndex).getData();

                if (visiblePage != null) {
                    Log.i(TAG, "position = " + scrollIndex);
                    ensurePageLoaded(visiblePage);
                }
            }
        }
    }

    private void scheduleScrollCheck() {
        uiHandler.post(this::scrollToVisiblePage);
    }

    // loads the first visible page first, then the next one, then the previous one
    private void scrollToVisiblePage() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) documentPager.getLayoutManager();
        int scrollIndex = layoutManager.findFirstVisibleItemPosition();

        if (scrollIndex != RecyclerView.NO_POSITION && scrollIndex < pageAdapter.getItemCount()) {
            EpubPage visiblePage = pageAdapter.getItem(scrollIndex).getData();
            if (ensurePageLoaded(visiblePage)) {
                Log.i(TAG, "position = " + scrollIndex);
                return;
            }

            // Same order as in the simulation case: the page after the first visible one is
            // checked next.
            scrollIndex++;
            if (scrollIndex < pageAdapter.getItemCount()) {
                visiblePage = pageAdapter.getItem(scrollIndex).getData();

                if (visiblePage != null && ensurePageLoaded(visiblePage)) {
                    Log.i(TAG, "position = " + scrollIndex);
                    return;
                }
            }

            scrollIndex -= 2;
            if (scrollIndex >= 0 && scrollIndex < pageAdapter.getItemCount()) {
                visiblePage = pageAdapter.getItem(scrollIndex).getData();

                if (visiblePage != null) {
                    Log.i(TAG, "position = " + scrollIndex);
                    ensurePageLoaded(visiblePage);
                }
            }
        }
    }

    /**
     * Returns true when it issued a request: a page count for a FILE entry, or a render for a page
     * with no bitmap or a recycled one. False means the page is already drawn.
     */
    private boolean ensurePageLoaded(EpubPage page) {
        if (page.getType() == EpubPage.PageType.FILE) {
            loadFilePageCount(page.getFile());
            return true;
        }

        if (page.getBitmap() == null || page.getBitmap().isRecycled()) {
            loadPage(page);
            return true;
        }

        return false;
    }

    /**
     * Builds a partial page list for a book whose pages are not all counted yet. It holds the
     * target's own file plus neighbouring files on each side, added outward until a FILE-type
     * entry has been included or the book ends.
     */
    private void buildPageList() {
        try {
            List<Resource<EpubPage>> pageList = new ArrayList<>();

            ReaderState state = viewModel.getState();

            DanmakuFragment danmakuFragment = state.getStructure();

            Bookmark current = null;
            // The drawer's selected bookmark is the target only if it has a page number, its file
            // is counted (the file's first entry is a real page) and the number fits in the file.
            // Otherwise the record bookmark is used.
            if (selectedBookmark != null && selectedBookmark.pageNumber > 0 && danmakuFragment.getFiles().get(selectedBookmark.fileId).getPages().get(0).getType() == EpubPage.PageType.PAGE) {
                if (selectedBookmark.pageNumber <= danmakuFragment.getFiles().get(selectedBookmark.fileId).getPages().size()) {
                    current = selectedBookmark;

                    selectedCatalog = null;
                    selectedBookmark = null;
                }
            }

            if (current == null) {
                current = state.getRecordBookmark();
            }

            int position = 0;
            int index = RecyclerView.NO_POSITION;
            EpubPage first = null;
            // Looks in the current list for the target page so the new list can be anchored on the
            // same page object.
            for (int i = 0; i < pageAdapter.getItemCount(); i++) {
                EpubPage page = pageAdapter.getItem(i).getData();
                if (page != null && page.getFile().getFileId() == current.fileId && page.getType() == EpubPage.PageType.PAGE && page.getPageNumber() == current.pageNumber) {
                    first = page;
                    index = i;
                    break;
                }
            }

            if (!danmakuFragment.getFiles().isEmpty()) {
                // The anchor is taken from the structure. With no match in the list, it is the
                // target file's page at pageNumber − 1. With a match, it is the structure's page
                // with the same number, or the file's first entry when that file is now a
                // placeholder or the number no longer exists.
                if (first == null) {
                    List<EpubPage> pages = state.getStructure().getFiles().get(current.fileId).getPages();
                    first = pages.get(current.pageNumber - 1);
                } else {
                    List<EpubPage> pages = danmakuFragment.getFiles().get(first.getFile().getFileId()).getPages();
                    if (first.getType() == EpubPage.PageType.FILE) {
                        EpubPage next = null;
                        if (index + 1 < pageAdapter.getItemCount()) {
                            next = pageAdapter.getItem(index + 1).getData();
                        }
                        if (next != null && next.getType() == EpubPage.PageType.PAGE) {
                            first = pages.get(pages.size() - 1);
                        } else {
                            first = pages.get(0);
                        }
                    } else {
                        if (pages.get(0).getType() == EpubPage.PageType.FILE) {
                            first = pages.get(0);
                        } else {
                            boolean found = false;
                            for (EpubPage page : pages) {
                                if (page.getPageNumber() == first.getPageNumber()) {
                                    first = page;
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                first = pages.get(0);
                            }
                        }
                    }
                }
            }

            if (first != null) {
                List<Resource<EpubPage>> temp = new ArrayList<>();
                if (first.getType() != EpubPage.PageType.FILE) {
                    EpubPage currentPage = first;
                    // Earlier files are put in front one whole file at a time until the front
                    // entry is a FILE placeholder or file 0 has been added. For example, from file
                    // 5, counted files 4 and 3 are added, and the loop stops once uncounted file
                    // 2's placeholder is at the front.
                    do {
                        if (currentPage.getFile().getFileId() - 1 >= 0) {
                            temp.clear();
                            List<EpubPage> list = danmakuFragment.getFiles().get(currentPage.getFile().getFileId() - 1).getPages();
                            for (EpubPage page : list) {
                                temp.add(Resource.loading(page));
                            }
                            pageList.addAll(0, temp);

                            currentPage = list.get(list.size() - 1);
                        } else {
                            currentPage = null;
                        }
                    } while (currentPage != null && !pageList.isEmpty() && pageList.get(0).getData().getType() != EpubPage.PageType.FILE);
                } else {
                    EpubPage currentPage = first;
                    while (currentPage != null && currentPage.getType() != EpubPage.PageType.FILE) {
                        temp.clear();
                        if (currentPage.getFile().getFileId() - 1 >= 0) {
                            List<EpubPage> list = danmakuFragment.getFiles().get(currentPage.getFile().getFileId() - 1).getPages();
                            for (EpubPage page : list) {
                                temp.add(Resource.loading(page));
                            }
                            pageList.addAll(0, temp);

                            currentPage = list.get(list.size() - 1);
                        } else {
                            currentPage = null;
                        }
                    }
                }

                List<EpubPage> pages = first.getFile().getPages();
                for (EpubPage page : pages) {
                    pageList.add(Resource.loading(page));
                }

                // The target's index is the list length so far minus the pages after it in its
                // file, minus one. For example, with 10 earlier entries and page 5 of a 20-page
                // file, that gives 30 − 15 − 1 = 14, which is 10 + 5 − 1. A FILE anchor points at
                // the last entry instead.
                if (pageList.size() > 1) {
                    if (first.getType() == EpubPage.PageType.FILE) {
                        position = pageList.size();
                    } else {
                        position = pageList.size() - (first.getFile().getPageCount() - first.getPageNumber());
                    }
                    position--;
                }

                if (first.getType() != EpubPage.PageType.FILE) {
                    EpubPage currentPage = first;
                    // Later files are appended until the last entry is a FILE placeholder or the
                    // last file has been added, mirroring the backward pass.
                    do {
                        if (currentPage.getFile().getFileId() + 1 < danmakuFragment.getFiles().size()) {
                            List<EpubPage> list = danmakuFragment.getFiles().get(currentPage.getFile().getFileId() + 1).getPages();
                            for (EpubPage page : list) {
                                pageList.add(Resource.loading(page));
                            }

                            currentPage = list.get(list.size() - 1);
                        } else {
                            currentPage = null;
                        }

                    } while (currentPage != null && !pageList.isEmpty() && pageList.get(pageList.size() - 1).getData().getType() != EpubPage.PageType.FILE);
                } else {
                    EpubPage currentPage = first;
                    while (currentPage != null && currentPage.getType() != EpubPage.PageType.FILE) {
                        if (currentPage.getFile().getFileId() + 1 < danmakuFragment.getFiles().size()) {
                            List<EpubPage> list = danmakuFragment.getFiles().get(currentPage.getFile().getFileId() + 1).getPages();
                            for (EpubPage page : list) {
                                pageList.add(Resource.loading(page));
                            }

                            currentPage = list.get(list.size() - 1);
                        } else {
                            currentPage = null;
                        }
                    }
                }
            }

            pageAdapter.setItems(pageList);

            Log.i(TAG, "doNotifyPageCountChanged" + pageList.size());
            pageAdapter.notifyDataSetChanged();

            // An out-of-range position falls back to 0. A nonzero bad position on a non-empty list
            // is also logged and shown in a toast with the file id, page number and counts.
            if (position < 0 || position >= pageAdapter.getItemCount()) {
                if (position != 0 && pageAdapter.getItemCount() != 0) {
                    String msg = "position error : 1 current page : file id = " + first.getFile().getFileId() + " page number = " + first.getPageNumber() + " position = " + position + " adapter count = " + pageList.size();
                    Log.e(TAG, msg);

                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }

                position = 0;
            }

            // The simulation style gets a fresh controller over this list at the same position.
            if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal()) {
                setupPageController(position, pageList, PageMode.SIMULATION.ordinal());
            }

            if (pageAdapter.getItemCount() > 0) {
                documentPager.scrollToPosition(position);
            }

            updateEmptyCover();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the view model where a catalog entry starts.
     */
    private void loadCatalog(Catalog catalog) {
        MediatorLiveData<Resource<Object[]>> liveData = viewModel.locateCatalog(catalog);
        liveData.observe(EpubActivity.this, new Observer<Resource<Object[]>>() {
            @Override
            public void onChanged(@Nullable Resource<Object[]> result) {
                if (result.isSuccess()) {
                    liveData.removeObserver(this);

                    ReaderState state = viewModel.getState();
                    // Staged settings take priority over moving to the entry.
                    if (state.hasPendingSettings()) {
                        applyPendingSettings();
                        return;
                    }

                    Catalog catalog = (Catalog) result.getData()[0];
                    Bookmark bookmark = (Bookmark) result.getData()[1];
                    // The found bookmark is stored on the catalog entry only if the entry had none
                    // and the file id is inside the structure. If the entry is still the selected
                    // one, the bookmark becomes the selection and openBookmark works out its page
                    // and seeks to it.
                    if (bookmark.fileId >= 0 && bookmark.fileId < state.getStructure().getFiles().size() && catalog.bookmark == null) {
                        catalog.bookmark = bookmark;
                        if (selectedCatalog != null && catalog.index == selectedCatalog.index) {
                            selectedBookmark = bookmark;
                            openBookmark(catalog.bookmark);
                        }
                    }
                } else if (result.isError()) {
                    liveData.removeObserver(this);

                    Catalog catalog = (Catalog) result.getData()[0];
                    // On failure, the selection is dropped if it still points at this entry.
                    if (selectedCatalog != null && selectedCatalog.index == catalog.index) {
                        selectedCatalog = null;
                    }
                }
            }
        });

    }

    /**
     * Finds a page number for a bookmark. A bookmark already cached in ReaderState is answered at
     * once in the same shape as the async result, [bookmark, page number]. Otherwise
     * calcPageNumber computes it, unless settings are staged.
     */
    private void openBookmark(Bookmark bookmark) {
        ReaderState state = viewModel.getState();
        Bookmark updated = state.findBookmark(bookmark);
        if (updated != null) {
            Resource<Object[]> resource = Resource.success(new Object[]{bookmark, updated.pageNumber});
            applyOpenedBookmark(resource);
            return;
        }

        if (state.hasPendingSettings()) {
            return;
        }

        MediatorLiveData<Resource<Object[]>> liveData = viewModel.calcPageNumber(bookmark);
        if (liveData != null) {
            liveData.observe(EpubActivity.this, new Observer<Resource<Object[]>>() {
                @Override
                public void onChanged(@Nullable Resource<Object[]> result) {
                    if (result.isSuccess()) {
                        liveData.removeObserver(this);
                        applyOpenedBookmark(result);
                    } else if (result.isError()) {
                        liveData.removeObserver(this);
                        applyBookmarkFailure(result);
                    }
                }
            });
        }
    }

    /**
     * Applies a computed page number to a bookmark.
     */
    private void applyOpenedBookmark(Resource<Object[]> result) {
        Bookmark currentBookmark = (Bookmark) result.getData()[0];
        viewModel.onBookmarkTaskFinished(currentBookmark);

        int pageNumber = (Integer) result.getData()[1];
        // The computed page number is filled in only if the bookmark had none.
        if (currentBookmark.pageNumber <= 0) {
            currentBookmark.pageNumber = pageNumber;
        }

        // The bookmark is cached so that later lookups through openBookmark and getPageNumber are
        // answered without a new computation.
        viewModel.getState().cacheBookmark(currentBookmark);

        // If this bookmark is still the drawer's selection, the reader seeks to it. The seek now
        // sees a page number above 0, so it does not loop back here.
        if (selectedBookmark != null && selectedBookmark.location(currentBookmark)) {
            seekToBookmark(selectedBookmark);
        }

        // The bookmark and dash views are told so they can show the number.
        for (PageNumberCallback callback : pageNumberCallbacks) {
            if (callback != null) {
                callback.onPageNumberCalculated(currentBookmark);
            }
        }
    }

    /**
     * Handles a failed page number computation. The task is marked finished, a selection pointing
     * at this bookmark is dropped, and the views are told of the failure.
     */
    private void applyBookmarkFailure(Resource<Object[]> result) {
        Bookmark currentBookmark = (Bookmark) result.getData()[0];
        viewModel.onBookmarkTaskFinished(currentBookmark);

        if (selectedBookmark != null && selectedBookmark.location(currentBookmark)) {
            selectedBookmark = null;
            selectedCatalog = null;
        }

        for (PageNumberCallback callback : pageNumberCallbacks) {
            if (callback != null) {
                callback.onPageNumberFailed(currentBookmark);
            }
        }
    }

    private void loadChapters() {
        // loadStructure may return null, in which case nothing happens. Errors only detach the
        // observer.
        MediatorLiveData<Resource<DanmakuFragment>> liveData = viewModel.loadStructure();
        if (liveData != null) {
            liveData.observe(EpubActivity.this, new Observer<Resource<DanmakuFragment>>() {
                @Override
                public void onChanged(@Nullable Resource<DanmakuFragment> result) {
                    if (result.isSuccess()) {
                        liveData.removeObserver(this);
                        loadChapterData(result.getData());
                    } else if (result.isError()) {
                        liveData.removeObserver(this);
                    }
                }
            });
        }
    }

    private void loadChapterData(DanmakuFragment danmakuFragment) {
        if (documentPager.isComputingLayout()) {
            uiHandler.post(() -> applyChapterDataNow(danmakuFragment));
        } else {
            applyChapterData(danmakuFragment);
        }
    }

    private void applyChapterDataNow(DanmakuFragment danmakuFragment) {
        applyChapterData(danmakuFragment);
    }

    private void applyChapterData(DanmakuFragment danmakuFragment) {
        // The view model is told the structure task ended, and staged settings take priority over
        // applying the structure.
        viewModel.onStructureTaskFinished();

        ReaderState state = viewModel.getState();
        if (state.hasPendingSettings()) {
            applyPendingSettings();
            return;
        }

        // The loaded files and catalog are copied into the existing structure object rather than
        // replacing it, so code holding state.getStructure() sees them.
        DanmakuFragment fragment = state.getStructure();
        fragment.setFiles(danmakuFragment.getFiles());
        fragment.setCatalogList(danmakuFragment.getCatalogList());
        naviView.getCatalogView().refresh();

        // A catalog entry selected before the load is looked up again in the new catalog list, so
        // its freshly computed bookmark becomes the jump target.
        if (selectedCatalog != null) {
            selectedCatalog = fragment.findCatalog(selectedCatalog);
            selectedBookmark = selectedCatalog.bookmark;
        }

        // From here on every page is counted, so rebuildPageList lays out the whole book and
        // seekToBookmark can search the adapter directly.
        state.setAllPagesCounted(true);

        viewModel.updateBookmark(state.getRecordBookmark(), true);

        rebuildPageList();

        naviView.getCatalogView().scrollToCurrent();

        updateBookmarkIcon();
        showGuideIfNeeded();

        Log.i(TAG, "loadComplete");
    }

    /**
     * Drives the pull-down header above the page: its icon, visibility and tip text, and adding or
     * removing a bookmark for the current page.
     */
    private PullDownBookMarksView.PullDownCallback pullDownCallback = new PullDownBookMarksView.PullDownCallback() {

        @Override
        public void onScrollChanged(boolean isHeaderContentShow, String tipContent, boolean matchBookmark, boolean mark, boolean tip) {
            if (isPageInvalid()) {
                return;
            }

            toolbarController.hide();

            // The add icon shows when exactly one of matchBookmark and mark is true; otherwise the
            // unadd icon shows.
            if (matchBookmark) {
                markIcon.setImageResource(mark ? R.mipmap.lib_reader_header_bookmark_unadd_icon : R.mipmap.lib_reader_header_bookmark_add_icon);
            } else {
                markIcon.setImageResource(mark ? R.mipmap.lib_reader_header_bookmark_add_icon : R.mipmap.lib_reader_header_bookmark_unadd_icon);
            }

            // For a page that is already bookmarked the header stays visible. Otherwise the header
            // and icon follow isHeaderContentShow.
            if (matchBookmark) {
                headerContainer.setVisibility(View.VISIBLE);
            } else {
                headerContainer.setVisibility(isHeaderContentShow ? View.VISIBLE : View.INVISIBLE);
                markIcon.setVisibility(isHeaderContentShow ? View.VISIBLE : View.INVISIBLE);
            }
            headTipsView.setVisibility(tip ? View.VISIBLE : View.GONE);
            headTipsView.setText(tipContent);
        }

        @Override
        public void onHeaderShow(boolean notifyChange) {
            // On a page that is not yet valid the header is hidden and nothing else happens.
            if (isPageInvalid()) {
                bookmarkDropdown.setHeaderVisible(View.INVISIBLE);
                return;
            }

            bookmarkDropdown.setHeaderVisible(View.VISIBLE);

            updateCurrentPage();
            BookMarks bookMarks = BookMarkUtil.get().findBookMarks(currentPage, naviView.getBookmarkView().getMarkList());

            // The dropdown and header are updated only when asked to notify or when the page has a
            // bookmark.
            if (notifyChange || bookMarks != null) {
                bookmarkDropdown.setBookMarks(bookMarks);
                updateHeaderVisibility(bookMarks != null);
            }
        }

        // Adds a bookmark for the current page.
        @Override
        public void onAddBookMark() {
            updateCurrentPage();

            // Adding needs a valid page with loaded info.
            if (isPageInvalid()) {
                return;
            }

            // The new record takes its file id, content id and offset from the current page's
            // bookmark, plus a text excerpt. It is stored, synced when allowed, and the list is
            // reloaded; bookmarkLoadObserver then refreshes the header.
            BookMarks currentBookmark = new BookMarks();
            currentBookmark.setUuid(UuidUtil.newUuid());
            currentBookmark.setFileId(currentPage.getPageInfo().bookmark.fileId);
            currentBookmark.setBookId(viewModel.getState().getBook().getId());
            currentBookmark.setContent(BookMarkUtil.get().getContent(currentPage));

            currentBookmark.setContentId(currentPage.getPageInfo().bookmark.contentId);
            currentBookmark.setUserId(CReader.get().getUserPuid());
            currentBookmark.setCreateTime(System.currentTimeMillis());
            currentBookmark.setOffset(currentPage.getPageInfo().bookmark.offset);

            EpubDbHelper.get(EpubActivity.this).insertBookMarks(currentBookmark);
            if (SyncUtil.canSync(viewModel)) {
                CloudMarkSync.get(EpubActivity.this).sync(currentBookmark, uiHandler);
            }

            viewModel.loadBookMarks();
        }

        // Removes the current page's bookmark. The matching record is soft deleted, flagged DELETE
        // and synced when allowed. The list is reloaded even when no bookmark matched.
        @Override
        public void onRemoveBookMark() {
            updateCurrentPage();

            if (isPageInvalid()) {
                return;
            }

            BookMarks bookMarks = BookMarkUtil.get().findBookMarks(currentPage, naviView.getBookmarkView().getMarkList());
            if (bookMarks != null) {
                bookMarks.setBookId(viewModel.getState().getBook().getId());
                bookMarks.setOperation(BookMarks.OPERATION.DELETE.ordinal());

                EpubDbHelper.get(EpubActivity.this).updateBookMarks(bookMarks);
                if (SyncUtil.canSync(viewModel)) {
                    CloudMarkSync.get(EpubActivity.this).sync(bookMarks, uiHandler);
                }
            }
            viewModel.loadBookMarks();
        }
    };

    /**
     * Refreshes the bookmark header from the current page after the list reloads or the structure
     * loads, redrawing after 150 ms.
     */
    private void updateBookmarkIcon() {
        updateCurrentPage();
        BookMarks bookMarks = BookMarkUtil.get().findBookMarks(currentPage, naviView.getBookmarkView().getMarkList());
        bookmarkDropdown.setBookMarks(bookMarks);
        showBookmarkHeader(bookMarks != null, 150);
    }

    /**
     * Same as updateBookmarkIcon for an already-found bookmark, used after a jump, with a 20 ms
     * redraw delay.
     */
    private void updateBookmarkHeader(BookMarks bookMarks) {
        bookmarkDropdown.setBookMarks(bookMarks);
        showBookmarkHeader(bookMarks != null, 20);
    }

    /**
     * Lays out every page of every file in order, once all pages are counted. The target's flat
     * index is found by counting the entries before it.
     */
    private void rebuildPageList() {
        List<Resource<EpubPage>> pageList = new ArrayList<>();

        ReaderState state = viewModel.getState();
        DanmakuFragment danmakuFragment = state.getStructure();

        Bookmark currentBookmark = null;
        // Same target rule as buildPageList: a valid drawer selection first, otherwise the record
        // bookmark.
        if (selectedBookmark != null && selectedBookmark.pageNumber > 0 && danmakuFragment.getFiles().get(selectedBookmark.fileId).getPages().get(0).getType() == EpubPage.PageType.PAGE) {
            if (selectedBookmark.pageNumber <= danmakuFragment.getFiles().get(selectedBookmark.fileId).getPages().size()) {
                currentBookmark = selectedBookmark;

                selectedCatalog = null;
                selectedBookmark = null;
            }
        }

        if (currentBookmark == null) {
            currentBookmark = state.getRecordBookmark();
        }

        // The target must have a page number of at least 1 that exists in its file, because
        // pageNumber − 1 is its index in the file's page list.
        FileInfo fileInfo = danmakuFragment.getFiles().get(currentBookmark.fileId);
        EpubPage epubPage = fileInfo.getPages().get(currentBookmark.pageNumber - 1);

        boolean matched = false;
        int position = 0;
        // For example, with files of 3 and 4 pages and the target at file 1, page 2, the position
        // reaches 3 after file 0 and 4 after file 1 page 1. Index 4 is the target, and the list
        // still receives all 7 entries.
        for (FileInfo fi : danmakuFragment.getFiles()) {
            for (EpubPage p : fi.getPages()) {
                pageList.add(Resource.loading(p));
                if (!matched) {
                    if (fi.getFileId() == epubPage.getFile().getFileId() && p.getPageNumber() == epubPage.getPageNumber()) {
                        matched = true;
                        continue;
                    }
                    if (!matched) {
                        position++;
                    }
                }
            }
        }

        pageAdapter.setItems(pageList);
        pageAdapter.notifyDataSetChanged();

        if (position < 0 || position >= pageAdapter.getItemCount()) {
            if (position != 0 && pageAdapter.getItemCount() != 0) {
                String msg = "position error : 2 current page : file id = " + epubPage.getFile().getFileId() + " page number = " + epubPage.getPageNumber() + " position = " + position + " adapter count = " + pageList.size();
                Log.e(TAG, msg);

                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
            position = 0;
        }

        if (pageAdapter.getItemCount() > 0) {
            documentPager.scrollToPosition(position);
        }

        // In the simulation style the existing controller takes the new list in place instead of
        // being rebuilt.
        if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal()) {
            pageController.setItems(pageList, position);
            pageController.refresh();
        }

        // The bottom bar gets the zero-based position and the total page count.
        bottomBar.setPageInfo(position, pageList.size());
        bottomBar.refreshProgress();

        updateEmptyCover();
    }

    /**
     * Builds a fresh controller over the given list and marks, starting at index, and hands it to
     * the page view. The pager is hidden and the page view shown. A page style other than slide or
     * cover falls back to simulation mode.
     */
    private void setupPageController(int index, List<Resource<EpubPage>> pageList, int pageStyle) {
        PageController.PageControllerBuilder builder = new PageController.PageControllerBuilder();
        builder.setContext(this);
        builder.setPosition(index);
        builder.setTouchListener(touchCallback);
        builder.setPageView(pageView);
        builder.setViewModel(viewModel);
        builder.setItems(pageList);
        builder.setPageMarks(pageAdapter.getPageMarks());
        builder.setCurrentPageMarks(pageAdapter.getCurrentPageMarks());
        builder.setBookMarks(pageAdapter.getBookMarks());

        pageController = builder.build();
        pageController.setLoadingView(loadingView);
        pageController.setPageFlipListener(this);

        pageView.setPageController(pageController);
        pageView.setViewModel(viewModel);

        documentPager.setVisibility(View.GONE);
        pageView.setVisibility(View.VISIBLE);
        pageView.setDrawingCacheEnabled(false);
        int width = viewModel.getState().getSettings().getWidth();
        int height = viewModel.getState().getSettings().getHeight();

        PageMode pageMode = PageMode.SIMULATION;
        if (pageStyle == PageMode.SIMULATION.ordinal()) {
            pageMode = PageMode.SIMULATION;
        } else if (pageStyle == PageMode.SLIDE.ordinal()) {
            pageMode = PageMode.SLIDE;
        } else if (pageStyle == PageMode.COVER.ordinal()) {
            pageMode = PageMode.COVER;
        }

        pageView.init(width, height, pageMode);
        pageView.refresh();

        // Starts rendering at and around the start position.
        scheduleSimulationScroll();

        pageView.setTouchListener(this);
    }

    /**
     * Shows the header with the add icon for a bookmarked page and hides it otherwise. In the
     * slide style the adapter flags currentPageIndex. After delay the pages are redrawn, and the
     * controller's marks too in the simulation style.
     */
    private void showBookmarkHeader(boolean marked, int delay) {
        if (marked) {
            headerContainer.setVisibility(View.VISIBLE);
            headTipsView.setVisibility(View.GONE);
            markIcon.setVisibility(View.VISIBLE);
            markIcon.setImageResource(R.mipmap.lib_reader_header_bookmark_add_icon);
        } else {
            headerContainer.setVisibility(View.INVISIBLE);
            markIcon.setVisibility(View.INVISIBLE);
        }
        if (viewModel.getState().getSettings().getPageStyle() == PageMode.SLIDE.ordinal()) {
            pageAdapter.setBookmarked(currentPageIndex, marked);
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageAdapter.notifyDataSetChanged();

                if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal() && pageController != null) {
                    pageController.invalidateMarks();
                }
            }
        }, delay);
    }

    private boolean isPageInvalid() {
        // A page is invalid while there is none, while its info is not loaded, or while its load
        // state is -1.
        return currentPage == null || currentPage.getPageInfo() == null || currentPage.getLoadState() == -1;
    }

    /**
     * Like showBookmarkHeader, but it also ends the scrolling state in the adapter and the
     * controller so the pages draw normally again.
     */
    private void updateHeaderVisibility(boolean matched) {
        if (matched) {
            headerContainer.setVisibility(View.VISIBLE);
            headTipsView.setVisibility(View.GONE);
            markIcon.setVisibility(View.VISIBLE);
            markIcon.setImageResource(R.mipmap.lib_reader_header_bookmark_add_icon);
        } else {
            headerContainer.setVisibility(View.INVISIBLE);
            markIcon.setVisibility(View.INVISIBLE);
        }

        pageAdapter.setScrolling(false);
        pageAdapter.notifyDataSetChanged();

        if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal() && pageController != null) {
            pageController.setScrolling(false);
        }
    }

    /**
     * Seeks to a bookmark in one of three ways, depending on how much is known.
     */
    private void seekToBookmark(Bookmark bookmark) {
        if (viewModel.getState().hasPendingSettings()) {
            return;
        }

        if (bookmark.pageNumber > 0) {
            ReaderState state = viewModel.getState();
            // With every page counted, the reader jumps to the adapter index whose file id and
            // page number match; with no match it stays put. The selections are cleared either
            // way.
            if (state.isAllPagesCounted()) {
                for (int i = 0; i < pageAdapter.getItemCount(); i++) {
                    EpubPage page = pageAdapter.getItem(i).getData();
                    if (page != null) {
                        if (page.getFile().getFileId() == bookmark.fileId && page.getPageNumber() == bookmark.pageNumber) {
                            scrollToPage(i, false);
                            break;
                        }
                    }
                }

                selectedCatalog = null;
                selectedBookmark = null;
            } else {
                FileInfo fileInfo = state.getStructure().getFiles().get(bookmark.fileId);

                // Otherwise, if the target file is still a placeholder, its pages are counted
                // first and the bookmark is kept as the selection so the rebuild lands on it. If
                // the file is counted, the list is rebuilt around the bookmark.
                if (fileInfo.getPages().get(0).getType() == EpubPage.PageType.FILE) {
                    selectedBookmark = bookmark;
                    loadFilePageCount(fileInfo);
                } else {
                    if (documentPager.isComputingLayout()) {
                        uiHandler.post(() -> resetSelection());
                    } else {
                        buildPageList();

                        selectedCatalog = null;
                        selectedBookmark = null;
                    }
                }
            }
        } else {
            // A bookmark with no page number first has its number computed through openBookmark,
            // which comes back here once it is known.
            selectedBookmark = bookmark;
            openBookmark(bookmark);
        }
    }

    /**
     * The deferred form of the rebuild in seekToBookmark, run after a layout pass ends.
     */
    private void resetSelection() {
        buildPageList();
        selectedCatalog = null;
        selectedBookmark = null;
    }

    /**
     * Deletes a bookmark softly: it is flagged DELETE in the database, synced when allowed, and
     * the dropdown is emptied before the list reloads.
     */
    private void deleteBookmark(BookMarks bookMarks) {
        bookMarks.setOperation(BookMarks.OPERATION.DELETE.ordinal());
        EpubDbHelper.get(EpubActivity.this).updateBookMarks(bookMarks);
        if (SyncUtil.canSync(viewModel)) {
            CloudMarkSync.get(EpubActivity.this).sync(bookMarks, uiHandler);
        }
        bookmarkDropdown.setBookMarks(null);

        viewModel.loadBookMarks();
    }

    /**
     * A check with a side effect. If either bar is showing, the bars are hidden and true is
     * returned, so canTurnPage turns that gesture into closing the bars instead of turning the
     * page.
     */
    private boolean isOverlayVisible() {
        if (toolbar.getVisibility() == View.GONE && bottomBar.getVisibility() == View.GONE) {
            return false;
        }

        toolbarController.hide();
        return true;
    }

    /**
     * Colours the dropdown and the tip text for the theme; theme 3 uses the night text colour.
     */
    private void updateBookmarkTint(int theme) {
        bookmarkDropdown.setStyle(theme);
        if (theme == 3) {
            headTipsView.setTextColor(getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color_night));
        } else {
            headTipsView.setTextColor(getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color));
        }
    }

    private Rect getLeftTouchArea() {
        int width = viewModel.getState().getSettings().getWidth();
        int height = viewModel.getState().getSettings().getHeight();
        // The left fifth of the page, for example x from 0 to 199 on a 1000 px page, since
        // Rect.contains excludes the right edge.
        Rect rect = new Rect(0, 0, width / 5, height);
        return rect;
    }

    private Rect getRightTouchArea() {
        int width = viewModel.getState().getSettings().getWidth();
        int height = viewModel.getState().getSettings().getHeight();
        // width / 5 is divided first, so a 1082 px page starts the zone at 216 × 4 = 864 rather
        // than 865.
        Rect rect = new Rect(width / 5 * 4, 0, width, height);
        return rect;
    }

    private void scrollBackward(boolean smooth) {
        // In the slide style, the pager steps back from its last visible item; for example, from
        // index 7 it scrolls to 6. This is skipped during a layout pass.
        if (viewModel.getState().getSettings().getPageStyle() == PageMode.SLIDE.ordinal() && !documentPager.isComputingLayout()) {
            RecyclerView.LayoutManager manager = documentPager.getLayoutManager();
            int index = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            if (index != RecyclerView.NO_POSITION) {
                index--;
                scrollToPage(index, smooth);
            }
        }

        // For every nonzero style, slide included, the controller is also turned back if one
        // exists.
        if (viewModel.getState().getSettings().getPageStyle() != 0) {
            if (pageController != null) {
                pageController.turnTo(pageController.getCurrentPosition() - 1);
            }
        }
    }

    private void scrollForward(boolean smooth) {
        // The forward counterpart: from last visible index 7 the slide-style pager moves to 8, and
        // the controller, if any, turns forward.
        if (viewModel.getState().getSettings().getPageStyle() == PageMode.SLIDE.ordinal() && !documentPager.isComputingLayout()) {
            RecyclerView.LayoutManager manager = documentPager.getLayoutManager();
            int index = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            if (index != RecyclerView.NO_POSITION) {
                index++;
                scrollToPage(index, smooth);
            }
        }

        if (viewModel.getState().getSettings().getPageStyle() != 0) {
            if (pageController != null) {
                pageController.turnTo(pageController.getCurrentPosition() + 1);
            }
        }
    }

    /**
     * The pager trim reads layout positions, so during a layout pass it is posted to run
     * afterwards.
     */
    private void recyclePageIfNeeded(EpubPage page) {
        if (!documentPager.isComputingLayout()) {
            recycleScrollPages(page);
        } else {
            uiHandler.post(() -> recycleScrollPagesNow(page));
        }
    }

    private void recycleScrollPagesNow(EpubPage page) {
        recycleScrollPages(page);
    }

    private void recycleSimulationPageIfNeeded(EpubPage page) {
        recycleSimulationPages(page);
    }

    // keeps the bitmaps of the pages around the current one and recycles the rest
    private void recycleSimulationPages(EpubPage page) {
        Bitmap bitmap = page.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            Log.i(TAG, String.format("recycle page : trigger item : %d/%d", page.getFile().getFileId(), page.getPageNumber()));
            long begin = System.currentTimeMillis();
            // The controller has a single current position, so first and last are the same here.
            int first = pageController.getCurrentPosition();
            int last = pageController.getCurrentPosition();

            if (first != RecyclerView.NO_POSITION && first < pageController.getCount() && last != RecyclerView.NO_POSITION && last < pageController.getCount()) {
                EpubPage firstPage = pageController.getItem(first).getData();
                EpubPage lastPage = pageController.getItem(last).getData();
                Log.i(TAG, String.format("recycle page : visible position : %d ~ %d [%d/%d ~ %d/%d]", first, last, firstPage.getFile().getFileId(), firstPage.getPageNumber(), lastPage.getFile().getFileId(), lastPage.getPageNumber()));
            }

            for (int i = 0; i < pageController.getCount(); i++) {
                EpubPage target;
                // The kept window runs from one before the current position to one after it,
                // widened to two after when the position is 0. At position 0, entries 0–2 keep
                // their bitmaps; at position 5, entries 4–6 do.
                if (i >= first - 1 && i <= (last == 0 ? last + 2 : last + 1) && (target = pageController.getItem(i).getData()) != null) {
                    Bitmap b = target.getBitmap();
                    if (b != null && !b.isRecycled()) {
                        Log.i(TAG, String.format("recycle page : not recycle page : position = %d [%d/%d]", i, target.getFile().getFileId(), target.getPageNumber()));
                    }
                } else {
                    EpubPage other = pageController.getItem(i).getData();
                    if (other != null) {
                        Bitmap b = other.getBitmap();
                        other.setBitmap(null);
                        if (b != null && !b.isRecycled()) {
                            b.recycle();
                            Log.i(TAG, String.format("recycle page : recycle page : position = %d [%d/%d]", i, other.getFile().getFileId(), other.getPageNumber()));
                        }
                    }
                }
            }

            long end = System.currentTimeMillis();
            Log.i(TAG, "recycle page time : " + (end - begin));
        }
    }

    // keeps the bitmaps of the visible pages and their neighbours and recycles the rest
    private void recycleScrollPages(EpubPage page) {
        Bitmap bitmap = page.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            Log.i(TAG, String.format("recycle page : trigger item : %d/%d", page.getFile().getFileId(), page.getPageNumber()));
            long begin = System.currentTimeMillis();
            LinearLayoutManager layoutManager = (LinearLayoutManager) documentPager.getLayoutManager();
            // Here the window follows the pager's visible range: one item before the first visible
            // and one after the last, or two after when the last is 0.
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();

            if (first != RecyclerView.NO_POSITION && first < pageAdapter.getItemCount() && last != RecyclerView.NO_POSITION && last < pageAdapter.getItemCount()) {
                EpubPage firstPage = pageAdapter.getItem(first).getData();
                EpubPage lastPage = pageAdapter.getItem(last).getData();
                Log.i(TAG, String.format("recycle page : visible position : %d ~ %d [%d/%d ~ %d/%d]", first, last, firstPage.getFile().getFileId(), firstPage.getPageNumber(), lastPage.getFile().getFileId(), lastPage.getPageNumber()));
            }

            for (int i = 0; i < pageAdapter.getItemCount(); i++) {
                EpubPage target;
                // Every entry outside the window has its bitmap detached and recycled. Entries
                // inside keep theirs.
                if (i >= first - 1 && i <= (last == 0 ? last + 2 : last + 1) && (target = pageAdapter.getItem(i).getData()) != null) {
                    Bitmap b = target.getBitmap();
                    if (b != null && !b.isRecycled()) {
                        Log.i(TAG, String.format("recycle page : not recycle page : position = %d [%d/%d]", i, target.getFile().getFileId(), target.getPageNumber()));
                    }
                } else {
                    EpubPage other = pageAdapter.getItem(i).getData();
                    if (other != null) {
                        Bitmap b = other.getBitmap();
                        other.setBitmap(null);
                        if (b != null && !b.isRecycled()) {
                            b.recycle();
                            Log.i(TAG, String.format("recycle page : recycle page : position = %d [%d/%d]", i, other.getFile().getFileId(), other.getPageNumber()));
                        }
                    }
                }
            }

            long end = System.currentTimeMillis();
            Log.i(TAG, "recycle page time : " + (end - begin));
        }
    }

    /**
     * The controller's page-turn callback. It hides the toolbars, updates the bottom bar (page
     * info only once all pages are counted) and takes the new page as current. For a page with a
     * numbered bookmark it records that bookmark and loads its marks at once.
     */
    @Override
    public void onPageChanged(int index) {
        toolbarController.hide();

        if (viewModel.getState().isAllPagesCounted()) {
            bottomBar.setPagePosition(index);
            bottomBar.setPageInfo(index, pageController.getCount());
        }

        bottomBar.refreshProgress();

        currentPage = pageController.getItem(index).getData();

        if (currentPage != null) {
            PageInfo info = currentPage.getPageInfo();
            if (info != null && info.bookmark != null && info.bookmark.pageNumber > 0) {
                viewModel.setCurrentBookmark(currentPage.getPageInfo().bookmark);

                firstLoad = false;
                viewModel.loadCurrentPageMarks();
            }
        }
    }

    @Override
    public boolean canTurnPage() {
        // A page turn is refused while the bars are showing, and that refusal also hides them.
        return !isOverlayVisible();
    }

    @Override
    public void onPageDragStart() {
        // Dismisses the bars when a page drag starts.
        toolbarController.dismiss();
    }

    /**
     * Runs before a backward turn. It refreshes currentPage, drops selections and resets the
     * header. The controller's marks are redrawn only when it reports that the previous page needs
     * it.
     */
    @Override
    public void onPrePage() {
        Log.i(TAG, "prePage");

        updateCurrentPage();

        selectedCatalog = null;
        selectedBookmark = null;
        bookmarkDropdown.reset();
        markIcon.setVisibility(View.INVISIBLE);

        if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal() && pageController != null && pageController.needsPrevRefresh()) {
            pageController.invalidateMarks();
        }
    }

    /**
     * The forward counterpart of onPrePage.
     */
    @Override
    public void onNextPage() {
        Log.i(TAG, "nextPage");

        updateCurrentPage();

        selectedCatalog = null;
        selectedBookmark = null;
        bookmarkDropdown.reset();
        markIcon.setVisibility(View.INVISIBLE);

        if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal() && pageController != null && pageController.needsNextRefresh()) {
            pageController.invalidateMarks();
        }
    }

    @Override
    public void onPageCancel() {
        Log.i(TAG, "pageCancel");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait pages horizontally and landscape vertically. documentPager is null until
        // initViews runs, so the orientation is left alone before that.
        LinearLayoutManager layoutManager = null;
        if (documentPager != null) {
            layoutManager = (LinearLayoutManager) documentPager.getLayoutManager();
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (layoutManager != null) {
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (layoutManager != null) {
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Once a document is open, a new intent restarts the activity with a clone of that intent.
        // Before that, the new intent is ignored.
        if (viewModel != null && viewModel.getState().isDocumentOpened()) {
            finish();
            startActivity((Intent) intent.clone());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateStatusBar(false);
    }

    @Override
    public void onBackPressed() {
        // While the document is still opening, finishing is postponed by one second instead of
        // happening at once. Each press posts another delayed finish, and finishDelayed skips it
        // if the activity is already finishing.
        if(viewModel == null || viewModel.getState().isDocumentOpened()){
            setResult(RESULT_CANCELED);
            finish();
        }else {
            uiHandler.postDelayed(this::finishDelayed, 1000);
        }
    }

    private void finishDelayed() {
        if (!isFinishing()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Drops all queued uiHandler work and the settings listeners, and closes the native document
     * before finishing, so posted callbacks do not run against a closing activity.
     */
    @Override
    public void finish() {
        Log.i(TAG, "finish");
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        settingsListeners.clear();
        closeDocument2();
        super.finish();
    }

    /**
     * Handles results from other screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 0 brings back a new note. The mark gets the note id, the note is
            // opened, and the mark is stored as a fresh DEFAULT entry, reloaded and synced when
            // allowed.
            if (requestCode == 0) {
                if (data != null) {
                    String cid = data.getStringExtra("noteId");
                    PageMark pageMark = data.getParcelableExtra("pageMark");
                    CBook book = data.getParcelableExtra("cBook");
                    if (pageMark != null) {
                        pageMark.setNoteCid(cid);
                        CReader.get().openNote(EpubActivity.this, book, pageMark, 2);
                        pageMark.setCreateTime(System.currentTimeMillis());
                        pageMark.setOperation(PageMark.OPERATION.DEFAULT.ordinal());
                        EpubDbHelper.get(EpubActivity.this).insertPageMark(pageMark);
                        viewModel.loadPageMarks();

                        if (SyncUtil.canSync(viewModel)) {
                            CloudBookmarkSync.get(EpubActivity.this).sync(pageMark, uiHandler);
                        }
                    }
                }
            } else if (requestCode == 2 || requestCode == 3) {
                viewModel.loadPageMarks();
            }  else if (requestCode == FONT_REQUEST_CODE) {
                // The font result sets the Chinese font and passes null for the English one, then
                // refreshes the bottom bar.
                String zhFontId = data.getStringExtra("fontId");
                updateFont(zhFontId, null);
                bottomBar.refreshSettings();
            }
        }
    }

    /**
     * Turns pager scrolling off for the length of a mark gesture and back on at its end; the
     * drawer is closed when the gesture starts.
     */
    private com.elnoren.reader.epub.mark.MarkCallback markCallback = new com.elnoren.reader.epub.mark.MarkCallback() {
        @Override
        public void onMarkStart() {
            PagerLayoutManager layoutManager = (PagerLayoutManager)documentPager.getLayoutManager();
            layoutManager.setScrollEnabled(false);
            closeDrawer();
        }

        @Override
        public void onMarkEnd() {
            PagerLayoutManager layoutManager = (PagerLayoutManager)documentPager.getLayoutManager();
            layoutManager.setScrollEnabled(true);
        }
    };

    /**
     * Repackages each document event as a Message so it is handled by messageHandler. That handler
     * was created in initViews on the main thread and so uses its looper. Events that arrive
     * before initViews are dropped.
     */
    private DocumentEventListener documentEventListener = new DocumentEventListener() {
        @Override
        public void onEvent(int what, String obj) {
            if (messageHandler != null) {
                Message message = Message.obtain();
                message.what = what;
                message.obj = obj;
                messageHandler.sendMessage(message);
            }
        }
    };

    /**
     * Holds the activity weakly. Events are discarded once it is collected or finishing.
     */
    private static class MessageHandler extends Handler {

        WeakReference<EpubActivity> activityRef;

        MessageHandler(EpubActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message m) {
            EpubActivity activity = this.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.handleDocumentEvent(new DocumentEvent(m.what, (String) m.obj));
        }
    }

    /**
     * Receives cloud sync replies for both mark types. arg1 of 0 stores the record with the MODIFY
     * flag; arg1 of 3 reloads the matching list; other values are ignored.
     */
    private static class MarkSyncHandler extends Handler {
        private WeakReference<EpubActivity> activityRef;

        MarkSyncHandler(EpubActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            EpubActivity activity = activityRef.get();
            if (activity != null) {
                if (message.obj instanceof PageMark) {
                    if (message.arg1 == 0) {
                        PageMark pageMark = (PageMark) message.obj;
                        pageMark.setOperation(PageMark.OPERATION.MODIFY.ordinal());
                        EpubDbHelper.get(activity).updatePageMark(pageMark);
                    } else if (message.arg1 == 3) {
                        activity.viewModel.loadPageMarks();
                    }
                } else if (message.obj instanceof BookMarks) {
                    if (message.arg1 == 0) {
                        BookMarks bookMarks = (BookMarks) message.obj;
                        bookMarks.setOperation(BookMarks.OPERATION.MODIFY.ordinal());
                        EpubDbHelper.get(activity).updateBookMarks(bookMarks);
                    } else if (message.arg1 == 3) {
                        activity.viewModel.loadBookMarks();
                    }
                }
            }
        }
    }

    /**
     * Acts on document events by type. Type 0 resets progress and the counting flags. Type 3 sets
     * progress to 100 and loads the chapter structure, or parks that load until the open finishes.
     * Type 5 carries a progress value as text. Type 4 only replaces the stored event.
     */
    private void handleDocumentEvent(DocumentEvent event) {
        ReaderState state = viewModel.getState();
        if (event.getType() == 0) {
            Log.i(TAG, event.toString());
            state.setDocumentEvent(event);
            state.setAllPagesCounted(false);
            state.setStructureLoaded(false);

            bottomBar.setPageInfo(0, 0);

            refreshProgress();
        } else if (event.getType() == 3) {
            Log.i(TAG, event.toString());

            event.setProgress(100f);
            state.setDocumentEvent(event);

            refreshProgress();
            if (state.isDocumentOpened()) {
                // With settings staged, the structure load is skipped here; applyPendingSettings
                // reloads the structure once the event is completed.
                if (!state.hasPendingSettings()) {
                    loadChapters();
                }
            } else {
                state.setStructureLoadPending(true);
            }
        } else if (event.getType() == 5) {
            try {
                // Progress is parsed from the event text and clamped to 0–100; for example,
                // "104.5" becomes 100. Text that is not a number is logged and ignored.
                float progress = Float.parseFloat(event.getData());
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > 100) {
                    progress = 100;
                }
                state.getDocumentEvent().setProgress(progress);

                long now = System.currentTimeMillis();
                // Redraws at most once per 200 ms. Events at 0, 150 and 250 ms, for example,
                // refresh at 0 and 250.
                if (now - lastRefreshTime > 200) {
                    lastRefreshTime = now;
                    refreshProgress();
                }

            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else if (event.getType() == 4) {
            state.setDocumentEvent(event);
        }
    }

    private void refreshProgress() {
        if (documentPager.isComputingLayout()) {
            uiHandler.post(this::refreshPageItems);
        } else {
            refreshPageItems();
        }
    }

    /**
     * In the slide style, redraws the visible pages plus one on each side, clamped to the adapter.
     * For example, visible item 4 in a 10-item list redraws items 3–5, a count of 3. The
     * simulation style refreshes the controller instead.
     */
    private void refreshPageItems() {
        bottomBar.refreshProgress();

        if (viewModel.getState().getSettings().getPageStyle() == PageMode.SLIDE.ordinal()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) documentPager.getLayoutManager();
            int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();

            if (firstVisibleIndex != RecyclerView.NO_POSITION) {
                int start = firstVisibleIndex - 1;
                if (start < 0) {
                    start = 0;
                }

                int end = lastVisibleIndex + 1;
                if (end >= pageAdapter.getItemCount()) {
                    end = pageAdapter.getItemCount() - 1;
                }

                pageAdapter.notifyItemRangeChanged(start, end - start + 1);
            }
        }

        if (viewModel.getState().getSettings().getPageStyle() == PageMode.SIMULATION.ordinal() && pageController != null) {
            pageController.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity's listener from the shared EpubDocument so its events stop
        // arriving here.
        EpubDocument.get().setOnEventListener(null);
        super.onDestroy();
    }
}

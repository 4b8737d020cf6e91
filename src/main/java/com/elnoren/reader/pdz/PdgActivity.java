/*
 * Drives a book reader screen that, once storage permission is granted, opens a book named by the
 * launching intent and shows its pages in a recycler. The recycler scrolls vertically or pages
 * horizontally depending on the device orientation. Pages load lazily: the adapter asks for a page
 * through a listener, the activity starts a LiveData load, and each finished load refreshes its
 * row and then starts the next unloaded page around the cursor. The current page index lives on
 * the book through the view model and is read back by the bookmark, note, progress and jump logic.
 * Toolbars, a side drawer with catalog, notes and bookmarks, a note panel and brightness and page
 * dialogs all route their actions into these same jump and refresh helpers, and reading progress
 * is saved on every pause.
 */
package com.elnoren.reader.pdz;

import android.Manifest;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.R;
import com.elnoren.reader.pdz.core.engine.BookEngine;
import com.elnoren.reader.pdz.core.engine.MuPdfEngine;
import com.elnoren.reader.pdz.core.loader.BookLoader;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookMark;
import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.Catalog;
import com.elnoren.reader.pdz.bean.PageWrapper;
import com.elnoren.reader.pdz.bean.ReadingConfig;
import com.elnoren.reader.pdz.bean.RotationObserver;
import com.elnoren.reader.pdz.helper.BrightnessUtil;
import com.elnoren.reader.pdz.helper.PageToolbarController;
import com.elnoren.reader.pdz.helper.ReaderLog;
import com.elnoren.reader.pdz.helper.ToastHelper;
import com.elnoren.reader.pdz.document.BookMeta;
import com.elnoren.reader.pdz.note.NoteConfig;
import com.elnoren.reader.pdz.note.model.NoteData;
import com.elnoren.reader.pdz.note.widget.NotePanelView;
import com.elnoren.reader.pdz.viewmodel.BookCatalogViewModel;
import com.elnoren.reader.pdz.viewmodel.BookMarkViewModel;
import com.elnoren.reader.pdz.viewmodel.BookNoteViewModel;
import com.elnoren.reader.pdz.viewmodel.BookViewModel;
import com.elnoren.reader.pdz.widget.BookBottomToolbarLayout;
import com.elnoren.reader.pdz.widget.BookMenuView;
import com.elnoren.reader.pdz.widget.BookTopToolbarLayout;
import com.elnoren.reader.pdz.widget.BrightnessDialog;
import com.elnoren.reader.pdz.widget.PageInputDialog;
import com.elnoren.reader.pdz.widget.PageRecyclerView;
import com.elnoren.reader.pdz.widget.PageSelectorDialog;
import com.elnoren.reader.util.FileUtil;
import com.elnoren.reader.util.ScreenUtil;
import com.elnoren.reader.util.ToastUtil;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Reader screen that also acts as the orientation callback, so onOrientationChanged swaps the page
 * layout between vertical scrolling and horizontal paging.
 */
public class PdgActivity extends AppCompatActivity implements OrientationListener.OrientationCallback {

    /**
     * Log tag used when a page load starts.
     */
    public static final String TAG = "PDZBookReaderTag";

    private DrawerLayout drawerLayout;
    private BookMenuView menuView;
    private BookTopToolbarLayout topToolbar;
    private BookBottomToolbarLayout bottomToolbar;
    private NotePanelView notePanel;

    /**
     * Wraps the top and bottom bars so that toggle, hide and dismiss act on both together.
     */
    private PageToolbarController pageToolbarController;

    private PageRecyclerView pageRecyclerView;
    /**
     * Reread from the recycler after every setPageLayoutManager call, so it always refers to the
     * manager the recycler currently holds; code should read this field rather than keep its own
     * copy.
     */
    private LinearLayoutManager layoutManager;
    private PageAdapter pageAdapter;

    private BookViewModel bookViewModel;
    private BookCatalogViewModel catalogViewModel;
    private BookNoteViewModel noteViewModel;
    private BookMarkViewModel markViewModel;
    private RxPermissions rxPermissions;
    private OrientationListener orientationListener;
    /**
     * Bound to the main looper, so the delayed scale work posted from the page listener runs on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds a LinearLayoutManager orientation constant and starts vertical; it is mirrored into
     * the menu, the adapter and the recycler's layout manager.
     */
    private int orientation = LinearLayoutManager.VERTICAL;

    /**
     * Keeps the current page index in step with scrolling: in vertical mode the index is taken
     * only when scrolling stops, while in horizontal mode onScrolled updates it continuously and
     * the idle state only refreshes the bookmark marker and notes.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (orientation == LinearLayoutManager.VERTICAL) {
                    // The last visible row counts as the current page; for example, with pages 3
                    // and 4 both partly on screen, page 4 becomes current. A value of NO_POSITION
                    // (-1) means nothing is laid out, so it is skipped.
                    int pos = layoutManager.findLastVisibleItemPosition();
                    if (pos >= 0) {
                        bookViewModel.setCurrentIndex(pos);
                        updateMarkState(pos);
                        loadNotesIfNeeded(pos);
                    }
                } else {
                    // In horizontal mode onScrolled has already stored the index, so
                    // getCurrentPageIndex reads it back from the book.
                    updateMarkState(getCurrentPageIndex());
                    loadNotesIfNeeded(getCurrentPageIndex());
                }

            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Starting a drag hides the toolbar overlay.
                dismissToolbarOverlay();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Horizontal paging updates the index on every scroll step, so taps and loads see
                // the page being swiped to before it settles.
                int pos = layoutManager.findLastVisibleItemPosition();
                if (pos >= 0) {
                    bookViewModel.setCurrentIndex(pos);
                }
            }
        }
    };

    /**
     * Callbacks from the page adapter for page and note loads, zoom changes, taps and note edits.
     */
    private PageListener pageListener = new PageListener() {
        // Starts at 0 and filters repeated scale callbacks, so only the first report of a new
        // value schedules work.
        private float lastScale = 0f;

        @Override
        public void onPageNeedLoad(final PageWrapper<BookPageInfo> pageInfo, final int position) {
            loadPage(pageInfo, position);
        }

        @Override
        public void onPageNeedNotes(PageWrapper<BookPageInfo> pageInfo, int position) {
            loadNotesForPage(pageInfo, position);
        }

        @Override
        public void onPageVisible(PageWrapper<BookPageInfo> pageInfo, int position) {
            // A page that becomes visible takes the shared current scale, so every page shows at
            // the same zoom.
            bookViewModel.setPageScale(position, ReadingConfig.getInstance().getCurrentScale());
        }

        @Override
        public void onPageScaleChanged(final int index, final float scale) {
            if (lastScale == scale) {
                return;
            }
            lastScale = scale;
            // Debounces zooming: 300 ms later the work runs only if this scale is still the shared
            // current scale. For example, if 1.2 and then 1.5 arrive within that window, the
            // runnable for 1.2 sees 1.5 and returns, and only the 1.5 one applies.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scale != ReadingConfig.getInstance().getCurrentScale()) {
                        return;
                    }
                    // Asks the view model to prefetch the pages on either side of the scaled one,
                    // then applies the scale to that page itself.
                    bookViewModel.prefetchPage(index - 1);
                    bookViewModel.prefetchPage(index + 1);
                    applyPageScale(index, scale);
                }
            }, 300);
        }

        @Override
        public void onPageTouch(MotionEvent event, int currentIndex) {
            // Edge tap zones work only in vertical mode; in horizontal mode every tap toggles the
            // toolbars.
            if (orientation == LinearLayoutManager.VERTICAL) {
                // A tap in the left fifth of the screen goes back a page and one in the right
                // fifth goes forward, each hiding the toolbar overlay first; taps in the middle
                // toggle the toolbars.
                if (leftZone().contains((int) event.getX(), (int) event.getY())) {
                    dismissToolbarOverlay();
                    scrollToPrevPage();
                    return;
                }
                if (rightZone().contains((int) event.getX(), (int) event.getY())) {
                    dismissToolbarOverlay();
                    scrollToNextPage();
                    return;
                }
            }

            pageToolbarController.toggle();
        }

        @Override
        public void onBlankTap() {
            dismissToolbarOverlay();
        }

        @Override
        public Rect leftZone() {
            // Spans x from 0 to width/5 at full height; for example, a width of 1080 gives 0 to
            // 216.
            return new Rect(0, 0, ReadingConfig.getInstance().getScreenWidth() / 5, ReadingConfig.getInstance().getScreenHeight());
        }

        @Override
        public Rect rightZone() {
            // Integer division runs before the multiply: a width of 1080 gives 216 * 4 = 864, so
            // the zone spans 864 to 1080, and a width of 1082 also starts at 864.
            return new Rect(ReadingConfig.getInstance().getScreenWidth() / 5 * 4, 0, ReadingConfig.getInstance().getScreenWidth(), ReadingConfig.getInstance().getScreenHeight());
        }

        @Override
        public void onNoteAdd(NoteData noteData) {
            // The note is saved through the view model, and only a true result refreshes the
            // drawer's note list.
            noteViewModel.addNote(bookViewModel.getBook(), noteData).observe(PdgActivity.this, new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean success) {
                    if (success == null || !success) {
                        return;
                    }
                    menuView.setNotes(noteViewModel.getNotes());
                }
            });
        }

        @Override
        public void onNoteUpdate(NoteData noteData) {
            // Same flow as adding: the drawer list is refreshed only on a true result.
            noteViewModel.updateNote(bookViewModel.getBook(), noteData).observe(PdgActivity.this, new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean success) {
                    if (success == null || !success) {
                        return;
                    }
                    menuView.setNotes(noteViewModel.getNotes());
                }
            });
        }

        @Override
        public void onNoteRemove(NoteData noteData) {
            // Removal is not observed, so the drawer list is not refreshed here.
            noteViewModel.removeNote(bookViewModel.getBook(), noteData);
        }
    };

    /**
     * A note type of -1 ends editing: the panel closes, the config leaves edit mode, the current
     * row is refreshed with a "cancel_note_edit" payload and the toolbars are hidden. Any other
     * type turns editing on with that type and the same pen colour and width that startNoteEdit
     * uses.
     */
    private NotePanelView.OnNotePanelClickListener notePanelListener = new NotePanelView.OnNotePanelClickListener() {
        @Override
        public void onNoteEditAction(int noteType) {
            NoteConfig config = bookViewModel.getNoteConfig();
            if (noteType == -1) {
                notePanel.dismiss();
                config.setEditing(false);
                pageAdapter.notifyItemChanged(bookViewModel.getBook().getCurrentPosition(), "cancel_note_edit");
                hideToolbars();
            } else {
                config.setEditing(true);
                config.noteType = noteType;
                config.penColor = 0x800000FF;
                config.penWidth = 5;
            }
        }
    };

    private BookTopToolbarLayout.TopToolbarListener topBarListener = new BookTopToolbarLayout.TopToolbarListener() {
        @Override
        public void onBackClick() {
            // Goes through onBackPressed so the back button and the system back key set the result
            // in the same way.
            onBackPressed();
        }

        @Override
        public void onBookmarkClick() {
            toggleBookmark();
        }
    };

    private BookBottomToolbarLayout.BottomToolbarListener bottomBarListener = new BookBottomToolbarLayout.BottomToolbarListener() {

        @Override
        public void onMenuClick() {
            openMenu();
        }

        @Override
        public void onNoteClick() {
            startNoteEdit();
        }

        @Override
        public void onBrightnessClick() {
            showBrightnessDialog();
        }

        @Override
        public void onPageSelectClick() {
            showPageSelector();
        }
    };

    /**
     * Drawer actions: catalog, note and bookmark entries jump to their page, and deletions update
     * both the stored data and the on-screen state.
     */
    private BookMenuView.MenuItemListener menuListener = new BookMenuView.MenuItemListener() {

        // Builds a page descriptor that carries only the type and number, jumps to it and closes
        // the drawer.
        private void jumpTo(int pageType, int pageNo) {
            BookPageInfo bookPageInfo = new BookPageInfo();
            bookPageInfo.setPageType(pageType);
            bookPageInfo.setPageNo(pageNo);
            jumpToPage(bookPageInfo);
            drawerLayout.closeDrawer(menuView);
        }

        @Override
        public void onCatalogClick(RotationObserver item) {
            jumpTo(item.getPageType(), item.getPageNo());
        }

        @Override
        public void onNoteClick(BookNote item) {
            jumpTo(item.getPageType(), item.getPageNo());
        }

        @Override
        public void onNoteDelete(final BookNote note) {
            // Deletion yields the number of notes left; a null or negative count is ignored.
            LiveData<Integer> countData = noteViewModel.deleteNote(bookViewModel.getBook(), note);
            countData.observe(PdgActivity.this, new Observer<Integer>() {
                @Override
                public void onChanged(@Nullable Integer noteCount) {
                    if (noteCount == null || noteCount < 0) {
                        return;
                    }
                    menuView.setNoteCount(noteCount);
                    // 尝试更新当前页
                    int currentIndex = getCurrentPageIndex();
                    // Notes are loaded only for the current page and its immediate neighbours (see
                    // loadNotesIfNeeded), so only rows in that window are cleared and refreshed;
                    // for example, with current page 10, a note on page 9, 10 or 11 triggers a
                    // refresh.
                    int index = bookViewModel.findPageIndex(note.getPageType(), note.getPageNo());
                    if (index < currentIndex - 1 || index > currentIndex + 1) {
                        return;
                    }
                    bookViewModel.getPages().get(index).getData().clearPageNote();
                    pageAdapter.notifyItemChanged(index, "delete_notes");
                }
            });
        }

        @Override
        public void onBookmarkClick(BookMark item) {
            jumpTo(item.getPageType(), item.getPageNo());
        }

        @Override
        public void onBookmarkDelete(BookMark item) {
            // The deleted mark is compared with the last visible page, and if it belongs to that
            // page, the top bar's bookmark marker is turned off.
            int cursor = layoutManager.findLastVisibleItemPosition();
            BookPageInfo pageInfo = bookViewModel.getPages().get(cursor).getData();
            int index = markViewModel.indexOfMark(item);
            markViewModel.removeMark(index);
            if (pageInfo.getPageType() == item.getPageType() && pageInfo.getPageNo() == item.getPageNo()) {
                topToolbar.setMarking(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_reader_pdz_activity_pdg_reader);

        this.rxPermissions = new RxPermissions(this);
        // All setup happens only after permission is granted, and a denial closes the screen.
        // Until then the fields stay null, which is why onPause checks bookViewModel.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean permission) throws Exception {
                        if (permission) {
                            initComponents();
                        } else {
                            finish();
                            return;
                        }
                    }
                });
    }

    /**
     * Order matters: the view models and book must exist before initViews reads their note config
     * and page list, listeners are bound once the views exist, and observers start last so their
     * results reach views that are ready.
     */
    private void initComponents() {
        loadBookFromIntent();
        initViews();
        initOrientation();
        bindListeners();
        startObservers();
    }

    /**
     *  开始加载数据，填充书籍
     */
    private void loadBookFromIntent() {
        // ViewModelProviders scopes these to the activity, so they survive configuration changes.
        bookViewModel = ViewModelProviders.of(this).get(BookViewModel.class);
        catalogViewModel = ViewModelProviders.of(this).get(BookCatalogViewModel.class);
        noteViewModel = ViewModelProviders.of(this).get(BookNoteViewModel.class);
        markViewModel = ViewModelProviders.of(this).get(BookMarkViewModel.class);

        File singleBookDir = ReaderEnv.getDefaultFolder();
        Intent intent = getIntent();
        String homeFolder = intent.getStringExtra("homeFolder");
        // A non-empty homeFolder extra replaces the default folder.
        singleBookDir = !TextUtils.isEmpty(homeFolder) ? new File(homeFolder) : singleBookDir;
        bookViewModel.open(singleBookDir);

        // 业务参数
        Book book = bookViewModel.getBook();
        // The empty-string concatenation turns the id into a String.
        book.setUniqueId("" + ReaderEnv.getUniqueId());
        book.extraUserName = intent.getStringExtra("extra_user_name");
        // The page_type and page_no extras default to 0 when absent.
        book.extraPageType = intent.getIntExtra("page_type", 0);
        book.extraPageNo = intent.getIntExtra("page_no", 0);
        book.extraCloudSvr = intent.getStringExtra("extra_cloud_svr");
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            book.extraFromType = bundle.getInt("fromType");
        }
        // 根据 Intent 加载书籍
        book.intentAction = intent.getAction();
        // The book comes from one of two sources: a data URI, resolved to a file path and checked
        // by extension, or otherwise a "cBook" parcelable that supplies the ssid and path.
        Uri uri = intent.getData();
        if (uri != null) {
            String bookPath = FileUtil.getPathFromUri(this, uri);
            book.bookPath = bookPath;
            if (!TextUtils.isEmpty(bookPath)) {
                // The extension is taken with its dot, so "/sdcard/a.pdz" yields ".pdz"; a path
                // without a dot skips the format check.
                int index = bookPath.lastIndexOf(".");
                if (index >= 0) {
                    BookFormat format = BookFormat.get(bookPath.substring(index));
                    // Only PDZ, PDG and PDF formats are accepted; anything else shows a toast and
                    // closes the screen.
                    if (format == null || !(format.isPdz() || format.isPdg() || format.isPdf())) {
                        ToastUtil.show(this, R.string.lib_reader_not_support_book_format);
                        finish();
                        return;
                    }
                }
            }
        } else {
            CBook cBook = intent.getParcelableExtra("cBook");
            book.ssId = cBook.getSsid();
            book.bookPath = cBook.getPath();
        }

        // A missing path ends the screen with a toast.
        if (TextUtils.isEmpty(book.bookPath)) {
            ToastUtil.show(this, R.string.lib_reader_file_not_exists);
            finish();
            return;
        }

        // The notch height is recorded in the shared ReadingConfig only when the device reports a
        // notch.
        if (ScreenUtil.isNotchSupported() && ScreenUtil.hasNotch(this, true)) {
            ReadingConfig.getInstance().setNotchHeight(ScreenUtil.getNotchHeight(this));
        }
    }

    /**
     * 初始化角度监听
     */
    private void initOrientation() {
        // The orientation listener is enabled only when the device can detect orientation. The
        // stored brightness is also applied here at startup.
        orientationListener = new OrientationListener(this);
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
        applyBrightness(bookViewModel.getBrightnessSettings().getBrightness());
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.pdg_container);
        // Locked closed, the drawer cannot be opened by swiping; openMenu opens it from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        menuView = findViewById(R.id.pdg_menu);
        menuView.setOrientation(orientation);
        topToolbar = findViewById(R.id.pdg_top_bar);
        bottomToolbar = findViewById(R.id.pdg_bottom_bar);
        pageToolbarController = new PageToolbarController(this, topToolbar, bottomToolbar);

        notePanel = findViewById(R.id.pdg_note_panel);
        pageRecyclerView = findViewById(R.id.rvBookView);
        pageRecyclerView.setConfig(bookViewModel.getNoteConfig());
        pageRecyclerView.setHasFixedSize(true);
        pageRecyclerView.setItemViewCacheSize(1);
        pageRecyclerView.prepare();
        // The layout manager is built from the current orientation, so layoutManager is read only
        // after this call.
        pageRecyclerView.setPageLayoutManager(orientation);
        layoutManager = (LinearLayoutManager) pageRecyclerView.getLayoutManager();

        // The adapter receives the view model's page list; loadPage later replaces entries in that
        // list by position.
        pageAdapter = new PageAdapter(this, bookViewModel.getPages());
        pageAdapter.setOrientation(orientation);
        pageRecyclerView.setAdapter(pageAdapter);
    }

    private void bindListeners() {
        // 角度检测
        orientationListener.setOrientationCallback(this);
        // 顶部标签栏监听
        topToolbar.setOnPdgTopbarClickListener(topBarListener);
        // 底部标签栏监听
        bottomToolbar.setOnPdgBottombarClickListener(bottomBarListener);
        // 批注面板
        notePanel.setOnNotePanelClickListener(notePanelListener);
        // 目录、批注、书签监听
        menuView.setOnMenuItemClickListener(menuListener);
        // 翻页监听
        pageRecyclerView.addOnScrollListener(scrollListener);
        // 书页操作监听
        pageAdapter.setPageListener(pageListener);
    }

    private void startObservers() {
        observeBookState();
    }

    /**
     * Handles three book states. When ready, it restores the saved position, scrolls there and
     * starts the catalog, note and mark loads. When a loader is needed, the wrapper carries the
     * loader that fills the book. On error, it logs, shows a toast and closes.
     */
    private void observeBookState() {
        bookViewModel.getBookState().observe(this, new Observer<PageWrapper>() {
            @Override
            public void onChanged(@Nullable PageWrapper pageWrapper) {
                handleResult(pageWrapper);
            }

            public void handleResult(@Nullable PageWrapper wrapper) {
                // 已加载完毕
                if (wrapper.isReady()) {
                    // The saved mark's page is looked up in the page list, and a negative result
                    // falls back to the view model's default page; for example, a mark for a page
                    // the book no longer has opens at the default index.
                    BookMark bookMark = markViewModel.loadMarkOfBook(bookViewModel.getBook());
                    int pos = bookViewModel.findPageIndex(bookMark.getPageType(), bookMark.getPageNo());
                    if (pos < 0) {
                        pos = bookViewModel.getDefaultPageIndex();
                    }
                    bookViewModel.setCurrentIndex(pos);
                    pageRecyclerView.scrollToPosition(pos);
                    pageAdapter.notifyDataSetChanged();
                    updateTitle();
                    updateReadTip();
                    // Catalog, notes and marks are loaded only after the book is ready, because
                    // they read its pages and engine.
                    observeCatalog();
                    observeNotes();
                    observeMarks();
                } else if (wrapper.needsLoader()) {
                    BookLoader loader = (BookLoader) wrapper.getData();
                    // 加载书籍
                    loader.load(PdgActivity.this, bookViewModel.getBook());
                } else if (wrapper.isError()) {
                    ReaderLog.error(wrapper.getErrorMessage());
                    // 加载失败-Toast提示
                    ToastHelper.show(PdgActivity.this, "打开失败!");
                    finish();
                }
            }
        });
    }

    /**
     * The MuPDF core is passed only when the engine is a MuPdfEngine; other engines pass null to
     * the catalog load.
     */
    private void observeCatalog() {
        MuPDFCore core = null;
        BookEngine engine = bookViewModel.getEngine();
        if (engine instanceof MuPdfEngine) {
            core = ((MuPdfEngine) engine).getCore();
        }
        catalogViewModel.loadCatalog(bookViewModel.getBook(), core).observe(this, new Observer<PageWrapper>() {
            @Override
            public void onChanged(@Nullable PageWrapper wrapper) {
                handleResult(wrapper);
            }

            public void handleResult(@Nullable PageWrapper wrapper) {
                if (wrapper.isReady()) {
                    menuView.setCatalog((Catalog) wrapper.getData());
                }
            }
        });
    }

    private void observeNotes() {
        // Every page shares the one NoteConfig, so the editing state set from the panel is seen on
        // all pages.
        for (PageWrapper<BookPageInfo> wrapper : bookViewModel.getPages()) {
            wrapper.getData().noteConfig = bookViewModel.getNoteConfig();
        }

        noteViewModel.loadNotes(bookViewModel.getBook()).observe(this, new Observer<PageWrapper<List<BookNote>>>() {
            @Override
            public void onChanged(@Nullable PageWrapper<List<BookNote>> listPageWrapper) {
                handleResult(listPageWrapper);
            }

            public void handleResult(@Nullable PageWrapper<List<BookNote>> wrapper) {
                // The drawer takes the view model's notes on every change, whatever the wrapper
                // holds.
                menuView.setNotes(noteViewModel.getNotes());
            }
        });
    }

    private void observeMarks() {
        markViewModel.loadMarks(bookViewModel.getBook()).observe(this, new Observer<List<BookMark>>() {
            @Override
            public void onChanged(@Nullable List<BookMark> marks) {
                handleMarks(marks);
            }

            public void handleMarks(@Nullable List<BookMark> marks) {
                menuView.setBookmarks(marks);
                // Once marks arrive, the marker is recomputed for the last visible page.
                int cursor = layoutManager.findLastVisibleItemPosition();
                updateMarkState(cursor);
            }
        });
    }

    /**
     * 获取当前显示的页面index
     */
    private int getCurrentPageIndex() {
        // The book's stored position wins, and the last visible row is used only while that
        // position is negative, for example before any index has been set.
        int cursor = bookViewModel.getBook().getCurrentPosition();
        return cursor < 0 ? layoutManager.findLastVisibleItemPosition() : cursor;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The view model is null when components were never set up, for example while the
        // permission prompt is open or after a denial.
        if (bookViewModel == null) {
            return;
        }
        saveReadingProgress();
        // Progress is saved before the view model pauses.
        bookViewModel.pause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if components were never initialized.
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    private void hideToolbars() {
        pageToolbarController.hide();
        // Unlike dismissToolbarOverlay, hiding the toolbars also refreshes the reading tip.
        updateReadTip();
    }

    private void dismissToolbarOverlay() {
        pageToolbarController.dismiss();
    }

    /**
     * 翻到上一页
     */
    private void scrollToPrevPage() {
        int cursor = getCurrentPageIndex();
        // A previous page exists only from index 1 on, so index 0 does nothing; the scroll is
        // animated.
        if (cursor <= 0 || cursor >= bookViewModel.getPages().size()) {
            return;
        }
        pageRecyclerView.smoothScrollToPosition(cursor - 1);
    }

    /**
     * 翻到下一页
     */
    private void scrollToNextPage() {
        int cursor = getCurrentPageIndex();
        // A next page exists only up to size - 2; for example, with 100 pages, index 99 does
        // nothing.
        if (cursor < 0 || cursor >= bookViewModel.getPages().size() - 1) {
            return;
        }
        pageRecyclerView.smoothScrollToPosition(cursor + 1);
    }

    /**
     * 根据目录、批注、书签跳转到指定位置
     */
    private void jumpToPage(BookPageInfo item) {
        // Resolves the target's index, stores it as current and scrolls with offset 0 so the
        // page's start lines up with the list's start; the reading tip, bookmark marker and notes
        // then follow the new page.
        int index = bookViewModel.getPageIndex(item);
        bookViewModel.setCurrentIndex(index);
        layoutManager.scrollToPositionWithOffset(index, 0);
        updateReadTip();
        // 检查该页是否是书签
        updateMarkState(index);
        loadNotesIfNeeded(index);
    }

    private void loadPage(final PageWrapper<BookPageInfo> wrapper, final int position) {
        BookPageInfo pageInfo = wrapper.getData();
        // The slot gets a fresh wrapper around the same page info before loading starts, while the
        // original data is passed to the view model's load.
        PageWrapper<BookPageInfo> newWrapper = PageWrapper.wrap(pageInfo);
        bookViewModel.getPages().set(position, newWrapper);

        LiveData<PageWrapper<BookPageInfo>> livePage = bookViewModel.loadPage(wrapper.getData(), position);
        // A null LiveData means there is no load to observe, so nothing else happens.
        if (livePage == null) {
            return;
        }

        ReaderLog.log(PdgActivity.TAG, "load position start:" + position
                + " type:" + pageInfo.getPageType() + " page:" + pageInfo.getPageNo());

        livePage.observe(this, new Observer<PageWrapper<BookPageInfo>>() {
            @Override
            public void onChanged(@Nullable PageWrapper<BookPageInfo> pageWrapper) {
                handleResult(pageWrapper);
            }

            public void handleResult(@Nullable PageWrapper<BookPageInfo> pageWrapper) {
                // When the page that finished is the current one, the toolbar overlay is
                // dismissed.
                int current = getCurrentPageIndex();
                if (position == current) {
                    dismissToolbarOverlay();
                }

                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                // 已显示部分
                if (first >= 0 && position >= first - 1 && position <= last + 1) {
                    pageRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            pageAdapter.notifyItemChanged(position);
                        }
                    });
                }

                // Each finished load triggers another nearby load, so pages around the cursor load
                // one after another.
                loadNearbyPages();
            }
        });
    }

    /**
     * 设置页面的缩放比例
     */
    private void applyPageScale(final int index, float scale) {
        // The row is refreshed with the "refresh_page_scale" payload only when the view model
        // reports true.
        bookViewModel.setPageScale(index, scale).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean refresh) {
                handleResult(refresh);
            }

            public void handleResult(@Nullable Boolean refresh) {
                if (refresh == null || !refresh) {
                    return;
                }

                pageRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        pageAdapter.notifyItemChanged(index, "refresh_page_scale");
                    }
                });
            }
        });
    }

    private void loadNotesForPage(PageWrapper<BookPageInfo> item, final int position) {
        // Once the notes are filled in, loadNotesIfNeeded checks the page again, so its row
        // refreshes only if it is still near the cursor.
        noteViewModel.loadPageNotes(item, bookViewModel.getBook()).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean populated) {
                if (populated == null || !populated) {
                    return;
                }
                loadNotesIfNeeded(position);
            }
        });
    }

    /**
     * 加载临近的页面
     */
    private void loadNearbyPages() {
        // Checks the current page, then the next, then the previous, and starts at most one load
        // per call; a page qualifies when it is neither loading nor loaded successfully. For
        // example, with the cursor at 5, page 5 loaded and page 6 loading, an unloaded page 4 gets
        // loaded.
        int cursor = getCurrentPageIndex();
        List<PageWrapper<BookPageInfo>> pageRecordList = bookViewModel.getPages();
        // A negative cursor or one past the list does nothing.
        if (cursor < 0 || cursor > pageRecordList.size() - 1) {
            return;
        }
        PageWrapper<BookPageInfo> wrapper = pageRecordList.get(cursor);
        if (!wrapper.isLoading() && !wrapper.getData().isLoadSuccess()) {
            loadPage(wrapper, cursor);
            return;
        }
        if (cursor <= pageRecordList.size() - 2) {
            wrapper = pageRecordList.get(cursor + 1);
            if (!wrapper.isLoading() && !wrapper.getData().isLoadSuccess()) {
                loadPage(wrapper, cursor + 1);
                return;
            }
        }
        if (cursor > 0) {
            wrapper = pageRecordList.get(cursor - 1);
            if (!wrapper.isLoading() && !wrapper.getData().isLoadSuccess()) {
                loadPage(wrapper, cursor - 1);
            }
        }
    }

    private void updateTitle() {
        BookMeta metaData = bookViewModel.getBook().getMetaData();
        topToolbar.setTitle(metaData.getTitle());
    }

    private void updateReadTip() {
        bottomToolbar.setReadTip(bookViewModel.getBook());
    }

    private void applyBrightness(int progress) {
        // A negative value leaves the window brightness unchanged. Progress is scaled by 255, so
        // 255 gives 1.0 and 128 gives about 0.50.
        if (progress < 0) {
            return;
        }
        bookViewModel.getBrightnessSettings();
        BrightnessUtil.setScreenBrightness(this, progress / 255f);
    }

    /**
     * Builds a probe mark from the book's ssId and the page's type and number; a non-negative
     * index from the mark list means the page is bookmarked.
     */
    private void updateMarkState(int index) {
        if (index < 0) {
            return;
        }
        BookPageInfo item = bookViewModel.getPages().get(index).getData();
        Book book = bookViewModel.getBook();
        BookMark key = new BookMark();
        key.ssId = book.ssId;
        key.pageType = item.getPageType();
        key.pageNo = item.getPageNo();
        int i = markViewModel.indexOfMark(key);
        topToolbar.setMarking(i >= 0);
    }

    /**
     * Saves the current page as a mark dated today, but only when the index is valid and the book
     * has pages.
     */
    private void saveReadingProgress() {
        int position = getCurrentPageIndex();
        List<PageWrapper<BookPageInfo>> pages = bookViewModel.getPages();
        if (position >= 0 && pages.size() > 0) {
            BookPageInfo pageInfo = bookViewModel.getPages().get(position).getData();
            Book book = bookViewModel.getBook();
            BookMark mark = new BookMark();
            mark.ssId = book.ssId;
            // Android's DateFormat formats the date as "yyyy-MM-dd".
            mark.date = DateFormat.format("yyyy-MM-dd", new Date()).toString();
            mark.pageType = pageInfo.getPageType();
            mark.pageNo = pageInfo.getPageNo();
            markViewModel.saveProgress(mark);
        }
    }

    private void toggleBookmark() {
        int cursor = getCurrentPageIndex();
        if (cursor < 0 || cursor > bookViewModel.getPages().size() - 1 ) {
            return;
        }

        BookPageInfo item = bookViewModel.getPages().get(cursor).getData();
        Book book = bookViewModel.getBook();
        BookMark mark = new BookMark();
        mark.ssId = book.ssId;
        mark.date = DateFormat.format("yyyy-MM-dd", new Date()).toString();
        mark.pageType = item.getPageType();
        mark.pageNo = item.getPageNo();
        // An existing mark for this page is removed and otherwise a new one is added; the top bar
        // marker is updated first, and the drawer's list is refreshed afterwards in both cases.
        int index = markViewModel.indexOfMark(mark);
        if (index >= 0) {
            topToolbar.setMarking(false);
            markViewModel.removeMark(index);
        } else {
            topToolbar.setMarking(true);
            markViewModel.addMark(mark);
        }

        menuView.setBookmarks(markViewModel.getMarks());
    }

    private void openMenu() {
        // The drawer opens animated, and the menu highlights the last visible page.
        drawerLayout.openDrawer(menuView, true);
        int cursor = layoutManager.findLastVisibleItemPosition();
        if (cursor >= 0) {
            BookPageInfo pageInfo = bookViewModel.getPages().get(cursor).getData();
            menuView.selectPage(pageInfo.getPageType(), pageInfo.getPageNo());
        }
    }

    private void startNoteEdit() {
        dismissToolbarOverlay();
        notePanel.reset();
        // The panel selection and the config both use note type 5, so the panel and the drawing
        // state agree.
        notePanel.setSelect(5);

        NoteConfig config = bookViewModel.getNoteConfig();
        config.setEditing(true);
        config.noteType = 5;
        config.penColor = 0x800000FF;
        config.penWidth = 5;
    }

    /**
     * 加载批注
     */
    private void loadNotesIfNeeded(int index) {
        // 当前页和前后都会处理
        int cursor = bookViewModel.getBook().getCurrentPosition();
        if (index < cursor - 1 || index > cursor + 1) {
            return;
        }
        BookPageInfo page = bookViewModel.getPages().get(index).getData();
        // Notes wait until the page itself has loaded successfully.
        if (page == null || !page.isLoadSuccess()) {
            return;
        }
        // A null note list means the notes were never fetched; loadNotesForPage fetches them and
        // calls back here when done.
        if (page.noteList == null) {
            loadNotesForPage(bookViewModel.getPages().get(index), index);
            return;
        }
        // Notes that are fetched but not yet drawn get a "refresh_note" payload for that row.
        if (!page.isLoadNoteSuccess()) {
            pageAdapter.notifyItemChanged(index,"refresh_note");
        }
    }

    private void showBrightnessDialog() {
        BrightnessDialog dialog = new BrightnessDialog(this);
        // The dialog opens with the stored brightness; each change that differs from it is applied
        // at once and then stored.
        dialog.setBrightness(bookViewModel.getBrightnessSettings().getBrightness());
        dialog.setOnBrightnessChangedListener(new BrightnessDialog.OnBrightnessChangedListener() {
            @Override
            public void onBrightnessChanged(int brightness) {
                int origin = bookViewModel.getBrightnessSettings().getBrightness();
                if (brightness == origin) {
                    return;
                }

                applyBrightness(brightness);
                bookViewModel.getBrightnessSettings().setBrightness(brightness);
            }
        });

        dialog.show();
    }

    private void showPageSelector() {
        final PageSelectorDialog selectorDialog = new PageSelectorDialog(this);
        selectorDialog.setBook(bookViewModel.getBook());
        selectorDialog.setOnPageSelectListener(new PageSelectorDialog.OnPageSelectListener() {
            @Override
            public void onPageSelected(int page, boolean user) {
                // The selector's page is an offset from the book's start page; for example, a
                // start page of 1 and a selection of 9 give page 10.
                int targetPage = page + bookViewModel.getBook().getStartPage();
                // A user selection jumps using page type 6, while other selections only preview
                // the position in the reading tip, such as "10/250", using the end page as the
                // total.
                if (user) {
                    BookPageInfo pageInfo = new BookPageInfo();
                    pageInfo.setPageType(6);
                    pageInfo.setPageNo(targetPage);
                    jumpToPage(pageInfo);
                } else {
                    int pageCount = bookViewModel.getBook().getEndPage();
                    bottomToolbar.setReadTip(String.format("%d/%d", targetPage, pageCount));
                }
            }

            @Override
            public void onOpenJumpDialog() {
                // A typed number is used as the page number directly, without the start-page
                // offset, and the selector is then re-synced with the book.
                PageInputDialog inputDialog = new PageInputDialog(PdgActivity.this);
                inputDialog.setOnPageInputListener(new PageInputDialog.OnPageInputListener() {
                    @Override
                    public void onPageInput(int page) {
                        BookPageInfo bookPageInfo = new BookPageInfo();
                        bookPageInfo.setPageType(6);
                        bookPageInfo.setPageNo(page);
                        jumpToPage(bookPageInfo);
                        selectorDialog.setBook(bookViewModel.getBook());
                    }
                });

                inputDialog.setBook(bookViewModel.getBook());
                inputDialog.show();
            }
        });

        selectorDialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // 工具栏已隐藏，进入全屏模式
            if (topToolbar.getVisibility() == View.GONE) {
                ScreenUtil.setFullScreen(this, false, false);
            }
        }
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // Nothing changes if the orientation is already the current one.
        if (orientation == newOrientation) {
            return;
        }
        orientation = newOrientation;
        menuView.setOrientation(orientation);
        pageAdapter.setOrientation(orientation);
        // 保存当前翻页中的大小
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            ReadingConfig.getInstance().setSavedScale(ReadingConfig.getInstance().getCurrentScale());
            float scale = (ReadingConfig.getInstance().getScreenHeight() - ReadingConfig.getInstance().getStatusBarHeight()) * 1f
                    / ReadingConfig.getInstance().getScreenWidth();
            ReadingConfig.getInstance().setCurrentScale(scale);
        } else {
            if (ReadingConfig.getInstance().getSavedScale() > 0) {
                ReadingConfig.getInstance().setCurrentScale(ReadingConfig.getInstance().getSavedScale());
            }
        }
        // 需要先刷新翻页中的大小
        bookViewModel.refreshPages();

        // The recycler gets a new layout manager, so the field is reread before restoring the
        // position; NO_POSITION (-1) skips the scroll, and a full data change rebinds every row
        // for the new orientation.
        pageRecyclerView.setPageLayoutManager(orientation);
        layoutManager = (LinearLayoutManager) pageRecyclerView.getLayoutManager();
        int cursor = getCurrentPageIndex();
        if (cursor != RecyclerView.NO_POSITION) {
            layoutManager.scrollToPositionWithOffset(cursor, 0);
        }
        pageAdapter.notifyDataSetChanged();
    }
}

/*
 * Holds the open book and one wrapper per page, and drives loading. open publishes a BookLoader as
 * the book state, and the loader's thread then calls onBookOpened or onBookFailed; once ready, the
 * page list has one text page per engine page, numbered from 1. loadPage fetches page text on a
 * single worker thread, moving each wrapper from plain to loading and then to ready or back to
 * plain. refreshPages and pause reset wrappers so pages load again. The page list is changed from
 * the loader's thread, from loadPage's caller and through posts to the main thread.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.PageWrapper;
import com.elnoren.reader.pdz.bean.ReadingConfig;
import com.elnoren.reader.pdz.core.engine.BookEngine;
import com.elnoren.reader.pdz.core.loader.BookLoader;
import com.elnoren.reader.pdz.note.NoteConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The open book, its pages and their loading.
 */
public class BookViewModel extends AndroidViewModel {
    /** Pages of the book's body. */
    public static final int PAGE_TYPE_TEXT = 6;

    /** Screen brightness 0..255 kept between openings; -1 while unset. */
    public static class BrightnessSettings {
        private final SharedPreferences preferences;

        BrightnessSettings(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public int getBrightness() {
            return preferences.getInt("brightness", -1);
        }

        public void setBrightness(int brightness) {
            preferences.edit().putInt("brightness", brightness).apply();
        }
    }

    private final Book book = new Book();
    private final List<PageWrapper<BookPageInfo>> pages = new ArrayList<>();
    private final NoteConfig noteConfig = new NoteConfig();
    private final MutableLiveData<PageWrapper> bookState = new MutableLiveData<>();
    /**
     * A single worker, so page loads run one after another in the order they were asked for.
     */
    private final ExecutorService pageExecutor = Executors.newSingleThreadExecutor();
    /**
     * Results that touch the page list are posted here, so the swap to a ready wrapper happens on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BrightnessSettings brightnessSettings;
    private BookEngine engine;

    public BookViewModel(Application application) {
        super(application);
        brightnessSettings = new BrightnessSettings(
                application.getSharedPreferences("pdz_reader", Context.MODE_PRIVATE));
    }

    public void open(File folder) {
        book.folder = folder;
        // The state first carries the BookLoader; nothing is opened until load is called on it,
        // and onBookOpened or onBookFailed later replaces this value.
        bookState.setValue(PageWrapper.loader(new BookLoader(this)));
    }

    /** From the loader's thread: the engine has the book open. */
    public void onBookOpened(BookEngine engine) {
        this.engine = engine;
        String title = engine.getTitle();
        // A blank engine title falls back to the file name: "/books/b.pdf" gives "b.pdf".
        book.getMetaData().setTitle(TextUtils.isEmpty(title) ? new File(book.bookPath).getName() : title);
        // A missing ssId is derived from the path's hash, so the same path gives the same note and
        // bookmark keys on later openings. Math.abs removes the sign except for Integer.MIN_VALUE,
        // which stays negative.
        if (TextUtils.isEmpty(book.ssId)) {
            book.ssId = String.valueOf(Math.abs(book.bookPath.hashCode()));
        }
        int count = engine.getPageCount();
        book.setPageRange(1, count);
        // The new list is fully built before the old pages are cleared.
        final List<PageWrapper<BookPageInfo>> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            BookPageInfo info = new BookPageInfo();
            info.setPageType(PAGE_TYPE_TEXT);
            info.setPageNo(i);
            list.add(PageWrapper.wrap(info));
        }
        pages.clear();
        pages.addAll(list);
        // postValue because this runs on the loader's thread.
        bookState.postValue(PageWrapper.ready(book));
    }

    public void onBookFailed(String message) {
        bookState.postValue(PageWrapper.error(message));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the page worker: loads already queued still run, but new ones are rejected.
        pageExecutor.shutdown();
    }

    public LiveData<PageWrapper> getBookState() {
        return bookState;
    }

    public Book getBook() {
        return book;
    }

    public BookEngine getEngine() {
        return engine;
    }

    public List<PageWrapper<BookPageInfo>> getPages() {
        return pages;
    }

    public NoteConfig getNoteConfig() {
        return noteConfig;
    }

    public BrightnessSettings getBrightnessSettings() {
        return brightnessSettings;
    }

    public int getDefaultPageIndex() {
        return 0;
    }

    /**
     * Out-of-range indexes are ignored, so the book's current page always comes from this list.
     */
    public void setCurrentIndex(int index) {
        if (index >= 0 && index < pages.size()) {
            book.setCurrent(index, pages.get(index).getData());
        }
    }

    /**
     * Linear search over the page list; -1 when no page matches.
     */
    public int findPageIndex(int pageType, int pageNo) {
        for (int i = 0; i < pages.size(); i++) {
            BookPageInfo info = pages.get(i).getData();
            if (info.getPageType() == pageType && info.getPageNo() == pageNo) {
                return i;
            }
        }
        return -1;
    }

    /** The page's index; a page past either end gives the first or last page. */
    public int getPageIndex(BookPageInfo item) {
        int index = findPageIndex(item.getPageType(), item.getPageNo());
        // A found page returns its index; with no pages at all, 0 is returned.
        if (index >= 0 || pages.isEmpty()) {
            return Math.max(index, 0);
        }
        // Example: with pages 1..10 and start page 1, page 0 gives index 0 and page 12 gives 9.
        // Any unmatched page at or after the start page gives the last index.
        return item.getPageNo() < book.getStartPage() ? 0 : pages.size() - 1;
    }

    public void prefetchPage(int index) {
        // Only a page that is neither loading nor loaded starts a load, so repeated prefetches of
        // one index queue a single task.
        if (index >= 0 && index < pages.size() && !pages.get(index).isLoading()
                && !pages.get(index).getData().isLoadSuccess()) {
            loadPage(pages.get(index).getData(), index);
        }
    }

    public LiveData<Boolean> setPageScale(int index, float scale) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        // Changes nothing: the result is true only for a valid index whose scale equals
        // ReadingConfig's current scale.
        result.setValue(index >= 0 && index < pages.size() && ReadingConfig.getInstance().getCurrentScale() == scale);
        return result;
    }

    /** Loads the page's text off the main thread; null without an open book. */
    public LiveData<PageWrapper<BookPageInfo>> loadPage(final BookPageInfo info, final int position) {
        // Callers must handle null when no engine is open or the position is outside the list.
        if (engine == null || position < 0 || position >= pages.size()) {
            return null;
        }
        // The loading wrapper is kept in this local so a later result can check whether that
        // wrapper is still the one in the list.
        final PageWrapper<BookPageInfo> loading = PageWrapper.loading(info);
        pages.set(position, loading);
        final MutableLiveData<PageWrapper<BookPageInfo>> result = new MutableLiveData<>();
        pageExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The text is written onto the shared info object from the worker thread,
                    // before the list swap is posted.
                    info.text = engine.getPageText(info.getPageNo());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Identity check: if refreshPages, pause or a newer load has replaced
                            // the wrapper in the meantime, the list is left alone, though the
                            // result still goes to the caller.
                            if (position < pages.size() && pages.get(position) == loading) {
                                info.setLoadSuccess(true);
                                pages.set(position, PageWrapper.ready(info));
                            }
                        }
                    });
                    result.postValue(PageWrapper.ready(info));
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (position < pages.size() && pages.get(position) == loading) {
                                // On failure the page goes back to a plain wrapper, so
                                // prefetchPage may try it again.
                                pages.set(position, PageWrapper.wrap(info));
                            }
                        }
                    });
                    result.postValue(PageWrapper.<BookPageInfo>error(e.toString()));
                }
            }
        });
        return result;
    }

    /** Pages are laid out again at the new size: each is loaded again. */
    public void refreshPages() {
        for (int i = 0; i < pages.size(); i++) {
            BookPageInfo info = pages.get(i).getData();
            // Clearing the flag and restoring a plain wrapper lets prefetchPage load the page
            // again; the old text stays until then.
            info.setLoadSuccess(false);
            pages.set(i, PageWrapper.wrap(info));
        }
    }

    /** Frees the text of loaded pages away from the current one; they load again when shown. */
    public void pause() {
        int current = book.getCurrentPosition();
        for (int i = 0; i < pages.size(); i++) {
            PageWrapper<BookPageInfo> wrapper = pages.get(i);
            // Example: with current position 5, pages 4, 5 and 6 keep their text and every other
            // ready page is cleared; pages still loading are left alone.
            if (Math.abs(i - current) > 1 && wrapper.isReady()) {
                wrapper.getData().text = null;
                wrapper.getData().setLoadSuccess(false);
                pages.set(i, PageWrapper.wrap(wrapper.getData()));
            }
        }
    }
}

/*
 * Builds a Catalog off the main thread from a MuPDFCore's outline and returns LiveData that the
 * caller observes for the result. Each outline item becomes a RotationObserver of the text page
 * type, with its zero-based page moved to one-based. A null core yields a ready but empty catalog.
 * Any exception during the walk yields an error wrapper instead.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.Catalog;
import com.elnoren.reader.pdz.bean.PageWrapper;
import com.elnoren.reader.pdz.bean.RotationObserver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The book's catalog, from the PDF outline; other books have none.
 */
public class BookCatalogViewModel extends ViewModel {

    public LiveData<PageWrapper> loadCatalog(Book book, final MuPDFCore core) {
        final MutableLiveData<PageWrapper> result = new MutableLiveData<>();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Catalog catalog = new Catalog();
                try {
                    if (core != null) {
                        for (MuPDFCore.OutlineItem item : core.getOutline()) {
                            catalog.getItems().add(new RotationObserver(item.title, item.level,
                                    BookViewModel.PAGE_TYPE_TEXT, item.page + 1));
                        }
                    }
                    // postValue is needed because this runs on the worker thread, where setValue
                    // is not allowed.
                    result.postValue(PageWrapper.ready(catalog));
                } catch (Exception e) {
                    result.postValue(PageWrapper.error(e.toString()));
                }
            }
        });
        executor.shutdown();
        return result;
    }
}

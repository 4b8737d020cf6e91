/*
 * Opens a book file on a new single-thread executor and picks the engine by file name: MuPdfEngine
 * for a path ending in .pdf in any letter case, PdzEngine for anything else. It then reports
 * either the opened engine or the error text to BookViewModel, calling it from the worker thread.
 */
package com.elnoren.reader.pdz.core.loader;

import android.app.Activity;

import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.core.engine.BookEngine;
import com.elnoren.reader.pdz.core.engine.MuPdfEngine;
import com.elnoren.reader.pdz.core.engine.PdzEngine;
import com.elnoren.reader.pdz.viewmodel.BookViewModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Opens the book's file off the main thread with the engine for its format; the result goes to the
 * view model's book state.
 */
public class BookLoader {
    private final BookViewModel viewModel;

    public BookLoader(BookViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void load(Activity activity, final Book book) {
        // Nothing is started for an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String path = book.bookPath;
                // Example: "Book.PDF" lowercases to "book.pdf" and gets MuPdfEngine, while
                // "book.pdz" gets PdzEngine.
                BookEngine engine = path.toLowerCase().endsWith(".pdf") ? new MuPdfEngine() : new PdzEngine();
                try {
                    engine.open(path);
                    // An engine that opens but reports zero pages is turned into a failure, so the
                    // view model never builds an empty page list.
                    if (engine.getPageCount() <= 0) {
                        throw new IllegalStateException("no pages: " + path);
                    }
                    viewModel.onBookOpened(engine);
                } catch (Exception e) {
                    viewModel.onBookFailed(e.toString());
                }
            }
        });
        // shutdown lets the queued task run to its end and then lets the thread finish; the
        // executor takes no more work.
        executor.shutdown();
    }
}

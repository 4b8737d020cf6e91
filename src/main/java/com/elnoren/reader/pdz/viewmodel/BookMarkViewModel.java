/*
 * Stores bookmarks and the reading place in SharedPreferences as Gson JSON, keyed by the book's
 * ssId: "progress_" plus ssId for the place, "marks_" plus ssId for the bookmark list. loadMarks
 * must run before addMark or removeMark, because it sets both the ssId and the in-memory list that
 * save writes back under that key. Every change to the list is written at once.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookMark;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's bookmarks and its saved reading place, kept on the device.
 */
public class BookMarkViewModel extends AndroidViewModel {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private List<BookMark> marks = new ArrayList<>();
    private String ssId;

    public BookMarkViewModel(Application application) {
        super(application);
        preferences = application.getSharedPreferences("pdz_marks", Context.MODE_PRIVATE);
    }

    /** The saved place; one on no page when there is none. */
    public BookMark loadMarkOfBook(Book book) {
        // A missing key gives null from getString, which Gson parses to null, so a new empty
        // BookMark is returned.
        BookMark mark = gson.fromJson(preferences.getString("progress_" + book.ssId, null), BookMark.class);
        return mark != null ? mark : new BookMark();
    }

    public void saveProgress(BookMark mark) {
        preferences.edit().putString("progress_" + mark.ssId, gson.toJson(mark)).apply();
    }

    public LiveData<List<BookMark>> loadMarks(Book book) {
        ssId = book.ssId;
        List<BookMark> saved = gson.fromJson(preferences.getString("marks_" + ssId, null),
                new TypeToken<List<BookMark>>() {}.getType());
        marks = saved != null ? saved : new ArrayList<BookMark>();
        MutableLiveData<List<BookMark>> result = new MutableLiveData<>();
        // setValue runs on the caller's thread, so loadMarks must be called on the main thread.
        result.setValue(marks);
        return result;
    }

    public List<BookMark> getMarks() {
        return marks;
    }

    /**
     * Matches by samePage rather than by object identity, so a different BookMark object for the
     * same page still finds the stored mark; -1 when none matches.
     */
    public int indexOfMark(BookMark key) {
        for (int i = 0; i < marks.size(); i++) {
            if (marks.get(i).samePage(key)) {
                return i;
            }
        }
        return -1;
    }

    public void addMark(BookMark mark) {
        marks.add(mark);
        save();
    }

    public void removeMark(int index) {
        // An out-of-range index is ignored and nothing is written.
        if (index >= 0 && index < marks.size()) {
            marks.remove(index);
            save();
        }
    }

    private void save() {
        preferences.edit().putString("marks_" + ssId, gson.toJson(marks)).apply();
    }
}

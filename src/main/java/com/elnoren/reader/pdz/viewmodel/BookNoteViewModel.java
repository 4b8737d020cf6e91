/*
 * Keeps a book's notes in memory and in SharedPreferences as one Gson JSON list under "notes_"
 * plus the book's ssId. loadNotes fills the in-memory list that every other method reads and
 * changes. Notes are matched by id, and each change is written at once. Results come back as
 * LiveData that already holds its value, set on the calling thread.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.PageWrapper;
import com.elnoren.reader.pdz.note.model.NoteData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Notes drawn on a book's pages, kept on the device.
 */
public class BookNoteViewModel extends AndroidViewModel {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private List<BookNote> notes = new ArrayList<>();

    public BookNoteViewModel(Application application) {
        super(application);
        preferences = application.getSharedPreferences("pdz_notes", Context.MODE_PRIVATE);
    }

    public LiveData<PageWrapper<List<BookNote>>> loadNotes(Book book) {
        List<BookNote> saved = gson.fromJson(preferences.getString("notes_" + book.ssId, null),
                new TypeToken<List<BookNote>>() {}.getType());
        notes = saved != null ? saved : new ArrayList<BookNote>();
        return value(PageWrapper.ready(notes));
    }

    public List<BookNote> getNotes() {
        return notes;
    }

    /** Gives the page its notes. */
    public LiveData<Boolean> loadPageNotes(PageWrapper<BookPageInfo> item, Book book) {
        BookPageInfo page = item.getData();
        List<NoteData> pageNotes = new ArrayList<>();
        for (BookNote note : notes) {
            // Filters by page type and number; BookNote entries go into the NoteData list that the
            // page then keeps.
            if (note.pageType == page.getPageType() && note.pageNo == page.getPageNo()) {
                pageNotes.add(note);
            }
        }
        page.setNotes(pageNotes);
        return value(true);
    }

    public LiveData<Boolean> addNote(Book book, NoteData data) {
        // A JSON round trip copies the fields with matching names into a new BookNote, so the
        // caller's NoteData object itself is not stored in the list.
        BookNote note = gson.fromJson(gson.toJson(data), BookNote.class);
        note.ssId = book.ssId;
        notes.add(note);
        save(book);
        return value(true);
    }

    public LiveData<Boolean> updateNote(Book book, NoteData data) {
        int index = indexOf(data.id);
        // An id that is not found gives false, and nothing is changed or saved.
        if (index < 0) {
            return value(false);
        }
        BookNote note = gson.fromJson(gson.toJson(data), BookNote.class);
        note.ssId = book.ssId;
        notes.set(index, note);
        save(book);
        return value(true);
    }

    public void removeNote(Book book, NoteData data) {
        // An unknown id is ignored without writing.
        int index = indexOf(data.id);
        if (index >= 0) {
            notes.remove(index);
            save(book);
        }
    }

    /** Gives the number of notes left, -1 when the note was not there. */
    public LiveData<Integer> deleteNote(Book book, BookNote note) {
        // Example: deleting one of three stored notes gives 2; an unknown id gives -1 and leaves
        // storage alone.
        int index = indexOf(note.id);
        if (index < 0) {
            return value(-1);
        }
        notes.remove(index);
        save(book);
        return value(notes.size());
    }

    private int indexOf(String id) {
        for (int i = 0; i < notes.size(); i++) {
            // Entries with a null id never match, and a null id passed in matches nothing.
            if (notes.get(i).id != null && notes.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private void save(Book book) {
        preferences.edit().putString("notes_" + book.ssId, gson.toJson(notes)).apply();
    }

    /**
     * setValue requires the main thread, so every public method that returns through this must be
     * called there.
     */
    private static <T> LiveData<T> value(T value) {
        MutableLiveData<T> data = new MutableLiveData<>();
        data.setValue(value);
        return data;
    }
}

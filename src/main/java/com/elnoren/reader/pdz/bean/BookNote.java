package com.elnoren.reader.pdz.bean;

import com.elnoren.reader.pdz.note.model.NoteData;

/**
 * A note kept for a book.
 */
public class BookNote extends NoteData {
    public String ssId;
}

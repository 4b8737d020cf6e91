/*
 * Holds one page's type and number, its loaded text and its notes, with two flags for load state.
 */
package com.elnoren.reader.pdz.bean;

import com.elnoren.reader.pdz.note.NoteConfig;
import com.elnoren.reader.pdz.note.model.NoteData;

import java.util.List;

/**
 * One page: its type and number, its loaded text and its notes.
 */
public class BookPageInfo {
    private int pageType;
    private int pageNo;
    public String text;
    public NoteConfig noteConfig;
    /**
     * Assigning noteList directly leaves loadNoteSuccess unchanged, whereas setNotes and
     * clearPageNote change both together.
     */
    public List<NoteData> noteList;
    private boolean loadSuccess;
    private boolean loadNoteSuccess;

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    public boolean isLoadNoteSuccess() {
        return loadNoteSuccess;
    }

    /**
     * The flag follows the list, so a null list leaves the notes marked as not loaded.
     */
    public void setNotes(List<NoteData> notes) {
        this.noteList = notes;
        this.loadNoteSuccess = notes != null;
    }

    /**
     * After clearing, the next bind finds a null list and asks the listener for notes again.
     */
    public void clearPageNote() {
        noteList = null;
        loadNoteSuccess = false;
    }
}

package com.elnoren.reader.pdz.note;

/**
 * Pen settings while notes are drawn on pages.
 */
public class NoteConfig {
    public int noteType;
    public int penColor;
    public int penWidth;
    private boolean editing;

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }
}

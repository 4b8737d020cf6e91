/*
 * Carries one engine event as a type code with an optional data string, plus a progress value that
 * is set separately after construction and starts at 0.
 */
package com.elnoren.reader.epub;

/**
 * An event from the document engine: 0 layout started, 3 all pages counted, 4 other, 5 progress
 * (data is the percentage).
 */
public class DocumentEvent {
    private final int type;
    private final String data;
    private float progress;

    public DocumentEvent(int type, String data) {
        this.type = type;
        this.data = data;
    }

    /**
     * An event of type 0 with no data, the layout-started event per the class comment.
     */
    public static DocumentEvent createInitial() {
        return new DocumentEvent(0, null);
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Only type 3, all pages counted, counts as completed.
     */
    public boolean isCompleted() {
        return type == 3;
    }

    @Override
    public String toString() {
        return "DocumentEvent{type=" + type + ", data=" + data + ", progress=" + progress + "}";
    }
}

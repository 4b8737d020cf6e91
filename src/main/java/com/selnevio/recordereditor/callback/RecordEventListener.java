package com.selnevio.recordereditor.callback;

/**
 * What the recorder broadcasts to a screen: recording started, stopped, updated or failed, and a
 * note's combine, save, progress and failure. A screen overrides the events it shows.
 */
public interface RecordEventListener {
    default void onRecordStarted() {
    }

    default void onRecordStopped(String chapter, String site) {
    }

    default void onRecordError(String text) {
    }

    default void onRecordUpdated(String text, String subtext) {
    }

    default void onRecordEvent(String action, String taskId) {
    }

    default void onNoteSaved(String action, String taskId) {
    }

    default void onNoteProgress(String taskId, int percent) {
    }

    default void onNoteFailed(String taskId) {
    }

    default void onRecordStart() {
    }

    default void onRecordStop() {
    }
}

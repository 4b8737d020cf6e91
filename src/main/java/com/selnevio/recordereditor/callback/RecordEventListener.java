/*
 * Receives recorder and note-saving events as default no-op methods, so an implementer overrides
 * only those it handles. For a stopped recording, RecordBroadCastReceiver calls onRecordStop first
 * and then onRecordStopped with the chapter and site.
 */
package com.selnevio.recordereditor.callback;

/**
 * What the recorder's broadcasts tell a screen; a screen implements the ones it needs.
 */
public interface RecordEventListener {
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

    default void onRecordStopped(String chapter, String site) {
    }

    default void onRecordStarted() {
    }

    default void onRecordError(String text) {
    }

    default void onRecordUpdated(String text, String subtext) {
    }

    default void onRecordPaused() {
    }

    default void onRecordProgress(String text, int stage) {
    }
}

/*
 * Gathers every event a note item list can raise as default methods with empty bodies, so an
 * implementer overrides only what it handles. VoiceNoteItemAdapter calls onHolderAttached,
 * togglePlaying, both onItemClick forms and onStartDrag.
 */
package com.selnevio.recordereditor.callback;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

/**
 * What a note's item list reports to its screen: taps, play toggles, removal and edits of a row,
 * attachments, drags and videos. A screen implements the ones it needs.
 */
public interface NoteItemActionListener {
    default void onHolderAttached(RecyclerView.ViewHolder holder) {
    }

    default void onMediaAction(VoiceNoteItem.Type noteType, int position, int action) {
    }

    default void onItemClick(View view, int position) {
    }

    default void togglePlaying(int position) {
    }

    default void onItemRemoved(int position) {
    }

    default void onItemEdit(VoiceNoteItem item, int position) {
    }

    /**
     * One column unless the implementer overrides this. It is the only method here that returns a
     * value.
     */
    default int getColumnCount() {
        return 1;
    }

    default void setItemChecked(int position, boolean isChecked) {
    }

    default void setItemVisible(int position, boolean visible) {
    }

    default void onAttachmentClick(VoiceNoteItem.Type fileType, int attachId, int taskIndex) {
    }

    /**
     * In VIEW mode VoiceNoteItemAdapter calls this right after the View form with the same
     * position, so an implementer that overrides both sees each tap twice.
     */
    default void onItemClick(VoiceNoteItem item, int position) {
    }

    default void onStartDrag(RecyclerView.ViewHolder holder) {
    }

    default void onDrawClick(View seekbar, INoteDetailView.DrawType drawTo) {
    }

    default void onItemSelected(int curPosition, boolean reSelected) {
    }

    default void onItemViewClick(View seekbar, int position) {
    }

    default void onVideoClick(boolean userClick, String videoUrl) {
    }
}

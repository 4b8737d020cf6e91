package com.selnevio.recordereditor.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

/**
 * What the rows of a voice note tell their screen.
 */
public interface NoteItemActionListener {
    void onAttachmentClick(VoiceNoteItem.Type fileType, int attachId, int taskIndex);

    void onItemClick(VoiceNoteItem advancedItem, int position);

    void onStartDrag(RecyclerView.ViewHolder holder);

    void onDrawClick(View seekbar, INoteDetailView.DrawType drawTo);

    void onItemSelected(int curPosition, boolean reSelected);

    void onItemRemoved(int position);

    void onItemViewClick(View seekbar, int position);

    void onVideoClick(boolean userClick, String videoUrl);
}

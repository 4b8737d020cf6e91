package com.selnevio.recordereditor.callback;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selnevio.recordereditor.entity.VoiceNoteItem;

/**
 * What a note's item list reports to its screen: taps, play toggles, removal and edits of a row.
 */
public interface NoteItemActionListener {
    void onHolderAttached(RecyclerView.ViewHolder holder);

    void onMediaAction(VoiceNoteItem.Type noteType, int position, int action);

    void onItemClick(View view, int position);

    void togglePlaying(int position);

    void onItemRemoved(int position);

    void onItemEdit(VoiceNoteItem item, int position);

    int getColumnCount();

    void setItemChecked(int position, boolean isChecked);

    void setItemVisible(int position, boolean visible);
}

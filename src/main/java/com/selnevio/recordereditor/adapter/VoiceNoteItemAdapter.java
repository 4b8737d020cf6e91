/*
 * Binds a list of note items to RecyclerView rows and sends each row's taps and long presses to
 * one NoteItemActionListener. The status given at construction decides what a tap means: CHOOSE
 * asks the listener to toggle the row, and any other status reports the click twice, once with the
 * view and once with the item. The row's grey highlight is read from the item's playing flag only
 * at bind time, so a toggle shows only after that flag changes and the row is bound again. Long
 * presses start a drag only when the adapter was built draggable.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.callback.NoteItemActionListener;

import java.util.List;

/**
 * Rows of a note's items: kind and name. In CHOOSE mode a tap toggles the row (its playing flag
 * marks it picked); in VIEW mode a tap is reported as a click.
 */
public class VoiceNoteItemAdapter extends RecyclerView.Adapter<VoiceNoteItemAdapter.ItemHolder> {
    public enum Status {
        VIEW, CHOOSE
    }

    private Context context;
    private List<VoiceNoteItem> items;
    private Status status;
    private NoteItemActionListener listener;
    /**
     * Stays false with the four-argument constructor, so those adapters never start drags or
     * consume long presses.
     */
    private boolean draggable;

    public VoiceNoteItemAdapter(Context context, List<VoiceNoteItem> items, Status status, NoteItemActionListener listener) {
        this.context = context;
        this.items = items;
        this.status = status;
        this.listener = listener;
    }

    /**
     * The player's form: the rows can be dragged (onStartDrag) when draggable.
     */
    public VoiceNoteItemAdapter(Context context, List<VoiceNoteItem> items, Status status, boolean draggable, NoteItemActionListener listener) {
        this(context, items, status, listener);
        this.draggable = draggable;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_voice_note, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        VoiceNoteItem item = items.get(position);
        // The label prefers the file name and falls back to the content, so an unnamed comment
        // item shows its text. For example, type TASK with no name and content "call back" gives
        // "TASK call back", and a null type and null name with content "x" give "x".
        String name = item.getFileName() != null ? item.getFileName() : item.getFileContent();
        holder.nameText.setText((item.getFileType() == null ? "" : item.getFileType() + " ") + (name == null ? "" : name));
        holder.itemView.setBackgroundColor(item.isPlaying() ? Color.LTGRAY : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position is read at tap time because the position passed to
                // onBindViewHolder goes stale when rows move without being rebound.
                int p = holder.getAdapterPosition();
                if (status == Status.CHOOSE) {
                    listener.togglePlaying(p);
                } else {
                    listener.onItemClick(v, p);
                    listener.onItemClick(items.get(p), p);
                }
            }
        });
        // Called on every bind, including rebinds of a recycled holder, so the listener may
        // receive the same holder more than once.
        listener.onHolderAttached(holder);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (draggable) {
                    listener.onStartDrag(holder);
                }
                // The long press is consumed only when a drag was requested; otherwise it falls
                // through to the view's normal handling.
                return draggable;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        ItemHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_name);
        }
    }
}

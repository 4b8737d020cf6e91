/*
 * Binds each NoteInfo to a swipeable row. In pick mode, taps on both the title and the body go to
 * the check listener, which must then be set. Otherwise a body tap goes to the optional action
 * listener. The delete button behind the swipe reports to the action listener in either mode.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnevio.core.views.SwipeItemLayout;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.NoteInfo;

import java.util.List;

/**
 * Rows of the note list: title, abstract and, while a voice note is combined, its percent; a
 * swiped row shows delete. As a picker (showCheck) a tap ticks the row, else it opens the note;
 * the row's title area goes to the parent callback with the position as the view's tag.
 */
public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.Holder> {

    public interface ParentCallback {
        void onItemClick(View view);
    }

    public interface OnItemCheckListener {
        void onItemChecked(int position);
    }

    public interface ItemActionListener {
        void onDeleteClick(int position);

        void onItemClick(int position);
    }

    private final Context context;
    private final List<NoteInfo> notes;
    private final ParentCallback parentCallback;
    /**
     * Fixed at construction; it decides whether the check box shows and where taps go.
     */
    private final boolean showCheck;
    private OnItemCheckListener checkListener;
    private ItemActionListener actionListener;

    public NoteListAdapter(Context context, List<NoteInfo> notes, ParentCallback parentCallback, boolean showCheck) {
        this.context = context;
        this.notes = notes;
        this.parentCallback = parentCallback;
        this.showCheck = showCheck;
    }

    public void setOnItemCheckListener(OnItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setItemActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_note_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        NoteInfo note = notes.get(position);
        ((SwipeItemLayout) holder.itemView).close();
        holder.title.setText(note.getTitle());
        // The percent shows only when it is strictly between 0 and 100, so 0 and 100 both fall
        // back to the abstract. For example, 42 shows "42%" and 100 shows the abstract text.
        holder.abstractText.setText(note.getCombinePercent() > 0 && note.getCombinePercent() < 100
                ? note.getCombinePercent() + "%" : note.getAbstractText());
        holder.check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        // The box mirrors the note's stored flag on every bind, so a tick lasts across rebinds
        // only if the listener updates the NoteInfo.
        holder.check.setChecked(note.isChecked());
        // The tag is the position at bind time, unlike the adapter positions the other handlers
        // read at tap time, so it can lag after inserts or moves until the row rebinds.
        holder.title.setTag(position);
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showCheck) {
                    // There is no null check here: in pick mode, setOnItemCheckListener must be
                    // called before any row is tapped.
                    checkListener.onItemChecked(holder.getAdapterPosition());
                } else {
                    parentCallback.onItemClick(v);
                }
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showCheck) {
                    checkListener.onItemChecked(holder.getAdapterPosition());
                } else if (actionListener != null) {
                    actionListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            // Delete works in both modes and reports the current adapter position.
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeleteClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final View content;
        final TextView title;
        final TextView abstractText;
        final CheckBox check;
        final View delete;

        Holder(View v) {
            super(v);
            content = v.findViewById(R.id.note_item_content);
            title = v.findViewById(R.id.note_item_title);
            abstractText = v.findViewById(R.id.note_item_abstract);
            check = v.findViewById(R.id.note_item_check);
            delete = v.findViewById(R.id.note_item_delete);
        }
    }
}

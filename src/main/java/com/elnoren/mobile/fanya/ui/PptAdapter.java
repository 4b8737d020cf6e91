/*
 * Binds each ClassPPT to a row with a check box showing its title and a drag handle. Selection is
 * not stored here: the ItemListener says whether a row is checked and is told of every user
 * change. A touch down on the handle asks the listener to start dragging that row. Without a
 * listener every row shows unchecked, and taps change only the box.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;

import java.util.List;

/**
 * Courseware rows: a check box titled with the row, and a drag handle.
 */
public class PptAdapter extends RecyclerView.Adapter<PptAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<ClassPPT> list;
    /**
     * May be null; every use checks it first.
     */
    private ItemListener itemListener;

    public PptAdapter(Context context, List<ClassPPT> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_ppt_task, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ClassPPT ppt = list.get(position);
        holder.cbSelect.setText(ppt.getTitle());
        // The old listener is removed before the checked state is set, so a recycled row does not
        // report its previous item's state as a user change.
        holder.cbSelect.setOnCheckedChangeListener(null);
        holder.cbSelect.setChecked(itemListener != null && itemListener.isSelected(ppt));
        holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (itemListener != null) {
                    itemListener.onSelectChanged(ppt, isChecked);
                }
            }
        });
        holder.ivDrag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch starts a drag; moves and ups pass through.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && itemListener != null) {
                    itemListener.onStartDrag(holder);
                }
                // Returning false leaves the event to other handlers.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbSelect;
        View ivDrag;

        ViewHolder(View itemView) {
            super(itemView);
            cbSelect = itemView.findViewById(R.id.cb_select);
            ivDrag = itemView.findViewById(R.id.iv_drag);
        }
    }

    /**
     * isSelected is called on every bind, and its answer is what the row shows.
     */
    public interface ItemListener {
        void onStartDrag(RecyclerView.ViewHolder holder);

        void onSelectChanged(ClassPPT ppt, boolean select);

        boolean isSelected(ClassPPT ppt);
    }
}

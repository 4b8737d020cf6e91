/*
 * Binds a list of RemindInfo reminders to rows that show time, title, repeat text and an on/off
 * switch. Row taps and switch toggles go by adapter position to one OnRemindListener. The adapter
 * holds the caller's list by reference and never edits it, so the owner changes the list and then
 * calls a notify method. Each bound row keeps its position in the item view tag, and the shared
 * click listener reads it back from there.
 */
package com.elnoren.mobile.wifi;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtil;
import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.util.ReminderUtils;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi提醒列表的适配器
 */
public class RemindInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<RemindInfo> reminds = new ArrayList<>();

    /**
     * The given list replaces the default empty one and must not be null, since getItemCount calls
     * size on it.
     */
    public RemindInfoAdapter(List<RemindInfo> reminds) {
        this.reminds = reminds;
    }

    /**
     * Callback through which the owner reacts to row taps and switch changes; both methods receive
     * the adapter position of the row.
     */
    public interface OnRemindListener {
        void onItemClick(int position);

        void onItemCheckedChange(int position, boolean isChecked);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RemindViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remind_info_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RemindViewHolder viewHolder = (RemindViewHolder) holder;
        if (!CollectionUtil.isEmpty(reminds)) {
            RemindInfo bean = reminds.get(position);
            viewHolder.timeTv.setText(ReminderUtils.formatRemindTime(bean.getRemindTime()));
            viewHolder.typeTv.setText(bean.getTitle());
            viewHolder.repeatTv
                    .setText(ReminderUtils.getRepeatText(viewHolder.itemView.getContext(), bean.getRepeat()));
            // Open is stored as an int, where 1 means checked and any other value unchecked.
            // setCheckedNoEvent is used because it runs while the listener from this row's
            // previous binding is still attached, and that state change is not meant to be
            // reported.
            viewHolder.switchBtn.setCheckedNoEvent(bean.getOpen() == 1);
            // The new listener captures this bind's position, which is what onItemCheckedChange
            // receives.
            viewHolder.switchBtn
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (listener != null) {
                                listener.onItemCheckedChange(position, isChecked);
                            }
                        }
                    });
            // The tag carries the position to itemClickListener, a single listener instance shared
            // by all rows.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(itemClickListener);

        }
    }

    @Override
    public int getItemCount() {
        return reminds.size();
    }

    private class RemindViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView timeTv;
        private TextView repeatTv;
        private TextView typeTv;
        private SwitchButton switchBtn;

        public RemindViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            timeTv = (TextView) itemView.findViewById(R.id.timeTv);
            repeatTv = (TextView) itemView.findViewById(R.id.repeatTv);
            switchBtn = (SwitchButton) itemView.findViewById(R.id.switchBtn);
            typeTv = (TextView) itemView.findViewById(R.id.typeTv);
        }
    }


    /**
     * Shared by all rows; it casts the tag set during binding back to an int position, so it
     * relies on onBindViewHolder having run for the view.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    };

    private OnRemindListener listener;

    public void setOnRemindListener(OnRemindListener listener) {
        this.listener = listener;
    }
}

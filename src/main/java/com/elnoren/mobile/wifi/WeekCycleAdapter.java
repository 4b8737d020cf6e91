/*
 * Shows a list of WeekBean days as rows, each with a name and a selected marker, and reports the
 * position of a tapped row to an OnItemClickListener. Selection is read from each bean's select
 * field, where 1 means selected, and the adapter never writes it. The owner toggles the bean and
 * then calls notifyDataSetChanged.
 */
package com.elnoren.mobile.wifi;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtil;
import com.elnoren.mobile.wifi.bean.WeekBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 周期列表的apdater
 */
public class WeekCycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<WeekBean> weeks = new ArrayList<>();

    /**
     * The list is held by reference, so changes the owner makes to it show after a notify call.
     */
    public WeekCycleAdapter(List<WeekBean> weeks) {
        this.weeks = weeks;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WeekViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_remind_cycle, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WeekViewHolder viewHolder = (WeekViewHolder) holder;
        if (!CollectionUtil.isEmpty(weeks)) {
            WeekBean bean = weeks.get(position);
            viewHolder.nameTv.setText(bean.getName());
            // Only a select value of 1 marks the row; 0 or any other value leaves it unselected.
            viewHolder.selectorIv.setSelected(bean.getSelect() == 1);
            // The row position goes into the view tag for the shared itemClickListener to read
            // back.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return weeks.size();
    }

    private class WeekViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView nameTv;
        private ImageView selectorIv;

        public WeekViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameTv = (TextView) itemView.findViewById(R.id.cycleTv);
            selectorIv = (ImageView) itemView.findViewById(R.id.selectorIv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * One instance serves all rows; it casts the tag to int, so it relies on the bind step having
     * set it.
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

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}

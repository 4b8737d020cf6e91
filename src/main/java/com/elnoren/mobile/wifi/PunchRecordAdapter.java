/*
 * Binds clock-in records to rows showing on or off duty, the formatted time, and the Wi-Fi name or
 * else the address. A tap tells the listener which position was tapped, unless the adapter is in
 * view-record mode.
 */
package com.elnoren.mobile.wifi;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.elnoren.mobile.wifi.util.ReminderUtils;

import java.util.List;

/**
 * 打卡记录列表的adapter
 */
public class PunchRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told which row was tapped; in the shown adapter only onItemClick is called.
     */
    public interface RecordItemListener {
        void onItemSelected(int pos);

        void onItemClick(int pos);
    }

    private final List<PunchRecord> records;
    private RecordItemListener listener;
    /**
     * When true, taps on rows are ignored.
     */
    private boolean viewRecordMode;
    private boolean showEmptyView;

    public PunchRecordAdapter(List<PunchRecord> records) {
        this.records = records;
    }

    public void setRecordItemListener(RecordItemListener listener) {
        this.listener = listener;
    }

    public void setViewRecordMode(boolean viewRecordMode) {
        this.viewRecordMode = viewRecordMode;
    }

    public void setShowEmptyView(boolean showEmptyView) {
        this.showEmptyView = showEmptyView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch_record, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row and
        // views are looked up again at each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        PunchRecord record = records.get(position);
        View itemView = holder.itemView;
        ((TextView) itemView.findViewById(R.id.dutyTv)).setText(record.getDuty() == 1 ? R.string.wifi_duty_on : R.string.wifi_duty_off);
        ((TextView) itemView.findViewById(R.id.timeTv)).setText(ReminderUtils.formatRemindTime(record.getClockinDate()));
        ((TextView) itemView.findViewById(R.id.addressTv)).setText(record.getWifiName() != null && !record.getWifiName().isEmpty()
                ? record.getWifiName() : record.getClockinAddress());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the listener and the mode at tap time, so changes made after binding
                // still apply to rows already shown.
                if (listener != null && !viewRecordMode) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}

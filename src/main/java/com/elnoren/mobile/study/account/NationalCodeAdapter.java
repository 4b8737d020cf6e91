/*
 * Feeds a RecyclerView with a flat list of NationalCode entries, where an entry whose code is null
 * is shown as a section header and every other entry as a tappable country row. getItemViewType
 * picks the row kind from that null check, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder back by the same rule, so the constants and the check must
 * stay in step. A tap on a country row is passed to the listener stored by setOnItemClickListener,
 * which is read at tap time.
 */
package com.elnoren.mobile.study.account;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

public class NationalCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_INDICATOR = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Holds the caller's list by reference, not a copy, so after changing the list the caller must
     * notify the adapter; a null list shows zero rows.
     */
    private List<NationalCode> nationalCodes;
    /**
     * Set once in the constructor; it makes every row show getZh instead of getEn, so switching
     * language needs a new adapter.
     */
    private boolean useChineseName;
    private OnItemClickListener itemClickListener;

    public NationalCodeAdapter(List<NationalCode> nationalCodes, boolean useChineseName) {
        this.nationalCodes = nationalCodes;
        this.useChineseName = useChineseName;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_INDICATOR) {
            // attachToRoot is false because RecyclerView adds the row view to its parent itself.
            return new IndicatorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_national_code_indicator, parent, false));
        }
        return new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_national_code, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final NationalCode item = getItem(position);
        // Uses the same rule as onCreateViewHolder, so the cast below always matches the holder
        // created for this position.
        if (getItemViewType(position) == TYPE_INDICATOR) {
            ((IndicatorViewHolder) holder).indicatorText.setText(item.getIndicator());
        } else {
            CountryViewHolder holder1 = (CountryViewHolder) holder;
            if (useChineseName) {
                holder1.countryName.setText(item.getZh());
            } else {
                holder1.countryName.setText(item.getEn());
            }
            // For example, a code of 44 is shown as +44.
            holder1.codeText.setText("+" + item.getCode());
            // Each bind sets a new listener that captures the current item, so a recycled row
            // reports the entry it now shows.
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read when the row is tapped, so a listener set after binding
                    // still works; with none set, taps are ignored.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return nationalCodes == null ? 0 : nationalCodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        NationalCode item = getItem(position);
        // Entries without a dialing code are section indicators
        if (item.getCode() == null) {
            return TYPE_INDICATOR;
        }
        return TYPE_ITEM;
    }

    static class CountryViewHolder extends RecyclerView.ViewHolder {

        TextView countryName;
        TextView codeText;

        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);
            countryName = itemView.findViewById(R.id.tv_country);
            codeText = itemView.findViewById(R.id.tv_code);
        }
    }

    static class IndicatorViewHolder extends RecyclerView.ViewHolder {

        TextView indicatorText;

        public IndicatorViewHolder(@NonNull View itemView) {
            super(itemView);
            indicatorText = itemView.findViewById(R.id.tv_indicator);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(NationalCode item);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list; getItemViewType and
     * onBindViewHolder both call it for the same position.
     */
    public NationalCode getItem(int position) {
        return nationalCodes.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

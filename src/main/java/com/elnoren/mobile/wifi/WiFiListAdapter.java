/*
 * Lists WiFiBean networks as rows showing name, MAC address and a selected marker, and reports the
 * position of a tapped row to a WiFiItemClickListener. It holds the caller's list by reference and
 * stores each row's position in the view tag for one shared click listener. A footer view type is
 * defined and returned for the position just past the last network, but every view holder is built
 * from the item layout.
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
import com.elnoren.mobile.wifi.bean.WiFiBean;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi提醒配置列表的adapter
 */
public class WiFiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private  List<WiFiBean> wifis  = new ArrayList<>();
    private WiFiItemClickListener listener;

    /**
     * View type constants returned by getItemViewType.
     */
    public static final int TYPE_ITEM   = 0;
    public static final int TYPE_FOOTER = 1;

    public interface WiFiItemClickListener {
        void onItemClick(int position);
    }

    public WiFiListAdapter(List<WiFiBean> wifis ) {
        this.wifis = wifis;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType is not consulted, so each holder is a WiFiViewHolder inflated from
            // item_wifi_list.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_wifi_list, parent, false);
            return new WiFiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The instanceof check leaves any other holder type unbound.
        if (holder instanceof WiFiViewHolder) {
            WiFiViewHolder viewHolder = (WiFiViewHolder) holder;
            if (!CollectionUtil.isEmpty(wifis)) {
                WiFiBean bean = wifis.get(position);
                viewHolder.macTv.setText(bean.getWifiMacAddress());
                viewHolder.nameTv.setText(bean.getWifiName());
                // Here select is a boolean passed straight to setSelected, unlike the int flag
                // used by the week rows.
                viewHolder.selectorIv.setSelected(bean.getSelect());
                viewHolder.itemView.setTag(position);
                viewHolder.itemView.setOnClickListener(itemClickListener);
            }
        }
    }

    public void setOnItemClickListener(WiFiItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size is the footer; with three networks, positions 0 to 2
        // are items and 3 would be the footer. getItemCount counts only the networks, so no footer
        // position is included in the count.
        if (position == wifis.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return wifis.size();
    }

    private class WiFiViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView nameTv;
        private TextView macTv;
        private ImageView selectorIv;

        public WiFiViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            selectorIv = (ImageView) itemView.findViewById(R.id.selectorIv);
            nameTv = (TextView) itemView.findViewById(R.id.wifiName);
            macTv = (TextView) itemView.findViewById(R.id.wifiMacAddress);
        }
    }


    /**
     * Reads back the int position that onBindViewHolder stored in the view tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    } ;
}

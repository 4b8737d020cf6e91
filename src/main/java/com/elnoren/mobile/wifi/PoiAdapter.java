/*
 * Lists clock-in places, each with name and address, and ticks the one that is selected. It shows
 * the list it was given as it is, and every row is redrawn from the current selection.
 */
package com.elnoren.mobile.wifi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * 打卡地点列表，选中的一项打勾
 */
public class PoiAdapter extends BaseAdapter {

    private final List<PoiInfo> pois;
    /**
     * Compared by identity in getView, so it must be the same object held in the list; an equal
     * copy shows no tick.
     */
    private PoiInfo selectedPoi;

    public PoiAdapter(List<PoiInfo> pois) {
        this.pois = pois;
    }

    public PoiInfo getSelectedPoi() {
        return selectedPoi;
    }

    /**
     * Does not refresh the rows; the caller must call notifyDataSetChanged to move the tick.
     */
    public void setSelectedPoi(PoiInfo selectedPoi) {
        this.selectedPoi = selectedPoi;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not kept when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row; a recycled row gets all three views set
        // again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_poi, parent, false);
        }
        PoiInfo poi = pois.get(position);
        ((TextView) convertView.findViewById(R.id.poiNameTv)).setText(poi.name);
        ((TextView) convertView.findViewById(R.id.poiAddressTv)).setText(poi.address);
        convertView.findViewById(R.id.selectorIv).setSelected(poi == selectedPoi);
        return convertView;
    }
}

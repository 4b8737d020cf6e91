package com.elnoren.mobile.chat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * The places around the map's centre, name and address, the selected one checked.
 */
public class AddressAdapter extends BaseAdapter {

    private final List<PoiInfo> list;
    private PoiInfo selectedPoi;

    public AddressAdapter(List<PoiInfo> list) {
        this.list = list;
    }

    public PoiInfo getSelectedPoi() {
        return selectedPoi;
    }

    public void setSelectedPoi(PoiInfo selectedPoi) {
        this.selectedPoi = selectedPoi;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PoiInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_map_address, parent, false));
        PoiInfo poi = getItem(position);
        view.setText(poi.name + "\n" + poi.address);
        view.setChecked(poi == selectedPoi);
        return view;
    }
}

package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/**
 * The approval forwarded under the editor: the notices as NoticeAdapter shows them, an approval
 * (source type 4001) with its state.
 */
public class NoticeApproveAdapter extends NoticeAdapter {

    public NoticeApproveAdapter(List<NoticeInfo> notices, Context context) {
        super(notices, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        NoticeInfo notice = (NoticeInfo) getItem(position);
        if (notice.getSourceType() == 4001) {
            view.append(notice.getApproveStatus() == 0 ? "\n审批中" : "\n已审批");
        }
        return view;
    }
}

/*
 * Lists notice folders by name and tells a listener which folder was tapped. currentFolderId is
 * set either from a folder or from a notice's folder, and it marks one row as current. That row
 * gets grey text and no click handler, so a notice cannot be moved into the folder it is already
 * in. At the start value of -1, only a folder with id -1 would count as current.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;

import java.util.List;

/**
 * Notice folders, one a row; tapping a row other than the current folder chooses it.
 */
public class FolderListAdapter extends BaseAdapter {

    public interface FolderSelectListener {
        void moveNoticeToFolder(Folders folder);
    }

    private Context context;
    private List<Folders> folders;
    private FolderSelectListener listener;
    private int currentFolderId = -1;

    public FolderListAdapter(Context context, List<Folders> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void setFolderSelectListener(FolderSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Neither setter redraws the rows; the change shows once the list redraws, for example after
     * notifyDataSetChanged.
     */
    public void selectFolder(Folders folder) {
        currentFolderId = folder.getId();
    }

    public void setSelectedNotice(NoticeInfo notice) {
        currentFolderId = notice.getFolderId();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Folders getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; the cast holds only if item_notice_folder's root
        // is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : View.inflate(context, R.layout.item_notice_folder, null));
        final Folders folder = getItem(position);
        boolean current = folder.getId() == currentFolderId;
        view.setText(folder.getFolderName());
        view.setTextColor(context.getResources().getColor(current ? R.color.color_808080 : R.color.color_333333));
        // Setting null on the current row also clears a click handler left over from the row's
        // earlier use when it is recycled.
        view.setOnClickListener(current ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.moveNoticeToFolder(folder);
                }
            }
        });
        return view;
    }
}

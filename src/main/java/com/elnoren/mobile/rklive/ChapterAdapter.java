/*
 * Binds each RkChapterEntity of the shared list to a row with a check box, a name and a status
 * text. Only rows whose download status is -1 get a click listener. A tap flips that entity's
 * selected flag in place, redraws the list and then tells the listener, so the owner reads the new
 * selection straight from the list it passed in. Rows that are already downloading or downloaded
 * hide the box but keep its space.
 */
package com.elnoren.mobile.rklive;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

/**
 * The chapters of the download page. A chapter not yet downloaded (status -1) is picked by a tap;
 * the others show their state.
 */
class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.Holder> {

    interface ChapterSelectListener {
        void onSelectionChanged();
    }

    private final List<RkChapterEntity> chapters;
    /**
     * Optional. While it is null, taps still toggle the selection but nobody is told.
     */
    private ChapterSelectListener selectListener;

    ChapterAdapter(List<RkChapterEntity> chapters) {
        this.chapters = chapters;
    }

    void setSelectListener(ChapterSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rk_chapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final RkChapterEntity chapter = chapters.get(position);
        holder.name.setText(chapter.getChapterName());
        boolean downloadable = chapter.getDownloadStatus() == -1;
        holder.select.setVisibility(downloadable ? View.VISIBLE : View.INVISIBLE);
        holder.select.setChecked(chapter.isSelected());
        // The info text is empty for a selectable row, "已下载" when the unzip status is 1, and "下载中"
        // otherwise. A finished download that isn't unpacked yet still reads as in progress.
        holder.info.setText(downloadable ? "" : chapter.getUnzipStatus() == 1 ? "已下载" : "下载中");
        // The null branch clears any listener a recycled holder kept from an earlier selectable
        // row, so a downloaded row can't be toggled.
        holder.itemView.setOnClickListener(downloadable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chapter.setSelected(!chapter.isSelected());
                // Redraws the whole list, so this row's check box picks up the new flag. The
                // listener is called only after the entity has changed.
                notifyDataSetChanged();
                if (selectListener != null) {
                    selectListener.onSelectionChanged();
                }
            }
        } : null);
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox select;
        final TextView name;
        final TextView info;

        Holder(View itemView) {
            super(itemView);
            select = itemView.findViewById(R.id.cb_select);
            name = itemView.findViewById(R.id.tv_name);
            info = itemView.findViewById(R.id.tv_info);
        }
    }
}

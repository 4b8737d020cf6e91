/*
 * Lists chapters with their total size only, on ChapterAdapter's holder and layout, with no
 * selection and no clicks.
 */
package com.elnoren.mobile.rklive;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

import java.util.List;
import java.util.Locale;

/**
 * A course's downloaded chapters with their sizes.
 */
class DownloadedChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.Holder> {

    private final List<RkChapterEntity> chapters;

    DownloadedChapterAdapter(List<RkChapterEntity> chapters) {
        this.chapters = chapters;
    }

    @NonNull
    @Override
    public ChapterAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChapterAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rk_chapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterAdapter.Holder holder, int position) {
        RkChapterEntity chapter = chapters.get(position);
        holder.name.setText(chapter.getChapterName());
        // Total bytes divided by 1048576 with one decimal, so 1572864 bytes shows "1.5M".
        // Locale.US keeps the decimal point a dot.
        holder.info.setText(String.format(Locale.US, "%.1fM", chapter.getTotalSize() / 1048576f));
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }
}

/*
 * Shows chapters with their downloaded and total sizes in megabytes. It reuses ChapterAdapter's
 * holder and layout but never touches the check box and adds no click handling. It also tracks
 * whether its RecyclerView is scrolling, and isRefreshPaused exposes that for the owning screen to
 * check before it redraws.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

import java.util.List;
import java.util.Locale;

/**
 * The download manager's unfinished chapters with their sizes. While the list scrolls, its
 * screen holds back refreshes.
 */
class ChapterListAdapter extends RecyclerView.Adapter<ChapterAdapter.Holder> {

    private final Context context;
    private final List<RkChapterEntity> chapters;
    /**
     * True from the moment a drag or fling starts until the list settles back to idle.
     */
    private boolean refreshPaused;

    ChapterListAdapter(Context context, List<RkChapterEntity> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    boolean isRefreshPaused() {
        return refreshPaused;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                // Any state other than idle, dragging or settling alike, counts as paused.
                refreshPaused = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    @NonNull
    @Override
    public ChapterAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChapterAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_rk_chapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterAdapter.Holder holder, int position) {
        RkChapterEntity chapter = chapters.get(position);
        holder.name.setText(chapter.getChapterName());
        // Dividing bytes by 1048576 gives megabytes with one decimal, so 5242880 of 10485760 bytes
        // reads "5.0M/10.0M". Locale.US keeps the decimal point a dot in every locale.
        String sizes = String.format(Locale.US, "%.1fM/%.1fM", chapter.getCurrentSize() / 1048576f,
            chapter.getTotalSize() / 1048576f);
        // A chapter whose enable flag is false gets " 解压中" appended after its sizes.
        holder.info.setText(chapter.isEnable() ? sizes : sizes + " 解压中");
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }
}

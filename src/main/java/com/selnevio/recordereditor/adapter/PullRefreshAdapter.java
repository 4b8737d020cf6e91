/*
 * Binds each NoteResource's title to a plain TextView built in code, with no layout file and a
 * single view type. The holder is an anonymous subclass because RecyclerView.ViewHolder is
 * abstract.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnevio.recordereditor.entity.NoteResource;

import java.util.List;

/**
 * Note resources, one title a row.
 */
public class PullRefreshAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<NoteResource> notes;

    public PullRefreshAdapter(Context context, List<NoteResource> notes) {
        this.context = context;
        this.notes = notes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(context)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(notes.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }
}

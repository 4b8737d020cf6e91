/*
 * Lists comment templates by their "key_info" text and keeps a single choice. A tap stores the
 * row's position and rebinds every row, so only that row shows as selected. The screen reads the
 * choice back with getSelectedTemplate.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;

/**
 * Comment templates by name; a tap picks one.
 */
public class CommentTemplateAdapter extends RecyclerView.Adapter<CommentTemplateAdapter.Holder> {
    private final Context context;
    private final JSONArray templates;
    /**
     * -1 means nothing has been picked yet.
     */
    private int selected = -1;

    public CommentTemplateAdapter(Context context, JSONArray templates) {
        this.context = context;
        this.templates = templates;
    }

    public JSONObject getSelectedTemplate() {
        // The range check covers both the -1 start and a list that shrank after the pick; either
        // case returns null rather than failing on the index. For example, selected 3 with two
        // templates gives null.
        return selected >= 0 && selected < templates.size() ? templates.getJSONObject(selected) : null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_comment_template, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.text.setText(templates.getJSONObject(position).getString("key_info"));
        holder.text.setSelected(position == selected);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the bound position can be stale.
                // notifyDataSetChanged then clears the highlight on the previously picked row.
                selected = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.template_name);
        }
    }
}

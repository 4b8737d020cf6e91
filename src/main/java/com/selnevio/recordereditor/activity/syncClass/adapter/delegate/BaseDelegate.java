/*
 * Base for one row type of a RecyclerView over a JSON array of class-flow entries. A delegate
 * claims a row when the entry's data object passes its isFor test, and it inflates the shared row
 * layout. On bind it hides the optional picture and checkbox before the subclass fills in the row.
 * The helpers type and content read fileType and fileContent for the subclasses.
 */
package com.selnevio.recordereditor.activity.syncClass.adapter.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;

/**
 * One kind of class-flow row: which rows it takes (by the row's "data" object) and how it shows them.
 */
public abstract class BaseDelegate {
    protected Context context;
    protected String syncCode;

    BaseDelegate(Context context, String syncCode) {
        this.context = context;
        this.syncCode = syncCode;
    }

    public abstract int getViewType();

    protected abstract boolean isFor(JSONObject data);

    protected abstract void bind(JSONObject data, int position, RowHolder holder);

    public boolean isForViewType(JSONArray items, int position) {
        // Rows without a data object belong to no delegate.
        JSONObject data = items.getJSONObject(position).getJSONObject("data");
        return data != null && isFor(data);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.item_sync_row, parent, false));
    }

    public void onBindViewHolder(JSONArray items, int position, RecyclerView.ViewHolder holder) {
        RowHolder row = (RowHolder) holder;
        // Rows are recycled, so views an earlier row type showed are hidden again; each bind shows
        // only what its own type needs.
        row.imageView.setVisibility(View.GONE);
        row.checkBox.setVisibility(View.GONE);
        bind(items.getJSONObject(position).getJSONObject("data"), position, row);
    }

    static String type(JSONObject data) {
        return data.getString("fileType");
    }

    static String content(JSONObject data) {
        String content = data.getString("fileContent");
        // A missing fileContent becomes an empty string.
        return content == null ? "" : content;
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        CheckBox checkBox;

        RowHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.sync_row_text);
            imageView = itemView.findViewById(R.id.sync_row_image);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}

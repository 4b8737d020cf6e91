/*
 * Shows a board's pages as swipeable rows, each with a picture and a 1-based number. Click,
 * long-click, select and delete taps go to listeners the screen sets, each with the row's current
 * adapter position. In edit mode a drag handle appears, and touching it starts an ItemTouchHelper
 * drag. The helper's callback then reports moves through onItemMove, which swaps entries in the
 * page list. The adapter keeps the list reference it was given, so the screen sees the same order.
 */
package com.selnevio.recordereditor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnevio.core.views.SwipeItemLayout;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.helper.touch.ItemTouchCallback;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The pages of a live board: picture and number; a row opens its delete button when swiped, and in
 * edit mode a handle drags it to another place.
 */
public class DrawBoardAdapter extends RecyclerView.Adapter<DrawBoardAdapter.PageHolder> implements ItemTouchCallback.ItemMoveListener {
    private Context context;
    private ItemTouchHelper touchHelper;
    /**
     * Each page is a raw Map; only its "imagePath" entry is read here.
     */
    private List<Map> pages;
    /**
     * Shows or hides the drag handles. It is changed through setEditMode, which rebinds every row.
     */
    private boolean editMode;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private OnItemDeleteListener deleteListener;
    private OnItemSelectListener selectListener;

    public DrawBoardAdapter(Context context, ItemTouchHelper touchHelper, List<Map> pages) {
        this.context = context;
        this.touchHelper = touchHelper;
        this.pages = pages;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(context).inflate(R.layout.item_draw_board_page, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final PageHolder holder, int position) {
        Map page = pages.get(position);
        ((SwipeItemLayout) holder.itemView).close();
        // The number shown is the position plus one, so the first page reads 1.
        holder.indexText.setText(String.valueOf(position + 1));
        Object imagePath = page.get("imagePath");
        // Glide loads only when the page has an imagePath; String.valueOf accepts whatever object
        // type is stored there.
        if (imagePath != null) {
            Glide.with(context).load(String.valueOf(imagePath)).into(holder.imageView);
        }
        holder.dragView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // A drag starts as soon as the finger goes down on the handle, with no long press needed.
        // Returning false leaves the touch to other handlers. The handle is hidden outside edit
        // mode, so this path starts drags only in edit mode.
        holder.dragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(holder);
                }
                return false;
            }
        });
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            // Each handler reads getAdapterPosition at tap time, so moves and deletes made since
            // binding are counted. A null listener makes the tap do nothing.
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returns true even when no listener is set, so a long press does not also fire
                // the click.
                return true;
            }
        });
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onItemSelect(v, holder.getAdapterPosition());
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onItemDelete(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public void onItemMove(int from, int to) {
        Collections.swap(pages, from, to);
        notifyItemMoved(from, to);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        deleteListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        selectListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnItemDeleteListener {
        void onItemDelete(View view, int position);
    }

    public interface OnItemSelectListener {
        void onItemSelect(View view, int position);
    }

    /**
     * Finds its views by id in item_draw_board_page. The row root itself is the SwipeItemLayout
     * that onBindViewHolder closes.
     */
    static class PageHolder extends RecyclerView.ViewHolder {
        View contentView;
        ImageView imageView;
        TextView indexText;
        View selectView;
        View dragView;
        View deleteView;

        PageHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.page_content);
            imageView = itemView.findViewById(R.id.page_image);
            indexText = itemView.findViewById(R.id.page_index);
            selectView = itemView.findViewById(R.id.page_select);
            dragView = itemView.findViewById(R.id.page_drag);
            deleteView = itemView.findViewById(R.id.page_delete);
        }
    }
}

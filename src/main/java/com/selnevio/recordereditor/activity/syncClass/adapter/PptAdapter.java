/*
 * Binds a list of PptItem slides into RecyclerView rows. Each row loads the slide image through
 * Glide with fixed request headers and a rounded-corner transform, and shows the slide's index,
 * checkbox state and time of day. Tapping the image opens ViewImageActivity with every slide's
 * image address and the tapped position. Tapping the row reports the position to PptClickListener.
 * The list is kept by reference, so changes the caller makes show after the adapter is notified.
 */
package com.selnevio.recordereditor.activity.syncClass.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.ViewImageActivity;
import com.selnevio.recordereditor.activity.syncClass.entity.PptItem;
import com.selnevio.utils.RoundCornerTransform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PptAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<PptItem> pptItems;
    private PptClickListener clickListener;

    /**
     * The raw List is stored as List<PptItem>, so every element must be a PptItem or
     * onBindViewHolder fails on the cast.
     */
    public PptAdapter(Context context, List pptItems, PptClickListener clickListener) {
        this.context = context;
        this.pptItems = pptItems;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PptViewHolder((LayoutInflater.from(context).inflate(R.layout.ppt_item_image, parent, false)));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PptItem item = pptItems.get(position);
        PptViewHolder pptViewHolder = (PptViewHolder) holder;
        // The same User-Agent and Referer headers are sent with every slide image request.
        GlideUrl glideUrl = new GlideUrl(item.getPptpicsrc(), new LazyHeaders.Builder().addHeader("User-Agent", "ClassroomApp").addHeader("Referer", "notes.example").build());
        RequestOptions options = new RequestOptions();
        options.transform(new RoundCornerTransform(context, 2));
        Glide.with(context)
                .load(glideUrl)
                .apply(options)
                .into(pptViewHolder.imageView);

        pptViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when CommonUtils.isFastClick reports a quick repeat tap, so a
                // double tap does not start the viewer twice.
                if (CommonUtils.isFastClick()) return;
                // The whole list is passed so the viewer can page through all slides, starting at
                // the position captured when this row was bound.
                ArrayList<String> imageList = new ArrayList<>();
                for (PptItem item : pptItems) {
                    imageList.add(item.getPptpicsrc());
                }

                Intent intent = new Intent(context, ViewImageActivity.class);
                intent.putStringArrayListExtra("images", imageList);
                intent.putExtra("current", position);
                context.startActivity(intent);
            }
        });

        // Both branches set the checkbox because a recycled holder keeps the previous row's
        // checked state.
        if (item.isSelected()) {
            pptViewHolder.checkBox.setChecked(true);
        } else {
            pptViewHolder.checkBox.setChecked(false);
        }

        pptViewHolder.indexText.setText("投屏图No." + item.getIndex());
        // Cuts "yyyy-MM-dd HH:mm:ss" down to the time, e.g. a value ending in "14:05:30" shows
        // "14:05:30". If parsing fails, the text is cleared.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format2 = new SimpleDateFormat("HH:mm:ss");
        // A null time also clears the text, so a recycled row never shows another slide's time.
        if (item.getOperatetime() != null) {
            try {
                pptViewHolder.timeText.setText(format2.format(format1.parse(item.getOperatetime())));
            } catch (ParseException e) {
                e.printStackTrace();
                pptViewHolder.timeText.setText("");
            }
        } else {
            pptViewHolder.timeText.setText("");
        }

        // The position is stored in the tag and read back on click, instead of the final parameter
        // being used as the image listener does.
        pptViewHolder.rootView.setTag(position);
        pptViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (clickListener != null)
                    clickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pptItems.size();
    }

    /**
     * Looks up the row's views once per inflation, so binding does not search the hierarchy again.
     */
    public class PptViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView imageView;
        CheckBox checkBox;
        TextView timeText;
        TextView indexText;

        public PptViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            imageView = itemView.findViewById(R.id.image_item);
            indexText = itemView.findViewById(R.id.ppt_index_tv);
            timeText = itemView.findViewById(R.id.ppt_time_tv);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Receives the adapter position stored in the clicked row's tag.
     */
    public interface PptClickListener {
        void onItemClick(int position);
    }
}

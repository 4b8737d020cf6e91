/*
 * Shows the weight rows held in the activity's list: an on/off switch row, and weight rows with a
 * tappable percentage and a subtitle whose config placeholders become tappable numbers. Changes to
 * the switch are written straight into the row's FlagConfig. Taps on a percentage or a number go
 * to the ItemClickListener, which opens the editing dialogs and then refreshes the list. The
 * subtitle pass stores each placeholder's position on its Config before building the spans, so
 * every bind recomputes those positions from the current values.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fanzhou.util.DisplayUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.Config;
import com.elnoren.mobile.fanya.model.CourseWeightItem;
import com.elnoren.mobile.fanya.model.WeightItem;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class CourseWeightAdapter extends RecyclerView.Adapter {

    /**
     * Ordinals serve as view types, 0 for the switch row and 1 for weight rows; these differ from
     * the model's item types 1 and 2.
     */
    enum ITEM_TYPE {
        ITEM_FLAG_CONFIG,
        ITEM_WEIGHT_ITEM
    }

    /**
     * Called from percentage clicks and from the clickable numbers in a subtitle.
     */
    interface ItemClickListener {
        void onProportionClick(CourseWeightItem item);

        void onConfigClick(CourseWeightItem item, Config config);
    }

    private Context context;
    private List<CourseWeightItem> items;
    private ItemClickListener listener;

    /**
     * Keeps the caller's list rather than a copy, so the activity's clear and addAll show here
     * once it calls notifyDataSetChanged.
     */
    public CourseWeightAdapter(Context context, List<CourseWeightItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the switch row; any other type, including 2, is drawn as a weight row.
        if (items.get(position).getItemType() == 1) {
            return ITEM_TYPE.ITEM_FLAG_CONFIG.ordinal();
        } else {
            return ITEM_TYPE.ITEM_WEIGHT_ITEM.ordinal();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_FLAG_CONFIG.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_flag_config, parent, false);
            return new FlagViewHolder(view);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.item_course_weight, parent, false);
        return new WeightViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final CourseWeightItem item = items.get(position);
        if (viewHolder instanceof FlagViewHolder) {
            FlagViewHolder holder = (FlagViewHolder) viewHolder;
            bindFlagItem(item, holder);
        } else if (viewHolder instanceof WeightViewHolder) {
            WeightViewHolder holder = (WeightViewHolder) viewHolder;
            bindWeightItem(item, holder, position);
        }

    }

    private void bindFlagItem(final CourseWeightItem item, FlagViewHolder holder) {
        holder.titleView.setText(item.getFlagConfig().getTitle());
        holder.switchButton.setChecked(item.getFlagConfig().getFlag() == 1);
        // The new listener writes 1 or 0 into this row's FlagConfig, which submitWeights sends as
        // the flag.
        holder.switchButton.setOnCheckedChangeListener(null);
        holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                if (ischecked) {
                    item.getFlagConfig().setFlag(1);
                } else {
                    item.getFlagConfig().setFlag(0);
                }
            }
        });
    }

    private void bindWeightItem(final CourseWeightItem item, WeightViewHolder viewHolder, int position) {
        viewHolder.titleView.setText(item.getWeightItem().getTitle());
        if (item.getWeightItem().getProportion() != null) {
            viewHolder.proportionView.setText(item.getWeightItem().getProportion().getValue());
            viewHolder.proportionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onProportionClick(item);
                    }
                }
            });
        } else {
            // Recycled holders are reset, so a row without a proportion shows no text and opens no
            // picker.
            viewHolder.proportionView.setText("");
            viewHolder.proportionView.setOnClickListener(null);
        }

        bindSubtitle(item, viewHolder);

        // Only the last row shows the footer and hides its divider.
        if (position == items.size() - 1) {
            viewHolder.footerView.setVisibility(View.VISIBLE);
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.footerView.setVisibility(View.GONE);
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将副标题中的配置项替换为可点击的数值
     */
    private void bindSubtitle(final CourseWeightItem item, WeightViewHolder viewHolder) {
        // Clears text left behind by a recycled holder.
        viewHolder.subtitleView.setText("");

        final WeightItem weightItem = item.getWeightItem();
        if (weightItem.getConfig() != null && !weightItem.getConfig().isEmpty()) {
            String content = weightItem.getSubtitle();
            for (Config config : weightItem.getConfig()) {
                // Records where the key starts, moves the indexes already recorded by the change in
                // length, then swaps every occurrence for the value padded with a space on each
                // side. Only the first occurrence gets a clickable span.
                if (content.contains(config.getKey())) {
                    String replacement = " " + config.getValue() + " ";
                    // The change in length for each occurrence replaced; for example key "{b}"
                    // becoming " 20 " adds 1.
                    int shift = replacement.length() - config.getKey().length();
                    for (Config earlier : weightItem.getConfig()) {
                        if (earlier == config) {
                            break;
                        }
                        if (earlier.getIndex() >= 0) {
                            // An earlier placeholder's start moves by that shift once for each
                            // occurrence of this key before it. Example: subtitle "x{a}y{b}" with
                            // {a}=5 and {b}=20; {a} starts at 1 and content becomes "x 5 y{b}"; no
                            // "{b}" lies before index 1, so {a} stays at 1, {b} starts at 5 and
                            // content becomes "x 5 y 20 ".
                            earlier.setIndex(earlier.getIndex() + shift * countOccurrences(content.substring(0, earlier.getIndex()), config.getKey()));
                        }
                    }
                    config.setIndex(content.indexOf(config.getKey()));
                    content = content.replace(config.getKey(), replacement);
                } else {
                    // -1 marks a config whose key is absent, so the span loop skips it.
                    config.setIndex(-1);
                }
            }

            SpannableString span = new SpannableString(content);
            for (final Config spanConfig : weightItem.getConfig()) {
                int startIndex = spanConfig.getIndex();
                if (startIndex < 0) {
                    continue;
                }
                // Covers the value plus its two padding spaces; in the example {a} spans 1 to 4 ("
                // 5 ") and {b} spans 5 to 9 (" 20 ").
                int endIndex = startIndex + (spanConfig.getValue() + "").length() + 2;
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        if (listener != null) {
                            listener.onConfigClick(item, spanConfig);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#0099ff"));
                        ds.setUnderlineText(true);
                        ds.setTextSize(DisplayUtils.spToPx(context, 16.0f));
                    }
                }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            viewHolder.subtitleView.setText(span);
            // LinkMovementMethod is what delivers taps on the TextView to its ClickableSpan
            // objects.
            viewHolder.subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Without configs the subtitle is shown as plain text.
            viewHolder.subtitleView.setText(weightItem.getSubtitle());
        }
    }

    /**
     * Counts non-overlapping occurrences by jumping past each match by the key's length. Example:
     * "aaaa" with "aa" gives 2.
     */
    private static int countOccurrences(String text, String key) {
        int count = 0;
        int from = text.indexOf(key);
        while (from >= 0) {
            count++;
            from = text.indexOf(key, from + Math.max(key.length(), 1));
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class FlagViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        SwitchButton switchButton;

        public FlagViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_flag);
            switchButton = (SwitchButton) itemView.findViewById(R.id.switch_button);
        }
    }

    private class WeightViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, proportionView;
        TextView subtitleView;
        TextView footerView;
        View dividerView;

        public WeightViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            proportionView = (TextView) itemView.findViewById(R.id.tv_proportion);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            footerView = (TextView) itemView.findViewById(R.id.tv_footer);
            dividerView = itemView.findViewById(R.id.divider_view);
        }
    }

    public ItemClickListener getListener() {
        return listener;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }


}

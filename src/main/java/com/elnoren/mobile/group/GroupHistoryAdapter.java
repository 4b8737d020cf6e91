/*
 * Lists forward history entries from a list held by reference, so changes to that list show after
 * notifyDataSetChanged. Each row shows the entry's name, with a pinned prefix when topSign is 1.
 * Each row also has a hidden action panel whose pin and hide buttons report the row's entry to a
 * HistoryActionListener.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the forward history: the target's name (pinned ones marked) and, behind a left swipe,
 * the actions pin/unpin and hide.
 */
public class GroupHistoryAdapter extends BaseAdapter {

    /**
     * Each method receives the tapped row's ForwardHistory. The adapter changes nothing itself, so
     * the listener must update the list and refresh.
     */
    public interface HistoryActionListener {
        void onTopClicked(ForwardHistory history);

        void onDeleteClicked(ForwardHistory history);
    }

    private final Context context;
    private final List<ForwardHistory> histories;
    private HistoryActionListener historyActionListener;

    public GroupHistoryAdapter(Context context, List<ForwardHistory> histories) {
        this.context = context;
        this.histories = histories;
    }

    public void setHistoryActionListener(HistoryActionListener historyActionListener) {
        this.historyActionListener = historyActionListener;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public ForwardHistory getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ForwardHistory history = getItem(position);
        // Every call builds a new row; convertView is not reused.
        LinearLayout row = new LinearLayout(context);
        TextView name = new TextView(context);
        name.setText(history.getTopSign() == 1 ? "[置顶] " + history.getName() : history.getName());
        name.setPadding(24, 24, 24, 24);
        // A width of 0 with weight 1 lets the name take the width left over after the action
        // panel.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout actions = new LinearLayout(context);
        actions.setTag("swipe_actions");
        // The panel starts GONE. The "swipe_actions" tag is how it can be found from the row in
        // order to show it.
        actions.setVisibility(View.GONE);
        TextView top = new TextView(context);
        // The label follows topSign: 1 offers unpin, and any other value offers pin.
        top.setText(history.getTopSign() == 1 ? "取消置顶" : "置顶");
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the row was built still
                // gets the click. With no listener, the tap does nothing.
                if (historyActionListener != null) {
                    historyActionListener.onTopClicked(history);
                }
            }
        });
        TextView hide = new TextView(context);
        hide.setText("不显示");
        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyActionListener != null) {
                    historyActionListener.onDeleteClicked(history);
                }
            }
        });
        actions.addView(top);
        actions.addView(hide);
        row.addView(actions);
        return row;
    }
}

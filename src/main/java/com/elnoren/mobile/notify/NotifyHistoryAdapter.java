/*
 * Shows a mixed list in which any element that is not a NotifyHistory appears as its text, as a
 * section title, and each NotifyHistory appears as a row with its display name and a hidden pair
 * of actions. The name comes from parsing the record's json according to its target type. The
 * actions only report to the listener, and the adapter never changes the list itself.
 */
package com.elnoren.mobile.notify;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.fanzhou.common.JsonHelper;

import java.util.List;

/**
 * The recent receivers: section titles (strings) and records; a record's row, swiped open, pins or
 * unpins it and deletes it.
 */
public class NotifyHistoryAdapter extends BaseAdapter {

    public interface HistoryActionListener {
        void toggleUseType(NotifyHistory history);

        void removeHistory(NotifyHistory history);
    }

    private final Context context;
    /**
     * A raw List, because it holds both titles and records.
     */
    private final List items;
    private final HistoryActionListener listener;

    public NotifyHistoryAdapter(Context context, List items, HistoryActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are built fresh for every position and convertView is ignored, so a title row is
        // never reused as a record row or the other way round.
        Object item = items.get(position);
        if (!(item instanceof NotifyHistory)) {
            TextView title = new TextView(context);
            title.setText(String.valueOf(item));
            return title;
        }
        final NotifyHistory history = (NotifyHistory) item;
        LinearLayout row = new LinearLayout(context);
        TextView name = new TextView(context);
        name.setText(nameOf(history));
        name.setPadding(32, 24, 32, 24);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout actions = new LinearLayout(context);
        actions.setTag("swipe_actions");
        // The action row starts hidden and is tagged swipe_actions so it can be found from the row
        // view.
        actions.setVisibility(View.GONE);
        TextView pin = new TextView(context);
        // useType 1 marks a pinned record, so the button offers to unpin it; any other value
        // offers to pin it.
        pin.setText(history.getUseType() == 1 ? "取消常用" : "设为常用");
        pin.setPadding(24, 24, 24, 24);
        pin.setOnClickListener(v -> listener.toggleUseType(history));
        TextView delete = new TextView(context);
        delete.setText("删除");
        delete.setPadding(24, 24, 24, 24);
        delete.setOnClickListener(v -> listener.removeHistory(history));
        actions.addView(pin);
        actions.addView(delete);
        row.addView(actions);
        return row;
    }

    private static String nameOf(NotifyHistory history) {
        String json = history.getJson();
        JsonHelper gson = JsonHelper.getInstance();
        // Types 1 to 5 each parse json into their own bean and take its name, and an unknown type
        // shows the raw json.
        switch (history.getTargetType()) {
            case 1:
                return gson.fromJson(json, Group.class).getName();
            case 2:
                return gson.fromJson(json, ContactsDepartmentInfo.class).getName();
            case 3:
                return gson.fromJson(json, ContactPersonInfo.class).getName();
            case 4:
                return gson.fromJson(json, Clazz.class).getName();
            case 5:
                return gson.fromJson(json, AttChatGroup.class).getGroupName();
            case 6:
                StringBuilder names = new StringBuilder();
                // A group's name joins its members' names with 、 between them, so members named A
                // and B give A、B. A member that is itself a group is named the same way,
                // recursively.
                for (NotifyHistory member : history.getListReceverGroup()) {
                    names.append(names.length() == 0 ? "" : "、").append(nameOf(member));
                }
                return names.toString();
            default:
                return json;
        }
    }
}

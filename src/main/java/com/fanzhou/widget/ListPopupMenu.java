/*
 * Wraps a PopupWindow around a ListView of the given strings. init must run before show, dismiss
 * or setOnItemClickListener, because it creates the views those methods use. The same list backs
 * both the adapter and the click lookup, so a clicked position maps straight to its entry.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A drop-down menu of text items under an anchor view.
 */
public class ListPopupMenu {

    private PopupWindow popupWindow;
    private ListView listView;
    private List<String> items;

    public void init(Context context, List<String> items) {
        this.items = items;
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        // The width is 160dp converted to pixels (density 2 gives 320). The last argument makes
        // the window focusable, so it takes key and touch input while it is open.
        popupWindow = new PopupWindow(listView, (int) (160 * context.getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        popupWindow.setOutsideTouchable(true);
    }

    public void show(View anchor, int gravity) {
        popupWindow.showAsDropDown(anchor, 0, 0, gravity);
    }

    public void setOnItemClickListener(final ListPopupMenuItemListener listener) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener receives the item's text, not its position.
                listener.onItemClick(items.get(position));
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface ListPopupMenuItemListener {
        void onItemClick(String item);
    }
}

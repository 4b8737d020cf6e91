package me.kareluo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the option menu library's popup {@code PopupMenuView} (not served): the
 * items of a menu resource, one row each from the given item layout (a TextView), shown as a list
 * under the anchor; a tap goes to the listener, which closes the popup by returning true.
 */
public class PopupMenuView {
    private final Context context;
    private final int itemLayout;
    private final List<OptionMenu> items = new ArrayList<>();
    private int orientation;
    private OptionMenuView.OnOptionMenuClickListener listener;
    private PopupWindow window;

    public PopupMenuView(Context context, int itemLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
    }

    public void inflate(int menuRes, Menu menu) {
        new MenuInflater(context).inflate(menuRes, menu);
        items.clear();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            items.add(new OptionMenu(item.getItemId(), item.getTitle()));
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    public List<OptionMenu> getMenuItems() {
        return items;
    }

    public void show(View anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(orientation);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final OptionMenu item = items.get(i);
            TextView row = (TextView) LayoutInflater.from(context).inflate(itemLayout, list, false);
            row.setText(item.getTitle());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null || listener.onOptionMenuClick(position, item)) {
                        dismiss();
                    }
                }
            });
            list.addView(row);
        }
        // The rows go into a plain focusable PopupWindow that drops below the anchor. The
        // library's popup is a bubble with an arrow.
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }
}

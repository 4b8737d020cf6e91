package me.kareluo.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the option-menu library's popup (not served), under the short names the app's code
 * uses: a(menuRes, menu) reads the items of a menu resource, a(orientation) lays them out, a(listener)
 * takes the click listener, a(anchor) shows the popup under the anchor. Each item is the given item
 * layout with the item's title in its first TextView.
 */
public class c extends PopupWindow {
    private final Context context;
    private final int itemLayout;
    private final LinearLayout content;
    private final List<b> items = new ArrayList<>();
    private OptionMenuView.a_2 listener;

    public c(Context context, int itemLayout) {
        super(context);
        this.context = context;
        this.itemLayout = itemLayout;
        content = new LinearLayout(context);
        content.setBackgroundColor(0xFFFFFFFF);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void a(int menuRes, Menu menu) {
        new MenuInflater(context).inflate(menuRes, menu);
        items.clear();
        content.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final b item = new b(menu.getItem(i).getItemId(), menu.getItem(i).getTitle());
            final int position = i;
            items.add(item);
            View view = LayoutInflater.from(context).inflate(itemLayout, content, false);
            TextView text = view instanceof TextView ? (TextView) view : firstText(view);
            if (text != null) {
                text.setText(item.getTitle());
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && listener.a(position, item)) {
                        dismiss();
                    }
                }
            });
            content.addView(view);
        }
    }

    public void a(int orientation) {
        content.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    public void a(OptionMenuView.a_2 listener) {
        this.listener = listener;
    }

    public void a(View anchor) {
        showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    private static TextView firstText(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                TextView found = child instanceof TextView ? (TextView) child : firstText(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

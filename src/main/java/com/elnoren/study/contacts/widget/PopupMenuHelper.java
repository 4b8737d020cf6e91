/*
 * Builds a popup window, sized to its content, with one black text row per given string on a white
 * background. A tap closes the popup and then calls the listener method for that row's position.
 * The listener is read at tap time, so it can be set after the popup is built. Without a listener,
 * a tap only closes the popup.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fanzhou.util.DisplayUtils;

/**
 * A popup menu of up to five items; a tap tells the listener which one and closes it.
 */
public class PopupMenuHelper {

    public interface MenuListener {
        void onFirstItemClick();

        void onSecondItemClick();

        void onThirdItemClick();

        void onFourthItemClick();

        void onFifthItemClick();
    }

    private MenuListener menuListener;

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public PopupWindow createPopup(Context context, String[] items) {
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        final PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // 12 dp converted to pixels and used on all four sides of each row.
        int padding = DisplayUtils.dp2px(context, 12);
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            TextView item = new TextView(context);
            item.setText(items[i]);
            item.setTextColor(Color.BLACK);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (menuListener == null) {
                        return;
                    }
                    // Rows 0 to 3 map to their own methods. Row 4 and any later rows all call
                    // onFifthItemClick, so with six items the sixth also reports as the fifth.
                    switch (index) {
                        case 0: menuListener.onFirstItemClick(); break;
                        case 1: menuListener.onSecondItemClick(); break;
                        case 2: menuListener.onThirdItemClick(); break;
                        case 3: menuListener.onFourthItemClick(); break;
                        default: menuListener.onFifthItemClick(); break;
                    }
                }
            });
            menu.addView(item);
        }
        return popup;
    }
}

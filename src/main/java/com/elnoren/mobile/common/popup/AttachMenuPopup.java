package com.elnoren.mobile.common.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

/**
 * A menu that rises from the bottom: a title, one row an option and cancel. Picking a row or
 * cancel closes it; closing it any other way counts as cancel.
 */
public class AttachMenuPopup {

    public interface AttachMenuListener {
        void onItemSelected(String item);

        void onCancel();
    }

    private PopupWindow popupWindow;
    private AttachMenuListener listener;
    private boolean picked;

    public void init(Activity activity, List<String> options, String title) {
        View view = activity.getLayoutInflater().inflate(R.layout.popup_attach_menu, null);
        TextView titleView = view.findViewById(R.id.tv_menu_title);
        titleView.setText(title);
        LinearLayout items = view.findViewById(R.id.ll_menu_items);
        for (final String option : options) {
            TextView item = (TextView) activity.getLayoutInflater().inflate(R.layout.item_attach_menu, items, false);
            item.setText(option);
            item.setOnClickListener(v -> {
                picked = true;
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemSelected(option);
                }
            });
            items.addView(item);
        }
        view.findViewById(R.id.tv_menu_cancel).setOnClickListener(v -> popupWindow.dismiss());
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(() -> {
            if (!picked && listener != null) {
                listener.onCancel();
            }
        });
    }

    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void setAttachMenuListener(AttachMenuListener listener) {
        this.listener = listener;
    }
}

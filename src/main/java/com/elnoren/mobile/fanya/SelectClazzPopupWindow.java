/*
 * Lets the user pick a class from an AlertDialog. setData supplies the items and setListener the
 * callbacks; both must come before show. show labels each row with the item's toString, then
 * reports a row tap through onClazzSelected, the search button through onSearch, and any close
 * through onDismiss.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.view.ClazzItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The class switcher under the title: a row a class ("name / N人", the create row last) and a
 * search button.
 */
public class SelectClazzPopupWindow {

    public interface OnClazzSelectListener {
        void onClazzSelected(ClazzItem clazzItem);

        void onSearch();

        void onDismiss();

        void onCreateClazz();
    }

    private Context context;
    /**
     * Starts empty, but setData stores the caller's list reference as given, so show reads that
     * same list.
     */
    private List<ClazzItem> items = new ArrayList<>();
    private OnClazzSelectListener listener;

    public void setData(Context context, List<ClazzItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(OnClazzSelectListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity, View anchor) {
        // Labels are built once per show, so later changes to items don't change the rows. A tap
        // still looks up items by index at the moment of the tap.
        String[] texts = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            texts[i] = items.get(i).toString();
        }
        new AlertDialog.Builder(activity)
                .setItems(texts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // listener is not null-checked here or in the other two callbacks, so
                        // setListener must be called before show.
                        listener.onClazzSelected(items.get(which));
                    }
                })
                .setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSearch();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onDismiss();
                    }
                }).show();
    }
}

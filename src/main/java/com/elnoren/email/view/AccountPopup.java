/*
 * A full-width popup list of the given users' login names. setupView builds the list and has to
 * run before the popup is shown. A tap dismisses the popup and hands the matching User to the
 * listener set through setOnUserSelectListener. The users list is kept as passed, and list
 * positions map onto it by index.
 */
package com.elnoren.email.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.email.R;
import com.elnoren.email.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail accounts of the study user, from the title of the mail home; picking one switches to it.
 */
public class AccountPopup extends PopupWindow {
    public interface OnUserSelectListener {
        void onUserSelected(User user);
    }

    private final Context context;
    private final List<User> users;
    private OnUserSelectListener listener;

    public AccountPopup(Context context, List<User> users) {
        super(context);
        this.context = context;
        this.users = users;
    }

    public void setupView() {
        List<String> names = new ArrayList<String>();
        for (User user : users) {
            names.add(user.getLoginName());
        }
        ListView listView = new ListView(context);
        // Reuses the folder menu row layout, with each login name placed in its folder_name text
        // view.
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.item_email_folder_menu, R.id.folder_name, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the callback runs, and with no listener set a tap only
                // closes it.
                dismiss();
                if (listener != null) {
                    // Names were added in the same order as users, so the row position is also the
                    // user's index.
                    listener.onUserSelected(users.get(position));
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes focus and its list gets key input.
        setFocusable(true);
    }

    public void setOnUserSelectListener(OnUserSelectListener listener) {
        this.listener = listener;
    }
}

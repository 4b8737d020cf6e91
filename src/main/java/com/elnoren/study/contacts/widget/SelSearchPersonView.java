package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * The list of the picked persons shown under the search row of the person picker.
 */
public class SelSearchPersonView extends LinearLayout {

    public ListView personListView;

    public SelSearchPersonView(Context context) {
        super(context);
        personListView = new ListView(context);
        addView(personListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}

package com.elnoren.mobile.chat.ui;

import android.os.Parcelable;

import com.elnoren.mobile.search.BaseSearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The chats handed over as "histories"; a search keeps those whose title holds the keyword.
 */
public class ChatSearch extends BaseSearchFragment {

    @Override
    protected List<? extends Parcelable> loadItems() {
        List<Parcelable> histories = args().getParcelableArrayList("histories");
        return histories == null ? new ArrayList<Parcelable>() : histories;
    }
}

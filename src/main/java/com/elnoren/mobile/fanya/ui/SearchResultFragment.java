/*
 * Lists the classes passed under "classInfos" in the search screen. A tap puts the tapped class
 * under "selectClass", sets RESULT_OK on the host activity and closes it.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.BaseSearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The classes ("classInfos") whose name holds the keyword; a tap returns the class as
 * "selectClass".
 */
public class SearchResultFragment extends BaseSearchFragment {

    public static SearchResultFragment newInstance(Bundle args) {
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<? extends Parcelable> loadItems() {
        // Missing "classInfos" gives an empty list instead of null, so the base fragment always
        // gets a list.
        ArrayList<Parcelable> classes = args().getParcelableArrayList("classInfos");
        return classes == null ? new ArrayList<Parcelable>() : classes;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ListView) view.findViewById(R.id.lv_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent data = new Intent();
                // The item is taken from the list's adapter by position and cast, so every item
                // must be Parcelable to go into the result.
                data.putExtra("selectClass", (Parcelable) parent.getItemAtPosition(position));
                // The result is set on the host activity, which then closes at once.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
    }
}

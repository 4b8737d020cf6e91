package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * The praise list of the topic whose "topicId" (and "praiseCount") is in the arguments. The list
 * itself is the praise users screen's, with its pages and flowers: this opens it and closes its
 * host, so back returns to where the list was asked for.
 */
public class PraiseListFragment extends Fragment {

    public static PraiseListFragment newInstance(Bundle args) {
        PraiseListFragment fragment = new PraiseListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Intent intent = new Intent(getActivity(), PraiseUserActivity.class);
        intent.putExtra("topicId", args.getLong("topicId", -1));
        intent.putExtra("praiseCount", args.getInt("praiseCount", -1));
        startActivity(intent);
        getActivity().finish();
    }
}

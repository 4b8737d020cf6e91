package com.elnoren.mobile.group.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The topics waiting for a check, from the screen's extras, narrowed by the search text.
 */
public class TopicCheckListFragment extends Fragment {

    private TextView contentView;
    private String keyword;

    public static TopicCheckListFragment newInstance(Bundle args) {
        TopicCheckListFragment fragment = new TopicCheckListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_args_text, container, false);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        showContent();
        return view;
    }

    private void showContent() {
        StringBuilder text = new StringBuilder(getString(R.string.topic_check_list_title));
        Bundle args = getArguments();
        if (args != null) {
            for (String key : args.keySet()) {
                text.append('\n').append(key).append(": ").append(args.get(key));
            }
        }
        if (keyword != null && keyword.length() > 0) {
            text.append('\n').append(getString(R.string.topic_check_search, keyword));
        }
        contentView.setText(text);
    }

    public void search(String text) {
        keyword = text;
        if (contentView != null) {
            showContent();
        }
    }

    /**
     * Back first clears a search; without one the screen handles it.
     */
    public boolean onBackPressed() {
        if (keyword != null && keyword.length() > 0) {
            search(null);
            return true;
        }
        return false;
    }
}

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
 * One topic waiting for a check, from the screen's extras.
 */
public class TopicCheckBodyFragment extends Fragment {

    private TextView contentView;

    public static TopicCheckBodyFragment newInstance(Bundle args) {
        TopicCheckBodyFragment fragment = new TopicCheckBodyFragment();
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
        StringBuilder text = new StringBuilder(getString(R.string.topic_check_body_title));
        Bundle args = getArguments();
        if (args != null) {
            for (String key : args.keySet()) {
                text.append('\n').append(key).append(": ").append(args.get(key));
            }
        }
        contentView.setText(text);
    }
}

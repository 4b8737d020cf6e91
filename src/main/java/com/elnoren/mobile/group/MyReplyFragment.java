package com.elnoren.mobile.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The user's own replies.
 */
public class MyReplyFragment extends Fragment {

    private TextView contentView;

    public static MyReplyFragment newInstance(Bundle args) {
        MyReplyFragment fragment = new MyReplyFragment();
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
        StringBuilder text = new StringBuilder(getString(R.string.pcenter_myreply_title));
        Bundle args = getArguments();
        if (args != null) {
            for (String key : args.keySet()) {
                text.append('\n').append(key).append(": ").append(args.get(key));
            }
        }
        contentView.setText(text);
    }
}

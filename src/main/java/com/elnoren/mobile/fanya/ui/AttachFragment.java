package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The picker of things to attach or start: each option is a string id that the listener is told.
 * Type 1 (a group) offers the missions a group can start.
 */
public class AttachFragment extends Fragment {

    private static final int[] GROUP_MISSIONS = {R.string.attach_missions, R.string.attach_vote_question,
            R.string.attach_live, R.string.attach_sign_in, R.string.attach_preemptive_answer,
            R.string.attach_grade, R.string.attach_test_mission};
    private static final int[] ATTACHMENTS = {R.string.attach_take_pic, R.string.attach_picture, R.string.attach_note};

    private AttachFragmentListener listener;

    public void setListener(AttachFragmentListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attach, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
        LinearLayout options = (LinearLayout) view.findViewById(R.id.llOptions);
        int type = getArguments() == null ? 0 : getArguments().getInt("type");
        for (final int id : type == 1 ? GROUP_MISSIONS : ATTACHMENTS) {
            TextView option = (TextView) inflater.inflate(R.layout.item_attach_option, options, false);
            option.setText(id);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMissionSelected(id);
                    }
                }
            });
            options.addView(option);
        }
        return view;
    }

    public interface AttachFragmentListener {
        void onMissionSelected(int id);

        void onOtherAction();

        void onDismissed();
    }
}
